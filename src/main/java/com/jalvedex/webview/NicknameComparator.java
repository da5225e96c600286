/*
 * Comparator that orders users by nickname with compareTo and places a null user before any
 * non-null one.
 */
package com.jalvedex.webview;

import com.jalvedex.social.PPYUser;

import java.util.Comparator;

final class NicknameComparator implements Comparator<PPYUser> {
    NicknameComparator() {
    }

    @Override
    public final int compare(PPYUser user, PPYUser other) {
        // When both are the same reference, including both null, the result is 0 before any null
        // check.
        if (user == other) {
            return 0;
        }
        if (user == null) {
            return -1;
        }
        if (other == null) {
            return 1;
        }
        return user.getNickname().compareTo(other.getNickname());
    }
}
