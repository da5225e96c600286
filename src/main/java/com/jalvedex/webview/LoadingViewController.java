package com.jalvedex.webview;

import android.widget.RelativeLayout;
import android.widget.TextView;

public final class LoadingViewController extends WebController {
   private BaseDialog dialog2;
   private WebController parentController;

   public LoadingViewController(RelativeLayout layout, String name, int flags) {
      super(layout, name, flags);
   }

   @Override
   public final void configWebView(PapayaWebView webView) {
      // Color 0 is fully transparent, so whatever lies behind the view shows through.
      webView.setBackgroundColor(0);
      super.configWebView(webView);
   }

   public final BaseDialog getDialog() {
      return this.dialog2;
   }

   public final WebController getParentController() {
      return this.parentController;
   }

   @Override
   protected final void hideLoadingInUIThread() {
      try {
         // 4 is View.INVISIBLE, which hides the view but keeps its layout space.
         this.loadingView.setVisibility(4);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void setDialog(BaseDialog dialog) {
      this.dialog2 = dialog;
   }

   public final void setParentController(WebController controller) {
      this.parentController = controller;
   }

   @Override
   protected final void setupViews() {
      super.setupViews();
      this.contentView.setBackgroundColor(0);
      // Requires the loading view's layout params to be RelativeLayout params.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)StringUtils.cast(this.loadingView.getLayoutParams());
      // -2 is WRAP_CONTENT, and the 75 dp minimum keeps the view from collapsing around short
      // text.
      params.height = -2;
      this.loadingView.setLayoutParams(params);
      this.loadingView.setMinimumHeight(ViewUtils.rp(75));
   }

   @Override
   protected final void showLoadingInUIThread(String text, boolean flag) {
      try {
         LoadingOverlay view = this.loadingView;
         String message = text;
         // Null text falls back to the localized "loading.loading" string.
         if(text == null) {
            message = LocalStrings.getString("loading.loading");
         }

         view.setText(message);
         // 0 is View.VISIBLE.
         this.loadingView.setVisibility(0);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
