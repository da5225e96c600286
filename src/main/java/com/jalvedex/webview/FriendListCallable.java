/*
 * Callable that builds a flat JSON array of the current friends, sorted by nickname with
 * NicknameComparator. Each friend adds two entries in a row, user id then nickname, so friends Bo
 * (id 7) and Al (id 3) become 3, "Al", 7, "Bo".
 */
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
        ArrayList<PPYUser> friends = FriendManager.getInstance().listFriends();
        Collections.sort(friends, new NicknameComparator());
        for (int i = 0; i < friends.size(); i++) {
            PPYUser friend = friends.get(i);
            jsonArray.put(friend.getUserID());
            jsonArray.put(friend.getNickname());
        }
        // With no friends the array is empty, and the literal "[]" is returned instead of the
        // array's own string form.
        if (jsonArray.length() == 0) {
            return "[]";
        }
        return jsonArray.toString();
    }
}
