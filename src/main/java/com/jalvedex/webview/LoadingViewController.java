/*
 * A WebController variant that shows its page over a transparent background and uses a loading
 * overlay that wraps its text, with a 75 dp minimum height, and is shown or hidden in place. It
 * also holds a host dialog and a parent controller, which callers set and read back.
 */
package com.jalvedex.webview;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class LoadingViewController extends WebController {
   private BaseDialog hostDialog;
   private WebController parentController;

   public LoadingViewController(RelativeLayout layout, String name, int flags) {
      super(layout, name, flags);
   }

   @Override
   public final void configWebView(PapayaWebView webView) {
      // Color 0 is fully transparent ARGB. It is set before the superclass configures the rest of
      // the web view.
      webView.setBackgroundColor(0);
      super.configWebView(webView);
   }

   public final BaseDialog getDialog() {
      return this.hostDialog;
   }

   public final WebController getParentController() {
      return this.parentController;
   }

   @Override
   protected final void hideLoadingInUIThread() {
      try {
         // INVISIBLE hides the view but keeps its layout space.
         this.loadingView.setVisibility(View.INVISIBLE);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void setDialog(BaseDialog dialog) {
      this.hostDialog = dialog;
   }

   public final void setParentController(WebController controller) {
      this.parentController = controller;
   }

   @Override
   protected final void setupViews() {
      super.setupViews();
      this.contentView.setBackgroundColor(0);
      // The overlay's existing layout params are changed in place and then set again so the layout
      // picks up the new height.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)StringUtils.cast(this.loadingView.getLayoutParams());
      // The 75 dp minimum keeps the view from collapsing around short text.
      params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
      this.loadingView.setLayoutParams(params);
      this.loadingView.setMinimumHeight(ViewUtils.rp(75));
   }

   @Override
   protected final void showLoadingInUIThread(String text, boolean flag) {
      try {
         LoadingOverlay view = this.loadingView;
         String message = text;
         // A null text falls back to the localized "loading.loading" string. Any other value,
         // including an empty one, is shown as given.
         if(text == null) {
            message = LocalStrings.getString("loading.loading");
         }

         view.setText(message);
         this.loadingView.setVisibility(View.VISIBLE);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
