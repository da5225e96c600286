package com.jalvedex.webview;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The chat screen's one-line input; the keyboard's action key sends (IME_ACTION_SEND).
 */
public final class ChatInputEditText extends EditText {

	public ChatInputEditText(Context context) {
		super(context);
		setImeOptions(EditorInfo.IME_ACTION_SEND);
	}
}
