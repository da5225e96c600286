/*
 * Represents the result of an in-app purchase: the item alias, quantity, receipt bytes, DLC id,
 * restore flag and an error code. A store item can be attached later through a setter. fromJson
 * builds a successful order from a server object, and the setters let other code fill in or
 * override the fields.
 */
package com.wiyun.game.model.dto;

import android.text.TextUtils;

import com.wiyun.game.ViewUtils;
import com.wiyun.game.WiGame;

import org.json.JSONObject;

public class PurchaseOrder {
    private WiGame.IAPErrorCode errorCode;
    private String itemAlias;
    private int quantity;
    private ProductItem storeItem;
    private byte[] receipt;
    private String dlcId;
    private boolean restored;

    public static final PurchaseOrder fromJson(JSONObject json) {
        PurchaseOrder po = null;
        String itemAlias = json.optString("item_alias");
        // Quantity defaults to 1 when "item_count" is missing.
        int itemCount = json.optInt("item_count", 1);
        // A missing transaction id becomes an empty string before it is passed to
        // ViewUtils.parseReceipt.
        String receiptStr = json.optString("transaction_id", "");

        // Without an item alias no order is made, and null is returned.
        if (!TextUtils.isEmpty(itemAlias)) {
            po = new PurchaseOrder();
            po.itemAlias = itemAlias;
            po.quantity = itemCount;
            po.receipt = ViewUtils.parseReceipt(receiptStr);
            // Orders built from JSON start with E_OK; any other error code must be set afterwards
            // through setErrorCode.
            po.errorCode = WiGame.IAPErrorCode.E_OK;
            // The null default keeps dlcId null, not empty, when the key is absent.
            po.dlcId = json.optString("dlc_id", null);
            po.restored = json.optBoolean("restore");
        }

        return po;
    }

    public String getItemAlias() {
        return itemAlias;
    }

    public void setErrorCode(WiGame.IAPErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setItemAlias(String itemAlias) {
        this.itemAlias = itemAlias;
    }

    public void setReceipt(byte[] receipt) {
        this.receipt = receipt;
    }

    public void setStoreItem(ProductItem storeItem) {
        this.storeItem = storeItem;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setDlcId(String dlc) {
        this.dlcId = dlc;
    }

    public byte[] getReceipt() {
        return receipt;
    }

    public ProductItem getStoreItem() {
        return storeItem;
    }

    public WiGame.IAPErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Get the dlc_id.<br/>
     * <br/>
     * 获取dlc_id.
     */
    public String getDlcId() {
        return dlcId;
    }

    /**
     * Determine if it is a restored purchase.<br/>
     * <br/>
     * 是否为恢复的购买.
     */
    public boolean isRestored() {
        return restored;
    }
}
