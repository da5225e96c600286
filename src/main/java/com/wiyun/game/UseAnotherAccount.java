package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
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
 * Signs in with another game-centre account (name and password); OAuth comes back here when a
 * sign-in started from this screen is closed (extra prompt_binding).
 */
public class UseAnotherAccount extends Activity implements View.OnClickListener, AccountEventListener {
	private boolean promptBinding;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private View progressPanel;
	private long requestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(WiGame.screenOrientation);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayout("wy_activity_use_another_account"));
		promptBinding = getIntent().getBooleanExtra("prompt_binding", false);
		usernameEdit = (EditText) findViewById(ResourceHelper.getId("wy_et_username"));
		passwordEdit = (EditText) findViewById(ResourceHelper.getId("wy_et_password"));
		progressPanel = findViewById(ResourceHelper.getId("wy_ll_progress_panel"));
		findViewById(ResourceHelper.getId("wy_b_submit")).setOnClickListener(this);
		findViewById(ResourceHelper.getId("wy_b_cancel")).setOnClickListener(this);
		EventBus.getInstance().addAccountEventListener(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().removeAccountEventListener(this);
		super.onDestroy();
	}

	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getId("wy_b_submit")) {
			final String username = usernameEdit.getText().toString().trim();
			final String password = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, ResourceHelper.getStringId("wy_toast_please_input_bound_info"), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, ResourceHelper.getStringId("wy_toast_password_cannot_be_empty"), Toast.LENGTH_SHORT).show();
			} else {
				progressPanel.setVisibility(View.VISIBLE);
				requestId = WiApi.login(username, password);
			}
		} else {
			finish();
		}
	}

	public void onAccountEvent(final Event e) {
		if (e.type != 1 || e.requestId != requestId)
			return;
		e.propagate = false;
		runOnUiThread(new Runnable() {
			public void run() {
				progressPanel.setVisibility(View.GONE);
				if (e.failed) {
					ViewUtils.showMessage(UseAnotherAccount.this, (String) e.data, true);
					return;
				}
				if (promptBinding && !WiGame.getCurrentUser().isRegistered()) {
					final Intent intent = new Intent(UseAnotherAccount.this, AccountRetrieval.class);
					intent.putExtra("process_pending", true);
					startActivity(intent);
				} else {
					WiGame.continueLogin();
				}
				finish();
			}
		});
	}
}
