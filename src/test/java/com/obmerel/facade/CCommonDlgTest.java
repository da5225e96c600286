package com.obmerel.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import cc.miratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** G13: CCommonDlg shows its message and buttons. */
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
}
