package com.wiyun.game.model.dto;

import org.json.JSONObject;

public class CurrencyLabels {
    /**
     * Label for WiCoins, eg, WiCoins, 顶点币.
     */
    public String wicoins;

    /**
     * Label for Honor, eg, Honor, 荣誉.
     */
    public String honor;

    /**
     * Missing labels come back as empty strings, not null.
     */
    public static CurrencyLabels fromJson(JSONObject dict) {
        CurrencyLabels labels = new CurrencyLabels();

        labels.wicoins = dict.optString("wicoins");
        labels.honor = dict.optString("honor");

        return labels;
    }
}
