package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mironix.android.clientapi.IMironixPurchase;
import com.mironix.android.clientapi.IMironixResult;
import com.mironix.android.clientapi.MironixClient;
import com.mironix.android.clientapi.MironixStatus;
import com.mironix.android.clientapi.PurchaseParam;
import com.mironix.android.clientapi.impl.FileManager;
import com.mironix.android.clientapi.impl.Languages;
import com.mironix.android.clientapi.impl.MironixCommonData;
import com.mironix.android.clientapi.impl.MironixPurchase;

import java.io.File;
import java.util.Locale;

/**
 * Pays a top-up through the payment app (extras wicoins, button_id, app_sec and the payment
 * client's running type and update address). When the app is not installed, it offers to
 * download it.
 */
public class MiroNix extends Activity implements View.OnClickListener {
	private MironixClient client;
	private View continuePanel;
	private View downloadPanel;

	/** The payment client's text in the device's language, English when it has none. */
	static String getText(String key) {
		final String text = Languages.getText(key, Locale.getDefault().getLanguage());
		return TextUtils.isEmpty(text) ? Languages.getEnglishText(key) : text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayout("wy_activity_mironix"));
		final Intent intent = getIntent();
		final IMironixPurchase purchase = new MironixPurchase(intent.getStringExtra("app_sec"),
				intent.getStringExtra("button_id"));
		purchase.setParam(PurchaseParam.PRODUCT_NAME, intent.getStringExtra("wicoins"));
		client = new MironixClient();
		client.putTransactionData(MironixCommonData.CommonParamName.RUNNING_TYPE,
				intent.getStringExtra(MironixCommonData.CommonParamName.RUNNING_TYPE));
		client.putTransactionData(MironixCommonData.CommonParamName.WEB_ADDRESS,
				intent.getStringExtra(MironixCommonData.CommonParamName.WEB_ADDRESS));

		continuePanel = findViewById(ResourceHelper.getId("wy_ll_continue_panel"));
		downloadPanel = findViewById(ResourceHelper.getId("wy_ll_download_panel"));
		final Button continueButton = (Button) findViewById(ResourceHelper.getId("wy_btn_continue"));
		continueButton.setText(getText("ok"));
		continueButton.setOnClickListener(this);
		findViewById(ResourceHelper.getId("wy_btn_cancel")).setOnClickListener(this);

		if (savedInstanceState == null && !client.startPurchase(this, purchase)) {
			((TextView) findViewById(ResourceHelper.getId("wy_text"))).setText(getText("installMessage"));
			continuePanel.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getId("wy_btn_continue")) {
			continuePanel.setVisibility(View.GONE);
			downloadPanel.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					final FileManager fm = new FileManager(client);
					final boolean ok = fm.startDownload("MironixAndroid.apk");
					runOnUiThread(new Runnable() {
						public void run() {
							if (ok) {
								install(fm.getFileName());
							} else {
								ViewUtils.showMessage(MiroNix.this,
										ResourceHelper.getString("wy_toast_failed_to_start_mironix"), true);
							}
							finish();
						}
					});
				}
			}.start();
		} else {
			finish();
		}
	}

	private void install(String fileName) {
		final File apk = new File(Environment.getExternalStorageDirectory(), fileName);
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final IMironixResult result = MironixCommonData.buildActivityResult(requestCode, resultCode, data);
		if (result.getStatus() != MironixStatus.SUCCESS) {
			Toast.makeText(this, ResourceHelper.getStringId("wy_toast_mironix_payment_failed"),
					Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
