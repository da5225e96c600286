/*
 * An alert dialog configured from JSON that reports button taps back to the web view as
 * JavaScript. refreshWithCtx sets the title, message and icon and places up to three buttons in
 * the negative, neutral and positive slots. onClick maps the slot back to index 0, 1 or 2 and runs
 * the button's action, else the dialog's action, else onAlertViewButtonTapped with the view id and
 * index. Setting an icon also sets a default title (note, warning or help) when no explicit title
 * is present, and show adds a single OK button if no config was given.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public final class WebAlertDialog extends BaseDialog implements DialogInterface.OnClickListener, Disposable2 {
  private PapayaWebView webView;
  private String viewId;
  private String title;

  private JsonObject config;
  
  public final String getViewId() {
    return viewId;
  }
  
  public WebAlertDialog(Context context) {
    super(context);
  }

  public final PapayaWebView getWebView() {
    return webView;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (webView != null) {
      JsonArray buttons = JsonUtil.getJsonArray(config, "buttons");
      
      int btnIdx;
      // Slots map back to positions in the buttons array: negative is 0, neutral is 1, and
      // positive or any other value is 2.
      if (which == DialogInterface.BUTTON_NEGATIVE) {
        btnIdx = 0;
      } else if (which == DialogInterface.BUTTON_NEUTRAL) {
        btnIdx = 1;
      } else {
        btnIdx = 2;
      }
      
      String action = null;
      
      if (buttons != null) {
        
        JsonObject buttonJS = JsonUtil.getJsonObject(buttons, btnIdx);
        action = JsonUtil.getJsonString(buttonJS, "action");
        
        if (StringUtils.isEmpty(action)) {
          // missing action at button level
          action = JsonUtil.getJsonString(config, "action");
          
          if (StringUtils.isEmpty(action)) {
            // missing action at alertDialog level
            action = "onAlertViewButtonTapped";
          }
          
          // line below is for non-pydefined javascript alert view callback
          webView.noWarnCallJS(action, StringUtils.format("%s('%s', %d)", action, (viewId == null ? "" : viewId), btnIdx));
        } else {
          // always callback to javascript if action is provided
          webView.callJS(action);
        }
      } else {
        // a default ok button
        action = JsonUtil.getJsonString(config, "action");
        
        if (StringUtils.isEmpty(action)) {
          // missing action at alertDialog level
          action = "onAlertViewButtonTapped";
        }
        
        // line below is for non-pydefined javascript alert view callback
        webView.noWarnCallJS(action, StringUtils.format("%s('%s', %d)", action, (viewId == null ? "" : viewId), btnIdx));
      }
    }
  }

  @Override
  public final void refreshWithCtx(JsonObject context) {
    
    this.config = context;
    // This goes through this class's setTitle, so the title field records it; a non-empty title
    // here keeps setIcon below from replacing it with a default.
    setTitle(JsonUtil.getJsonString(context, "title"));
    
    String jsonText = JsonUtil.getJsonString(config, "text");
    if (jsonText != null) {
      setMessage(jsonText);
    }
    
    // Icon codes 0, 1 and 2 select the check, warning and help images; defaultIcon is used when
    // the config has no icon.
    setIcon(JsonUtil.getJsonInt(config, "icon", defaultIcon));

    JsonArray buttons = JsonUtil.getJsonArray(config, "buttons");
    if (buttons == null || buttons.length() <= 0) {
      // A default ok button
      setButton(DialogInterface.BUTTON_NEGATIVE, LocalStrings.getString("button.ok"), this);
    } else {
      // At most 3 buttons are allowed
      for (int i = 0; i < Math.min(buttons.length(), 3); i++) {
        
        JsonObject buttonJS = JsonUtil.getJsonObject(buttons, i);
        String text = JsonUtil.getJsonString(buttonJS, "text");
        // A button with no text is labeled "Unknown" rather than left blank.
        if (StringUtils.isEmpty(text)) {
          text = "Unknown";
        }
        
        if (i == 0) {
          setButton(DialogInterface.BUTTON_NEGATIVE, text, this);
        } else if (i == 1) {
          setButton(DialogInterface.BUTTON_NEUTRAL, text, this);
        } else if (i == 2) {
          setButton(DialogInterface.BUTTON_POSITIVE, text, this);
        }
        
      }
    }
    
  }

  // defaults to no icon (-1)
  private int defaultIcon = -1;
  
  /**
   * Stores the code as the default for later refreshes. Only when no explicit title is set does it
   * set the matching localized title, and it does so through super, so the title field stays empty
   * and a later explicit title still wins.
   */
  public final void setDefaultTitle(int icon) {
    this.defaultIcon = icon;
    if (StringUtils.isEmpty(title)) {
      switch (icon) {
      case 0:
        ResourceUtils.drawable(getContext(), "alert_icon_check");
        super.setTitle(ResourceUtils.string("note"));
        break;
      case 1:
        ResourceUtils.drawable(getContext(), "alert_icon_warning");
        super.setTitle(ResourceUtils.string("warning"));
        break;
      case 2:
        ResourceUtils.drawable(getContext(), "alert_icon_help");
        super.setTitle(ResourceUtils.string("help"));
        break;
      default:
        // no title
        super.setTitle(null);
        break;
      }
    }
  }
  
  // sets the icon and, unless a title was set, a matching default title
  @Override
  public final void setIcon(int icon) {
    // The title is decided first so that it matches the icon code applied below.
    setDefaultTitle(icon);
    
    Drawable iconDrawable = null;
    switch (icon) {
    case 0:
      iconDrawable = ResourceUtils.drawable(getContext(), "alert_icon_check");
      break;
    case 1:
      iconDrawable = ResourceUtils.drawable(getContext(), "alert_icon_warning");
      break;
    case 2:
      iconDrawable = ResourceUtils.drawable(getContext(), "alert_icon_help");
      break;
    default:
      // no icon
      break;
    }
    // For any code other than 0, 1 or 2, a null drawable is passed, which leaves the dialog with
    // no icon.
    super.setIcon(iconDrawable);
  }
  
  public final void setText(String text) {
    this.setMessage(text);
  }
  
  public final void setTitle(String title) {
    // Recording the title blocks setDefaultTitle from overwriting it later.
    this.title = title;
    super.setTitle(title);
  }
  
  public final void setViewId(String viewId) {
    this.viewId = viewId;
  }
  
  public final void setWebView(PapayaWebView webView) {
    this.webView = webView;
  }
  
  @Override
  public final void show() {

    // Without a config, refreshWithCtx never ran, so no button has been set yet.
    if (config == null) {
      // a default ok button
      setButton(DialogInterface.BUTTON_NEGATIVE, LocalStrings.getString("button.ok"), this);
    }
    
    super.show();
  }
}
