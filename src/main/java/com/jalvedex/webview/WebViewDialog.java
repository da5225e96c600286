/*
 * A dialog that hosts a LoadingViewController inside an inflated webdialog layout, with a single
 * close button. The constructor wires the controller to the dialog, gives it the activity when the
 * context is one, adds the button and then opens the initial URL. dismiss detaches and disposes of
 * the controller before closing, and afterwards asks the WebViewPool to free its web views.
 */
package com.jalvedex.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public final class WebViewDialog extends BaseDialog implements DialogInterface.OnClickListener {
  private LoadingViewController controller;
  
  public WebViewDialog(Context context) {
    super(context);
    RelativeLayout content = (RelativeLayout) ResourceUtils.layout(context, "webdialog");
    setView(content);
    controller = onPrepareViewController(content);
    controller.setDialog(this);
    
    // Check if the dialog is shown in an activity
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      controller.setActivityContext(activity);
    }
    
    onPrepareButtons();
    // Called last, once the dialog, activity and button are in place on the controller.
    controller.openInitUrlIfPossible();
  }
  
  @Override
  public final void dismiss() {
    if (controller != null) {
      ViewUtils.removeFromSuperView(controller.getMainView());
      controller.dispose();
    }
    // Clearing the field makes a second dismiss skip detaching and disposal.
    controller = null;
    super.dismiss();
    WebViewPool.getInstance().freeWebViews();
  }
  
  public final LoadingViewController getController() {
    return controller;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // nothing to do here
  }
  
  protected final void onPrepareButtons() {
    setButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.string("close"), this);
  }
  
  protected final LoadingViewController onPrepareViewController(RelativeLayout layoutView) {
    // The controller is created with a null second argument and wrap-content as its third.
    return new LoadingViewController(layoutView, null, RelativeLayout.LayoutParams.WRAP_CONTENT);
  }
}
