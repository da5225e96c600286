package com.jalvedex.webview;

import com.jalvedex.social.PPYUser;

import java.util.Comparator;

final class NicknameComparator implements Comparator {
    NicknameComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        PPYUser pPYUser = (PPYUser) obj;
        PPYUser pPYUser2 = (PPYUser) obj2;
        if (pPYUser == pPYUser2) {
            return 0;
        }
        if (pPYUser == null) {
            return -1;
        }
        if (pPYUser2 == null) {
            return 1;
        }
        return pPYUser.getNickname().compareTo(pPYUser2.getNickname());
    }
}
