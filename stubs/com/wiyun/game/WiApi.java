/*
 * Stand-in for the game-centre service client (WiApi); the service cannot be had here. Each call
 * returns a request id and posts its answer through the EventBus on the main thread, as a network
 * answer would come: billing answers unpaid (no product unless a test added one; a buy is paid only
 * from the current user's coins, which a guest has none of unless a test gives them; no receipts),
 * sign-in and binding refuse, proxied page requests answer 503.
 */
package com.wiyun.game;

import android.os.Handler;
import android.os.Looper;

import com.wiyun.game.event.Event;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.model.dto.ProductItem;
import com.wiyun.game.model.dto.PurchaseOrder;
import com.wiyun.game.model.dto.SocialUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WiApi {
	private static final String REFUSED = "The game centre service is not available";
	private static final Map<String, ProductItem> products = new HashMap<String, ProductItem>();
	private static long lastRequestId;

	/** A test's own call: the store offers this item under its alias. */
	public static void addProduct(ProductItem item) {
		products.put(item.getAlias(), item);
	}

	public static String getHost() {
		return "wiyun.com";
	}

	public static String getApiPath() {
		return "/wiapi/";
	}

	private static synchronized long answer(int type, boolean failed, int code, Object key, Object data, Object extra) {
		final Event e = new Event(type, ++lastRequestId);
		e.failed = failed;
		e.code = code;
		e.key = key;
		e.data = data;
		e.extra = extra;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				EventBus.getInstance().post(e);
			}
		});
		return e.requestId;
	}

	public static long getProductItem(String appId, String alias) {
		ProductItem item = products.get(alias);
		return answer(89, item == null, item == null ? 404 : 200, null, item == null ? REFUSED : item, null);
	}

	public static long refreshUserInfo() {
		return answer(19, false, 200, null, WiGame.getCurrentUser(), null);
	}

	/** The order is "alias:quantity:c"; the current user's coins pay price x quantity, or it is refused. */
	public static long buyItem(String order) {
		String[] parts = order.split(":");
		ProductItem item = products.get(parts[0]);
		SocialUser user = WiGame.getCurrentUser();
		int total = item == null ? 0 : item.getCoins() * Integer.parseInt(parts[1]);
		if (item == null || user.getCoins() < total)
			return answer(91, true, 503, null, REFUSED, Boolean.FALSE);
		user.setCoins(user.getCoins() - total);
		return answer(91, false, 200, null, UUID.randomUUID().toString(), Boolean.FALSE);
	}

	public static long getPurchasedItems(String appId) {
		return answer(94, false, 200, null, new ArrayList<PurchaseOrder>(), null);
	}

	public static long queryReceipts() {
		return getPurchasedItems(null);
	}

	public static long sendAjax(String path, String method, String seq, boolean https, String[] params) {
		return answer(96, true, 503, seq, REFUSED, null);
	}

	public static long requestAuthUrl(String type, boolean login) {
		return answer(98, true, 503, null, REFUSED, null);
	}

	public static long bindUser(String userId) {
		return answer(6, true, 503, null, REFUSED, null);
	}

	public static long login(String username, String password) {
		return answer(1, true, 503, null, REFUSED, null);
	}

	public static long retrieveAccount(String username, String password) {
		return answer(7, true, 503, null, REFUSED, null);
	}
}
