/*
 * Single-line text-entry dialog driven by a JSON config. configureWithJson sets the initial text,
 * the positive button label and the title. The positive button passes the typed text to a page
 * callback through the web view, so setWebView must be called before that button is pressed.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public final class InputDialog extends BaseDialog implements DialogInterface.OnClickListener {
    private JsonObject config;
    private EditText input;
    private PapayaWebView webView;

    public InputDialog(Context ctx) {
        super(ctx);
        View view = ResourceUtils.layout(ctx, "multilayout");
        setView(view);
        input = (EditText) view.findViewById(ResourceUtils.id("multitext"));
        this.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.string("base_cancel"), this);
    }

    public final void configureWithJson(JsonObject config) {
        this.config = config;
        String initValue = JsonUtil.getJsonString(config, "initValue");
        if (initValue != null) {
            input.setText(initValue);
        }
        // The label falls back to the localized "done" string twice: once as the lookup default
        // and again if the result is still null.
        String action = JsonUtil.getJsonString(config, "actionbtn", ResourceUtils.string("done"));
        this.setButton(DialogInterface.BUTTON_POSITIVE, (action != null) ? action : ResourceUtils.string("done"), this);
        String title = JsonUtil.getJsonString(config, "title");
        if (title != null) {
            setTitle(title);
        }
    }

    public final PapayaWebView getWebView() {
        return webView;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Calls callback('id','text'), where only the typed text is escaped; any other
                // button, including Cancel, sends nothing to the page.
                webView.callJS(StringUtils.format("%s('%s','%s')", JsonUtil.getJsonString(config, "callback"), JsonUtil.getJsonString(config, "id"), JsonUtil.escapeJS(input.getText().toString())));
                return;
            default:
                return;
        }
    }

    public final void setWebView(PapayaWebView webView) {
        this.webView = webView;
    }
}
