package com.soltarel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.miratia.R;

import com.obmerel.core.common.SoundFile;
import com.obmerel.facade.CMainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app starts as a device starts it and its home screen works. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cc.miratia");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startsOnHomeScreenAndPlayOpensPageSelect() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CMainApp);
		assertNotNull(CMainApp.mStats);
		assertNotNull(CMainApp.mHttpService);
		assertNotNull(CMainApp.mOffer);

		MainActivity activity = launch();
		Button play = (Button) activity.findViewById(R.id.goPlay);
		Button settings = (Button) activity.findViewById(R.id.config);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals("Play", play.getText().toString());
		assertEquals(View.VISIBLE, settings.getVisibility());
		assertEquals("Settings", settings.getText().toString());
		assertEquals(activity, CMainApp.getCurActivity());

		play.performClick();
		assertEquals(PageSelectActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksToExitAndOnlyConfirmFinishes() {
		MainActivity activity = launch();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals(activity.getString(R.string.exit_msg),
				((TextView) dlg.findViewById(android.R.id.message)).getText().toString());

		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		Button quit = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.exit_confirm), quit.getText().toString());
		quit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clickPlaysTheClickSoundOnlyWhenSoundIsOn() {
		MainActivity activity = launch();
		SoundFile click = MainActivity.mSounds.get("snd_clicked.ogg");
		assertNotNull(click);
		assertNull(click.getAudioStream());

		CMainApp.mStats.setValueBool("K_SOUND_ON", false);
		activity.findViewById(R.id.config).performClick();
		assertNull(click.getAudioStream());

		CMainApp.mStats.setValueBool("K_SOUND_ON", true);
		activity.findViewById(R.id.config).performClick();
		assertNotNull(click.getAudioStream());
	}
}
