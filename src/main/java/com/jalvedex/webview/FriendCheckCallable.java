/*
 * Callable that reports whether one user id is a friend, as an Integer of 1 or 0 usable from
 * another thread.
 */
package com.jalvedex.webview;

import java.util.concurrent.Callable;

final class FriendCheckCallable implements Callable {
    private int friendId;

    FriendCheckCallable(int friendId) {
        this.friendId = friendId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Yields 0, not an exception, when no FriendManager instance exists yet; otherwise 1 or 0
        // from isFriend.
        return FriendManager.getInstance() != null && FriendManager.getInstance().isFriend(this.friendId) ? 1 : 0;
    }
}
