/*
 * Runs a coin purchase of one catalog item as a dialog. The alias and quantity from the launch
 * intent become a PurchaseOrder, and onPostCreate asks WiApi for the product. The type-89 web
 * event stores it and starts a user-info refresh, and the matching type-19 reply shows the price
 * hint and the buy button. Buy either calls WiApi.buyItem, answered by type 91, or hands over to
 * ChargeBuy. Cancel, Back, failures and completed purchases post the order with an error code to
 * WiGame's handler and finish.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.event.WebEventListener;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.Event;
import com.wiyun.game.model.dto.ProductItem;
import com.wiyun.game.model.dto.PurchaseOrder;

import java.util.List;

public class PurchaseDialog extends Activity implements View.OnClickListener, WebEventListener {
    /**
     * The single order that is filled in step by step and sent as the message object on every
     * handler post.
     */
    private PurchaseOrder purchaseOrder;
    private View progressPanel;
    private View hintPanel;
    private Button buyButton;
    private TextView hintText;
    private boolean backKeyPressed;
    /**
     * Id of the last refreshUserInfo or getPurchasedItems request; type-19 and type-94 events with
     * another id are ignored.
     */
    private long requestId;
    
    private void initPurchase() {
    	final Intent intent = getIntent();
    	purchaseOrder = new PurchaseOrder();
    	purchaseOrder.setItemAlias(intent.getStringExtra("alias"));
    	// Quantity defaults to 1 when the extra is missing.
    	purchaseOrder.setQuantity(intent.getIntExtra("quantity", 1));
        EventBus.getInstance().addWebEventListener(this);
    }

	private void initViews() {
        progressPanel = findViewById(ResourceHelper.getId("wy_ll_progress_panel"));
        hintPanel = findViewById(ResourceHelper.getId("wy_panel_hint"));
        hintText = (TextView) findViewById(ResourceHelper.getId("wy_tv_hint"));
        
        // The progress panel stays up until the user-info refresh returns.
        progressPanel.setVisibility(View.VISIBLE);
        final Button cancelButton = (Button) findViewById(ResourceHelper.getId("wy_b_cancel"));
        cancelButton.setOnClickListener(this);
        buyButton = (Button) findViewById(ResourceHelper.getId("wy_b_buy"));
        buyButton.setOnClickListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.wiyun.game.event.WebEventListener#onWebEvent(com.wiyun.game.event.Event)
	 */
	@Override
	public void onWebEvent(Event e) {
	    switch (e.type) {
	    case 89:
	    {
            // The early return on a failed lookup keeps e.data from being read as a ProductItem.
            if (e.failed) {
                purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_NO_PRODUCT);
                final Message msg = WiGame.getHandler().obtainMessage(10111,
                        purchaseOrder);
                WiGame.getHandler().sendMessage(msg);
                finish();
                return;
            }
            final ProductItem item = (ProductItem) e.data;
            purchaseOrder.setStoreItem(item);
            // The store item's count is set to the ordered quantity so it travels with the order.
            purchaseOrder.getStoreItem().setCount(purchaseOrder.getQuantity());
            purchaseOrder.setDlcId(item.getDlcId());
            // Keeping the request id lets case 19 skip refreshes started by other screens.
            requestId = WiApi.refreshUserInfo();
	    }
	    break;
	    case 19:
	        if (requestId == e.requestId) {
                if (e.failed) {
                    purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_GENERAL);
                    final Message msg = WiGame.getHandler().obtainMessage(10111,
                            purchaseOrder);
                    WiGame.getHandler().sendMessage(msg);
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The hint shows name, quantity, total cost, coin name and balance;
                            // for a 30-coin item and quantity 3 the total is 90.
                            hintText.setText(String.format(
                                            ResourceHelper.getString("wy_label_buy_item"),
                                            purchaseOrder.getStoreItem().getName(),
                                            purchaseOrder.getQuantity(),
                                            purchaseOrder.getStoreItem().getCoins() * purchaseOrder.getQuantity(),
                                            WiGame.coinName,
                                            WiGame.getCurrentUser().getCoins()));
                            hintPanel.setVisibility(View.VISIBLE);
                            progressPanel.setVisibility(View.GONE);
                            buyButton.setVisibility(View.VISIBLE);
                            // The button label becomes charge-and-buy when the balance is below
                            // the unit price; onClick applies the same test to choose its path.
                            if (WiGame.getCurrentUser().getCoins() < purchaseOrder.getStoreItem().getCoins()) {
                                buyButton.setText(ResourceHelper.getStringId("wy_button_charge_and_buy"));
                            }
                        }
                    });
                }
	        }
	        break;
	    case 91:
            // A failed buy posts E_GENERAL with code 10111, while success attaches the receipt
            // parsed from e.data and posts E_OK with code 10112 or 1011, chosen by the Boolean in
            // e.extra.
            if (e.failed) {
                purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_GENERAL);
                final Message msg = WiGame.getHandler().obtainMessage(10111,
                        purchaseOrder);
                WiGame.getHandler().sendMessage(msg);
                finish();
            } else {
                if ((Boolean) e.extra) {
                    purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_OK);
                    purchaseOrder.setReceipt(ViewUtils.parseReceipt((String) e.data));
                    final Message msg = WiGame.getHandler().obtainMessage(10112,
                            purchaseOrder);
                    WiGame.getHandler().sendMessage(msg);
                } else {
                    purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_OK);
                    purchaseOrder.setReceipt(ViewUtils.parseReceipt((String) e.data));
                    final Message msg = WiGame.getHandler().obtainMessage(1011,
                            purchaseOrder);
                    WiGame.getHandler().sendMessage(msg);
                }
                finish();
            }
            break;
	    case 94:
            // Handles the purchased-items list: orders with another alias are skipped, and the
            // loop breaks at the first match.
            if (requestId == e.requestId) {
                if (e.failed) {
                    purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_NO_PRODUCT);
                    final Message msg = WiGame.getHandler().obtainMessage(10111,
                            purchaseOrder);
                    WiGame.getHandler().sendMessage(msg);
                    finish();
                } else {
                    boolean known = false;
                    for (final PurchaseOrder p : (List<PurchaseOrder>) e.data) {
                        // An unrestored match supplies its receipt and posts E_OK with code 1011;
                        // a restored match only shows the already-purchased toast.
                        if (!p.isRestored()) {
                            if (!TextUtils.equals(p.getItemAlias(), purchaseOrder.getItemAlias())) {
                                continue;
                            }
                            purchaseOrder.setReceipt(p.getReceipt());
                            purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_OK);
                            final Message msg = WiGame.getHandler().obtainMessage(
                                    1011,
                                    purchaseOrder);
                            WiGame.getHandler().sendMessage(msg);
                            known = true;
                            finish();                            
                        } else {
                            if (!TextUtils.equals(p.getItemAlias(), purchaseOrder.getItemAlias())) {
                                continue;
                            }
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    Toast.makeText(PurchaseDialog.this, ResourceHelper.getStringId("wy_toast_already_purchased"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            finish();
                        }
                        break;
                    }
                    // When no unrestored match was found, the list is requested again under a new
                    // requestId, and the next type-94 reply goes through the same checks.
                    if (!known) {
                        requestId = WiApi.getPurchasedItems(null);
                    }
                }
            }
	        break;
	    }
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Cancel posts E_CANCELLED with code 10111 before finishing.
		if (id == ResourceHelper.getId("wy_b_cancel")) {
		    purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_CANCELLED);
		    final Message message = WiGame.getHandler().obtainMessage(10111, purchaseOrder);
		    WiGame.getHandler().sendMessage(message);
		    finish();
		} else if (id == ResourceHelper.getId("wy_b_buy")) {
		    if (WiGame.getCurrentUser().getCoins() >= purchaseOrder.getStoreItem().getCoins()) {
		        // The buy request string is alias:quantity:c; for alias "gem" and quantity 3 it is
		        // "gem:3:c".
		        final StringBuilder b = new StringBuilder();
		        b.append(purchaseOrder.getItemAlias())
		            .append(':')
		            .append(purchaseOrder.getQuantity())
		            .append(':')
		            .append('c');
		            
		        WiApi.buyItem(b.toString());
		    } else {
    		    // With too few coins, ChargeBuy takes over with alias, quantity and dlc id, and
    		    // this dialog finishes without posting to the handler.
    		    final Intent intent = new Intent(this, ChargeBuy.class);
    		    intent.putExtra("alias", purchaseOrder.getItemAlias());
    		    intent.putExtra("quantity", purchaseOrder.getQuantity());
    		    intent.putExtra("dlc_id", purchaseOrder.getDlcId());
    		    startActivity(intent);
    		    finish();
		    }
		}
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(WiGame.screenOrientation);
        // The window feature must be requested before setContentView; initPurchase then registers
        // the listener and builds the order that later steps read.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayout("wy_activity_purchase_dialog"));
        initPurchase();
        initViews();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The reply arrives as a type-89 web event.
        WiApi.getProductItem(null, purchaseOrder.getItemAlias());
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Removing the listener keeps events that arrive after finish from reaching this activity.
		EventBus.getInstance().removeWebEventListener(this);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bret = true;
		// Only the first Back key-down is consumed, so a held key does not repeat the cancel.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			backKeyPressed = true;
		} else {
			bret = super.onKeyDown(keyCode, event);
		}

		return bret;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bret = true;
		// Back is treated like the cancel button: E_CANCELLED is posted with code 10111 and the
		// dialog finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
			backKeyPressed = false;
			purchaseOrder.setErrorCode(WiGame.IAPErrorCode.E_CANCELLED);
			final Message msg = WiGame.getHandler().obtainMessage(10111, purchaseOrder);
			WiGame.getHandler().sendMessage(msg);
			finish();
		} else {
			bret = super.onKeyUp(keyCode, event);
		}

		return bret;		
	}
}
