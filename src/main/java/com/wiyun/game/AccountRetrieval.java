package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.wiyun.game.event.AccountEventListener;
import com.wiyun.game.event.Event;
import com.wiyun.game.event.EventBus;

/**
 * Gives the guest account of this device a name and password so that it can be signed in again
 * elsewhere; with extra process_pending the sign-in goes on afterwards, skipped or not.
 */
public class AccountRetrieval extends Activity implements View.OnClickListener, AccountEventListener {
	private boolean processPending;
	private EditText usernameEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private View progressPanel;
	private long requestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(WiGame.screenOrientation);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayout("wy_activity_account_retrieval"));
		processPending = getIntent().getBooleanExtra("process_pending", false);
		usernameEdit = (EditText) findViewById(ResourceHelper.getId("wy_et_username"));
		newPasswordEdit = (EditText) findViewById(ResourceHelper.getId("wy_et_new_password"));
		confirmPasswordEdit = (EditText) findViewById(ResourceHelper.getId("wy_et_confirm_password"));
		progressPanel = findViewById(ResourceHelper.getId("wy_ll_progress_panel"));
		findViewById(ResourceHelper.getId("wy_b_submit")).setOnClickListener(this);
		findViewById(ResourceHelper.getId("wy_b_skip")).setOnClickListener(this);
		EventBus.getInstance().addAccountEventListener(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().removeAccountEventListener(this);
		super.onDestroy();
	}

	private void done() {
		if (processPending) {
			WiGame.continueLogin();
		}
		finish();
	}

	private void toast(String name) {
		Toast.makeText(this, ResourceHelper.getStringId(name), Toast.LENGTH_SHORT).show();
	}

	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getId("wy_b_submit")) {
			final String password = newPasswordEdit.getText().toString();
			final String confirm = confirmPasswordEdit.getText().toString();
			if (TextUtils.isEmpty(password)) {
				toast("wy_toast_new_password_cannot_be_empty");
			} else if (TextUtils.isEmpty(confirm)) {
				toast("wy_toast_confirm_password_cannot_be_empty");
			} else if (!password.equals(confirm)) {
				toast("wy_toast_two_passwords_not_match");
			} else {
				progressPanel.setVisibility(View.VISIBLE);
				requestId = WiApi.retrieveAccount(usernameEdit.getText().toString().trim(), password);
			}
		} else {
			done();
		}
	}

	public void onAccountEvent(final Event e) {
		if (e.type != 7 || e.requestId != requestId)
			return;
		e.propagate = false;
		runOnUiThread(new Runnable() {
			public void run() {
				progressPanel.setVisibility(View.GONE);
				if (e.failed) {
					ViewUtils.showMessage(AccountRetrieval.this, (String) e.data, true);
				} else {
					done();
				}
			}
		});
	}
}
