package com.jalvedex.webview;

import android.view.Gravity;

/**
 * Shows a message that arrives for a chat that is not open. The SDK's chat screens register in
 * pendingNotifications while they are in front; only then is the notice shown, as a popup that
 * leads to the chat list.
 */
public final class UnreadNotifier {
	public static final ConsumerRegistry pendingNotifications = new ConsumerRegistry();

	private UnreadNotifier() {
	}

	public static void indicateUnread(final String imageUrl, final CharSequence text) {
		if (text == null || pendingNotifications.size() == 0)
			return;
		ViewUtils.post(new Runnable() {
			@Override
			public final void run() {
				MessagePopup.showMessage(imageUrl, text.toString(), "chat://", 3000, Gravity.TOP, 100);
			}
		});
	}
}
