/*
 * Keeps a group's friends in two linked stores: the inherited items list, whose order is the
 * display order, and a map keyed by user id for fast lookup. add, remove and clear change both
 * stores, while lookups, online resets and miniblog updates go through the map only. resort
 * reorders items in place and reads FriendManager's selfUser, so that user must be set before
 * sorting.
 */
package com.jalvedex.webview;

import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class FriendGroup extends ChatTargetGroup<SocialUser> {
	private HashMap<Integer, SocialUser> friendsByUid = new HashMap<Integer, SocialUser>();

	public FriendGroup() {
		setName(LocalStrings.getString("cardlist.name.papaya.friends"));
		setReserveHeader(true);
		setIcon(ResourceUtils.drawable("pfriend"));
	}

	/**
	 * A new id is mapped and appended, and true is returned; a repeated id only replaces the map
	 * entry, so items keeps the earlier object and false is returned.
	 */
	@Override
	public final boolean add(SocialUser user) {
		boolean added = true;
		if (this.friendsByUid.get(Integer.valueOf(user.userId)) == null) {
			this.friendsByUid.put(Integer.valueOf(user.userId), user);
			this.items.add(user);
		} else {
			this.friendsByUid.put(Integer.valueOf(user.userId), user);
			added = false;
		}
		return added;
	}

	public final void addUser(int userId, String name) {
		add(new SocialUser(userId, name));
	}

	// The array holds alternating user id / name pairs, read from the given offset.
	public final void addUserFromJSON(JsonArray array, int start) {
		if (array == null)
			return;
		// Steps two at a time: with start 0 over a length-4 array it adds (a[0], a[1]) and then
		// (a[2], a[3]).
		for (int i = start;; i += 2) {
			if (i >= array.length())
				break;
			addUser(array.optInt(i), array.optString(i + 1));
		}
	}

	@Override
	public final void clear() {
		super.clear();
		this.friendsByUid.clear();
	}

	/**
	 * Walks the map's values, so each user reached by id gets onlineCount 0.
	 */
	public final void clearOnline() {
		Iterator<SocialUser> iterator = this.friendsByUid.values().iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			iterator.next().onlineCount = 0;
		}
	}

	public final SocialUser findByUID(int userId) {
		return this.friendsByUid.get(Integer.valueOf(userId));
	}

	public final boolean isFriend(int userId) {
		return this.friendsByUid.containsKey(Integer.valueOf(userId));
	}

	/**
	 * Returns a new list, so callers can change it without touching the group's order.
	 */
	public final ArrayList<PPYUser> listUsers() {
		return new ArrayList<PPYUser>(this.items);
	}

	@Override
	public final boolean remove(SocialUser user) {
		this.friendsByUid.remove(Integer.valueOf(user.userId));
		return super.remove(user);
	}

	// Orders the current user first, then online before offline friends, then by nickname.
	public final void resort() {
		Collections.sort(this.items, new Comparator<SocialUser>() {
			@Override
			public final int compare(SocialUser first, SocialUser second) {
				// Example: self sorts before everyone; then state 2 sorts before state 0; two
				// offline users compare by nickname, and a null nickname sorts before any non-null
				// one.
				int i = -1;
				if (first.userId == FriendManager.getInstance().selfUser.userId)
					return i;
				if (second.userId == FriendManager.getInstance().selfUser.userId)
					return 1;
				if ((first.state > 0) && (second.state == 0))
					return i;
				if ((first.state == 0) && (second.state > 0))
					return 1;
				if (first.nickname == null) {
					if (second.nickname == null)
						i = 0;
				} else if (second.nickname == null) {
					i = 1;
				} else {
					i = first.nickname.compareTo(second.nickname);
				}
				return i;
			}
		});
	}

	public final void updateMiniblog(int userId, String miniblog, int secondsAgo) {
		SocialUser user = this.friendsByUid.get(Integer.valueOf(userId));
		if (user != null) {
			user.subtitle = miniblog;
			// Stored in seconds: with the clock at 1,000,000 s and secondsAgo 60 it becomes
			// 999,940.
			user.lastActiveTime = (System.currentTimeMillis() / 1000L - secondsAgo);
		}
	}
}
