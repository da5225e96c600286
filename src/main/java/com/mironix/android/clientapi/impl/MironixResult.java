/*
 * Mutable holder for the outcome of a purchase activity. MironixCommonData fills it through its
 * setters, and callers read it back through the IMironixResult getters.
 */
package com.mironix.android.clientapi.impl;

import com.mironix.android.clientapi.IMironixResult;
import com.mironix.android.clientapi.MironixStatus;

public class MironixResult implements IMironixResult {
	 
	    private String result;
	    private String guid;
	    private String errorMessage;
	    private String currency;
	    /**
	     * Boxed, so an amount that is never set or fails to parse stays null rather than 0.
	     */
	    private Double amount;
	    private String country;
	    private String msisdn;
	    /**
	     * Null until a setter runs; buildActivityResult sets ERROR for unexpected codes.
	     */
	    private MironixStatus status;
	    /**
	     * Defaults to 0 when the error-detail entry is empty or not a valid int.
	     */
	    private int errorDetail;
	    /**
	     * Stays 0 when parseResultIntent finds the error-code entry empty or not a valid long.
	     */
	    private long errorCode = 0;


	    @Override
	    public String getGuid() {
	        return this.guid;
	    }
	    public void setErrorDetail(int errorDetail){
	    	this.errorDetail = errorDetail;
	    }
	    
	    public void setErrorCode(long errorCode){
	    	this.errorCode = errorCode;
	    }
	    public void setStatus(MironixStatus status) {
			this.status = status;
		}

	    public void setAmount(Double pAmount) {
			amount= pAmount;
		}
	    
	    public void setResult(String string) {
			this.result = string;
		}
	    
		@Override
		public MironixStatus getStatus() {
			return status;
		}
	    
	    public void setGuid(String pGuid) {
	        this.guid = pGuid;
	    }

	    @Override
	    public long getErrorCode() {
	    	return errorCode;
	    }

	    public void setErrorMessage(String pErrorMessage) {
	        this.errorMessage = pErrorMessage;
	    }
	 

	    @Override
	    public int getErrorDetail() {
	        return this.errorDetail;
	    }

	    public void setCurrency(String currencyCode) {
			currency = currencyCode;
		}
	    @Override
	    public String getErrorMessage() {
	        return this.errorMessage;
	    }

	    public void setCountry(String countryCode) {
			country = countryCode;
		}

	    @Override
		public String getCurrency() {
			return currency;
		}

	    public void setMsisdn(String pMsisdn) {
			this.msisdn= pMsisdn;
		}
	    
	    @Override
		public Double getAmount() {
			return amount;
		}
	    
	    @Override
	    public String getCountry() {
			return country;
		}
	    
	    @Override
	    public String getMsisdn() {
	        return this.msisdn;
	    }
}
