package com.wiyun.game.model.dto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wiyun.game.WiGame;

import org.json.JSONObject;
import org.junit.Test;

public class ModelsFromJsonTest {
	@Test
	public void eachModelReadsItsJsonShape() throws Exception {
		ProductItem item = ProductItem.fromJson(new JSONObject("{id: 'p1', name: 'Sword', alias: 'sword', coins: 30,"
				+ " honor: 2, type: 1, dlc_id: 'd1', properties: {power: '5', empty: ''}, screenshots: ['a.png']}"));
		assertEquals("sword", item.getAlias());
		assertEquals(30, item.getCoins());
		assertEquals("d1", item.getDlcId());
		assertTrue(item.isConsumable());
		assertNull(ProductItem.fromJson(new JSONObject("{name: 'no id', screenshots: []}")));

		PurchaseOrder order = PurchaseOrder.fromJson(new JSONObject(
				"{item_alias: 'sword', item_count: 2, transaction_id: 'tx-9', restore: true}"));
		assertEquals(2, order.getQuantity());
		assertArrayEquals("tx-9".getBytes("UTF-8"), order.getReceipt());
		assertTrue(order.isRestored());
		assertNull(order.getDlcId());
		assertEquals(WiGame.IAPErrorCode.E_OK, order.getErrorCode());

		SocialUser user = SocialUser.fromJson(new JSONObject("{user_id: 'u1', username: 'Ann', coins: 12, lat: 1.5, lon: 2.5}"));
		assertEquals("u1", user.getId());
		assertEquals(12, user.getCoins());
		assertTrue(user.hasLocation());
		assertFalse(user.isRegistered());
		assertNull(SocialUser.fromJson(new JSONObject("{username: 'no id'}")));

		GameConfig config = GameConfig.fromJson(new JSONObject("{hint_register: false, achievements: [{id: 'a1',"
				+ " point: 10, secret: true}, 3, {name: 'no id'}], leaderboards: [{id: 'l1', name: 'Fastest'}]}"));
		assertFalse(config.isHintRegister());
		assertEquals(2, config.getAchievements().size());
		assertNotNull(config.getAchievements().get(0));
		assertNull(config.getAchievements().get(1));
		assertEquals(1, config.getLeaderboards().size());
		assertNotNull(config.getLeaderboards().get(0));

		assertEquals("weibo", AuthInfo.fromJson(new JSONObject("{type: 'weibo', name: 'Weibo'}")).getType());

		String challenge = "cd_id: 'c1', cd_name: 'Beat me', challenge_id: 'ch1', score: 900, bid: 5";
		assertNotNull(ChallengeRequest.fromJson(new JSONObject("{" + challenge + ", to_user_id: 'u2'}")));
		assertNull(ChallengeRequest.fromJson(new JSONObject("{" + challenge + "}")));
		assertNotNull(ChallengeResult.fromJson(new JSONObject("{" + challenge + ", result: 1}")));
		assertNull(ChallengeResult.fromJson(new JSONObject("{cd_id: 'c1'}")));
		assertNotNull(ChallengeRecord.fromJson(new JSONObject("{cd_id: 'c1', win_count: 3}")));
		assertNull(ChallengeRecord.fromJson(new JSONObject("{win_count: 3}")));
	}
}
