package com.jalvedex.webview;

import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

final class FriendListCallable implements Callable {
    FriendListCallable() {
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        JsonArray jsonArray = new JsonArray();
        ArrayList listFriends = FriendManager.getInstance().listFriends();
        Collections.sort(listFriends, new NicknameComparator());
        for (int i = 0; i < listFriends.size(); i++) {
            PPYUser pPYUser = (PPYUser) listFriends.get(i);
            jsonArray.put(pPYUser.getUserID());
            jsonArray.put(pPYUser.getNickname());
        }
        if (jsonArray.length() == 0) {
            return "[]";
        }
        return jsonArray.toString();
    }
}
