/*
 * Holds a purchase request: a secret and a button fixed at construction, plus a map of optional
 * parameters keyed by PurchaseParam.
 */
package com.mironix.android.clientapi.impl;

import com.mironix.android.clientapi.IMironixPurchase;
import com.mironix.android.clientapi.PurchaseParam;

import java.util.HashMap;
import java.util.Map;

public class MironixPurchase implements IMironixPurchase {
	 
	    private final String secret;
	    private final String button;
	    private final Map<PurchaseParam,String> params = new HashMap<PurchaseParam,String>();

	    public MironixPurchase(String pSecret, String pButton) {
	        this.secret = pSecret;
	        this.button = pButton;
	    }

	    @Override
	    public String getSecret() {
	        return secret;
	    }

	    /**
	     * Takes any Object, so an unset key or one that is not a PurchaseParam returns null.
	     */
	    @Override
	    public String getParam(Object key) {
	        return params.get(key);
	    }

	   
	    @Override
	    public void setParam(PurchaseParam pKey, String pValue) {
			// Setting a key again replaces its earlier value.
			params.put(pKey, pValue);
		}
	    
	    @Override
	    public String getButton() {
	        return button;
	    }

	    /**
	     * Prints only the parameter map and leaves out the secret and the button.
	     */
	    @Override
	    public String toString() {
	        final StringBuffer sb = new StringBuffer();
	        sb.append("MironixPurchase");
	        sb.append("{params=").append(params);
	        sb.append('}');
	        return sb.toString();
	    }
}
