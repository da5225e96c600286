package com.jalvedex.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK's screens. onCreate lays out myLayout() first, so a subclass can look its views
 * up by name right after super.onCreate, and the screen is known to ActivityManager while it
 * lives.
 */
public abstract class BaseActivity extends Activity {

	public View findViewById(String name) {
		return findViewById(ResourceUtils.id(name));
	}

	protected abstract View myLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.putActivity(getClass(), this);
		View layout = myLayout();
		if (layout != null) {
			setContentView(layout);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityManager.removeActivity(getClass());
		super.onDestroy();
	}

	public void setPapayaTitle(String title) {
		if (!StringUtils.isEmpty(title)) {
			setTitle(title);
		}
	}

	public String title() {
		CharSequence title = getTitle();
		return title == null ? null : title.toString();
	}
}
