package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cc.miratia.R;

import com.mironix.android.clientapi.impl.Languages;
import com.wiyun.game.event.Event;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.model.dto.ProductItem;
import com.wiyun.game.model.dto.PurchaseOrder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WiGameScreensTest {
	private final List<Message> results = new ArrayList<Message>();
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private Locale locale;

	@Before
	public void initSdk() {
		locale = Locale.getDefault();
		WiGame.init(RuntimeEnvironment.getApplication(), new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				results.add(Message.obtain(msg));
				return true;
			}
		});
	}

	@After
	public void destroyScreens() {
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
		Locale.setDefault(locale);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PurchaseOrder lastOrder(int what) {
		Message m = results.get(results.size() - 1);
		assertEquals(what, m.what);
		return (PurchaseOrder) m.obj;
	}

	private static Intent purchase(String alias, int quantity) {
		return new Intent().putExtra("alias", alias).putExtra("quantity", quantity);
	}

	@Test
	public void purchaseOfUnknownItemEndsWithNoProduct() {
		PurchaseDialog dialog = start(PurchaseDialog.class, purchase("no_such_item", 1));
		idle();
		assertEquals(WiGame.IAPErrorCode.E_NO_PRODUCT, lastOrder(10111).getErrorCode());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void purchaseWithTooFewCoinsOffersTopUp() throws Exception {
		WiApi.addProduct(ProductItem.fromJson(new JSONObject(
				"{id: 'p1', name: 'Sword', alias: 'sword', coins: 30, dlc_id: 'd1', screenshots: []}")));
		WiGame.getCurrentUser().setCoins(29);
		PurchaseDialog dialog = start(PurchaseDialog.class, purchase("sword", 1));
		idle();
		Button buy = (Button) dialog.findViewById(R.id.wy_b_buy);
		assertEquals(dialog.getString(R.string.wy_button_charge_and_buy), buy.getText().toString());
		buy.performClick();
		Intent next = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ChargeBuy.class.getName(), next.getComponent().getClassName());
		assertEquals("sword", next.getStringExtra("alias"));
		assertEquals(1, next.getIntExtra("quantity", 0));
		assertEquals("d1", next.getStringExtra("dlc_id"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void purchaseIsBoughtOnlyWhenTheCoinsCoverTheTotal() throws Exception {
		WiApi.addProduct(ProductItem.fromJson(new JSONObject(
				"{id: 'p2', name: 'Shield', alias: 'shield', coins: 5, screenshots: []}")));
		WiGame.getCurrentUser().setCoins(12);
		PurchaseDialog dialog = start(PurchaseDialog.class, purchase("shield", 2));
		idle();
		TextView hint = (TextView) dialog.findViewById(R.id.wy_tv_hint);
		assertEquals(dialog.getString(R.string.wy_label_buy_item, "Shield", 2, 10, WiGame.coinName, 12),
				hint.getText().toString());
		Button buy = (Button) dialog.findViewById(R.id.wy_b_buy);
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertEquals(dialog.getString(R.string.wy_button_buy), buy.getText().toString());
		buy.performClick();
		idle();
		PurchaseOrder bought = lastOrder(1011);
		assertEquals(WiGame.IAPErrorCode.E_OK, bought.getErrorCode());
		assertEquals("shield", bought.getItemAlias());
		assertEquals(2, bought.getQuantity());
		assertTrue(bought.getReceipt().length > 0);
		assertEquals(2, WiGame.getCurrentUser().getCoins());
		assertTrue(dialog.isFinishing());

		// enough for one shield, not for two: the dialog sends the order and the service refuses it
		WiGame.getCurrentUser().setCoins(7);
		dialog = start(PurchaseDialog.class, purchase("shield", 2));
		idle();
		dialog.findViewById(R.id.wy_b_buy).performClick();
		idle();
		assertEquals(WiGame.IAPErrorCode.E_GENERAL, lastOrder(10111).getErrorCode());
		assertEquals(7, WiGame.getCurrentUser().getCoins());
	}

	@Test
	public void cancelOrBackPostsCancelled() throws Exception {
		WiApi.addProduct(ProductItem.fromJson(new JSONObject("{id: 'p3', name: 'Axe', alias: 'axe', coins: 1, screenshots: []}")));
		PurchaseDialog dialog = start(PurchaseDialog.class, purchase("axe", 1));
		dialog.findViewById(R.id.wy_b_cancel).performClick();
		assertTrue(dialog.isFinishing());
		idle();
		assertEquals(WiGame.IAPErrorCode.E_CANCELLED, ((PurchaseOrder) results.get(0).obj).getErrorCode());

		results.clear();
		dialog = start(PurchaseDialog.class, purchase("axe", 1));
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isFinishing());
		idle();
		assertEquals(10111, results.get(0).what);
		assertEquals(WiGame.IAPErrorCode.E_CANCELLED, ((PurchaseOrder) results.get(0).obj).getErrorCode());
	}

	@Test
	public void chargePageBridge() {
		ChargeBuy charge = start(ChargeBuy.class, purchase("gem", 3));
		WebView web = (WebView) charge.findViewById(R.id.wy_webview);
		assertEquals("http://wiyun.com/wiapi/charges?item_alias=gem&item_count=3", shadowOf(web).getLastLoadedUrl());

		charge.ajax("/showinfo", "post", "msg=Top%20up%20%u5B8C%u6210", "1");
		assertEquals("Top up \u5b8c\u6210", ShadowToast.getTextOfLatestToast());
		charge.ajax("/showerror", "post", "msg=No%20card", "2");
		assertEquals("No card", ShadowToast.getTextOfLatestToast());
		charge.ajax("/requireauth", "post", "ra_url=http%3A//wiyun.com/login", "3");
		assertEquals("http://wiyun.com/login", shadowOf(web).getLastLoadedUrl());

		charge.ajax("/user/coins", "get", "https=true&page=1", "7", "true");
		idle();
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:wigame_response('7',503,'"));

		charge.ajax("/mironix", "post", "wicoins=100&button_id=b1&app_sec=s1", "8");
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MiroNix.class.getName(), pay.getComponent().getClassName());
		assertEquals("100", pay.getStringExtra("wicoins"));
		assertEquals("b1", pay.getStringExtra("button_id"));
		assertEquals("s1", pay.getStringExtra("app_sec"));

		charge.findViewById(R.id.wy_b_close).performClick();
		assertTrue(charge.isFinishing());
		started.remove(started.size() - 1).pause().stop().destroy();
		idle();
		assertEquals(WiGame.IAPErrorCode.E_CANCELLED, lastOrder(10111).getErrorCode());
	}

	@Test
	public void paymentClientOffersItsAppInTheDeviceLanguage() {
		Locale.setDefault(Locale.GERMAN);
		MiroNix pay = start(MiroNix.class, new Intent().putExtra("wicoins", "100"));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.wy_ll_continue_panel).getVisibility());
		assertEquals(Languages.getText("installMessage", "de"),
				((TextView) pay.findViewById(R.id.wy_text)).getText().toString());
		assertEquals("Weiter", ((Button) pay.findViewById(R.id.wy_btn_continue)).getText().toString());

		Locale.setDefault(Locale.FRENCH);
		pay = start(MiroNix.class, new Intent().putExtra("wicoins", "100"));
		assertEquals(Languages.getEnglishText("installMessage"),
				((TextView) pay.findViewById(R.id.wy_text)).getText().toString());
		pay.findViewById(R.id.wy_btn_cancel).performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void signInIsRefusedAndDoneAuthOfCurrentUserSucceeds() {
		OAuth auth = start(OAuth.class, new Intent().putExtra("type", "weibo").putExtra("login", true));
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		assertFalse(auth.isFinishing());
		auth.findViewById(R.id.wy_b_close).performClick();
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());

		auth = start(OAuth.class, new Intent().putExtra("type", "weibo").putExtra("tag", "t1"));
		auth.ajax("/doneauth", null, "user_id=" + WiGame.getMyId() + "&token=x", null);
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("t1", shadowOf(auth).getResultIntent().getStringExtra("tag"));
	}

	@Test
	public void signInPageLoadsOnTheUiThreadAndReportsThroughOnlyItsBridge() throws Exception {
		OAuth auth = start(OAuth.class, new Intent().putExtra("type", "weibo"));
		idle();
		final WebView web = (WebView) auth.findViewById(R.id.wy_webview);
		final Event e = new Event(98, 0);
		e.data = "http://gameportal.example/oauth/weibo";
		Thread answer = new Thread() {
			public void run() {
				EventBus.getInstance().post(e);
			}
		};
		answer.start();
		answer.join();
		assertNull(shadowOf(web).getLastLoadedUrl());
		idle();
		assertEquals("http://gameportal.example/oauth/weibo", shadowOf(web).getLastLoadedUrl());

		Object bridge = shadowOf(web).getJavascriptInterface("wigame");
		for (Method m : bridge.getClass().getMethods())
			assertTrue(m.getName(), m.getDeclaringClass() == Object.class || m.isAnnotationPresent(JavascriptInterface.class));
		bridge.getClass().getMethod("ajax", String.class, String.class, String.class, String.class)
				.invoke(bridge, "/doneauth", null, "user_id=" + WiGame.getMyId(), null);
		idle();
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
	}
}
