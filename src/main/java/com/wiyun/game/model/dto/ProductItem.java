/*
 * Extends the product model with store data: an active flag, the user's purchase count, a per-user
 * purchase cap, properties and screenshot URLs. It can also move between Android components as a
 * Parcel. fromJson builds an item from a server object. writeToParcel and the Parcel constructor
 * must stay in step, because fields are read back in exactly the order they were written. CREATOR,
 * through ProductParcelCreator, lets Android rebuild items from a Parcel.
 */
package com.wiyun.game.model.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wiyun.game.model.Product;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductItem extends Product implements Parcelable {
    private boolean active;
    private int myBuyCount;
    private int maxUserPurchaseCount;
    /**
     * Raw text of the "properties" object as received, kept alongside the filtered map below.
     */
    private String propertiesJson;
    private HashMap<String, String> parsedProperties = new HashMap<String, String>();
    private String[] screenshots;

    public ProductItem() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A new field must go at the same
     * spot in both methods, or every later value is read into the wrong field.
     */
    public ProductItem(Parcel in) {
        count = in.readInt();
        myBuyCount = in.readInt();
        coins = in.readInt();
        honor = in.readInt();
        type = in.readInt();
        maxUserPurchaseCount = in.readInt();
        // Booleans travel as ints, 1 for true; any other value reads as false.
        active = in.readInt() == 1;
        id = in.readString();
        name = in.readString();
        alias = in.readString();
        iconUrl = in.readString();
        description = in.readString();
        propertiesJson = in.readString();
        dlcId = in.readString();
        // The screenshot count is written ahead of the array, so an array of the right length can
        // be allocated before readStringArray fills it.
        int screenshotCount = in.readInt();
        screenshots = new String[screenshotCount];
        in.readStringArray(screenshots);
        parsedProperties = (HashMap<String, String>)in.readSerializable();
    }

    public static ProductItem fromJson(JSONObject dict) {
        ProductItem i = new ProductItem();

        String id = dict.optString("id");
        String name = dict.optString("name");
        // An item with no id or no name is rejected, and null is returned.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            i = null;
        } else {
            i.setId(id);
            i.setName(name);
            i.setDescription(dict.optString("description"));
            i.setAlias(dict.optString("alias"));
            i.setCoins(dict.optInt("coins"));
            i.setHonor(dict.optInt("honor"));
            i.setType(dict.optInt("type"));
            i.setMaxUserPurchaseCount(dict.optInt("max_quantity"));
            i.setIconUrl(dict.optString("icon"));
            // Items are active unless the JSON says otherwise.
            i.setActive(dict.optBoolean("active", true));
            // A missing "count" key sets count to 0, replacing the default of 1 from Product.
            i.setCount(dict.optInt("count"));
            i.setMyBuyCount(dict.optInt("my_buy_count"));
            i.setDlcId(dict.optString("dlc_id"));
            JSONObject properties = dict.optJSONObject("properties");
            if (properties != null) {
                // The whole object is stored as text first, and then each value is read as a
                // string. For {"color":"red","tag":""} the map gets only color=red, while the text
                // keeps both entries.
                i.propertiesJson = properties.toString();
                Iterator<String> iter = properties.keys();
                while (iter.hasNext()) {
                    String k = iter.next();
                    String v = properties.optString(k);
                    if (!TextUtils.isEmpty(v)) {
                        i.parsedProperties.put(k, v);
                    }
                }
            }
            JSONArray screenshots = dict.optJSONArray("screenshots");
            int count = screenshots.length();
            i.screenshots = new String[count];
            for (int j = 0; j < count; ++j) {
                i.screenshots[j] = screenshots.optString(j);
            }
        }

        return i;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setDlcId(String dlc) {
        this.dlcId = dlc;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHonor(int honor) {
        this.honor = honor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxUserPurchaseCount(int maxUserPurchaseCount) {
        this.maxUserPurchaseCount = maxUserPurchaseCount;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMyBuyCount(int myBuyCount) {
        this.myBuyCount = myBuyCount;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCount(int c) {
        count = c;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(count);
        out.writeInt(myBuyCount);
        out.writeInt(coins);
        out.writeInt(honor);
        out.writeInt(type);
        out.writeInt(maxUserPurchaseCount);
        out.writeInt(active ? 1 : 0);
        out.writeString(id);
        out.writeString(name);
        out.writeString(alias);
        out.writeString(iconUrl);
        out.writeString(description);
        out.writeString(propertiesJson);
        out.writeString(dlcId);
        out.writeInt(screenshots.length);
        out.writeStringArray(screenshots);
        out.writeSerializable(parsedProperties);
    }

    /**
     * Android finds this static field by name to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator<ProductItem> CREATOR = new ProductParcelCreator();
}
