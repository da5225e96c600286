/*
 * Builds a record of type, name and auth method from a JSON object. optString turns a missing key
 * into an empty string, so after fromJson no field is null. Only type has a getter.
 */
package com.wiyun.game.model.dto;

import org.json.JSONObject;

public class AuthInfo {
    private String type;
    private String name;
    private String authMethod;

    public static AuthInfo fromJson(JSONObject dict) {
        AuthInfo ai = new AuthInfo();

        ai.setType(dict.optString("type"));
        ai.setName(dict.optString("name"));
        ai.setAuthMethod(dict.optString("auth_method"));

        return ai;
    }

    public String getType() {
        return type;
    }

    public void setType(String mType) {
        this.type = mType;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public void setAuthMethod(String mAuthMethod) {
        this.authMethod = mAuthMethod;
    }
}
