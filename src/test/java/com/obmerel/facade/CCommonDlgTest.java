package com.obmerel.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import cc.miratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** CCommonDlg shows its message and buttons; DZButton and DZTextView show the asset font. */
@RunWith(RobolectricTestRunner.class)
public class CCommonDlgTest {

	@Test
	public void showsMessageAndButtonsAndCallsTheGivenListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		CCommonDlg plain = new CCommonDlg(activity, true, true);
		plain.setMessage("hello");
		plain.show();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("hello", ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
		assertEquals("OK", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("CANCEL", dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());

		final int[] clicked = { 0 };
		CCommonDlg given = new CCommonDlg(activity, true, false);
		given.setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				clicked[0] = which;
			}
		});
		given.show();
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_confirm),
				dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(dlg.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
		given.show();
		assertTrue(dlg.isShowing());
		given.hide();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void fontViewsTakeTheFontOnTheUiThreadWithNoThreadOfTheirOwn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Thread> fontSetOn = new Vector<Thread>();
		Set<Thread> threads = poolThreads();
		LinearLayout root = new LinearLayout(activity);
		root.addView(new DZButton(activity) {
			@Override
			public void setTypeface(Typeface tf) {
				super.setTypeface(tf);
				fontSetOn.add(Thread.currentThread());
			}
		});
		root.addView(new DZTextView(activity) {
			@Override
			public void setTypeface(Typeface tf) {
				super.setTypeface(tf);
				fontSetOn.add(Thread.currentThread());
			}
		});
		int constructed = fontSetOn.size();
		activity.setContentView(root);
		for (int i = 0; i < 250 && fontSetOn.size() < constructed + 2; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}

		for (Thread t : fontSetOn)
			assertSame(Looper.getMainLooper().getThread(), t);
		assertTrue(threads.containsAll(poolThreads()));
		assertEquals(constructed + 2, fontSetOn.size());
		assertNotNull(((TextView) root.getChildAt(0)).getTypeface());
		assertNotNull(((TextView) root.getChildAt(1)).getTypeface());
	}

	/** The live threads of executors made with the default thread factory. */
	static Set<Thread> poolThreads() {
		Set<Thread> pool = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("pool-"))
				pool.add(t);
		}
		return pool;
	}
}
