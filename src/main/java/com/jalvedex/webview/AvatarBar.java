/*
 * Shows a horizontally scrolling row of avatar item buttons and reports taps on them to a web view
 * through JavaScript. refreshWithCtx resets the bar and requests an item list from the context's
 * "items_url". connectionFinished parses that list, builds one button per item and queues each
 * item's image download, then fills in buttons as images arrive. A tap moves or toggles the
 * selection indicator, queues downloads for the item's "~"-separated link URIs and calls
 * avatarbartapped, and calls it again once every queued link download has ended. Request
 * bookkeeping lives in lists indexed by item position, and clearResources cancels all of it.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;

public final class AvatarBar extends RelativeLayout implements Connection.ConnectionListener, View.OnClickListener {
   /**
    * Items, buttons and image requests share one index per item; a null slot in imageRequests
    * means no image download is outstanding for that button.
    */
   private ArrayList<AvatarBar.AvatarItem> items = new ArrayList<AvatarBar.AvatarItem>();
   private ArrayList<ImageButton> itemButtons = new ArrayList<ImageButton>();
   private ArrayList<ImageRequest> imageRequests = new ArrayList<ImageRequest>();
   /**
    * Link downloads for the item at pendingIndex; when this list empties, the deferred
    * avatarbartapped call is made.
    */
   private ArrayList<ImageRequest> pendingRequests = new ArrayList<ImageRequest>();
   /**
    * Parsed item-list response; null again after clearResources.
    */
   private JsonObject contextJson;
   private CenterLayout itemsLayout;
   private ScrollView2 scrollView;
   private ImageView selectionIndicator;
   private ProgressBar loadingIndicator;
   private TextView emptyLabel;
   /**
    * -1 means no item is selected; it is set by taps, selectButton and refreshWithCtx.
    */
   private int selectedIndex;
   private String itemsUrl;
   /**
    * Base for resolving item image and link URIs; refreshWithCtx replaces it with the resolved
    * items URL, so item URIs resolve against the list's own address.
    */
   private URL baseUrl;
   /**
    * Index of the item whose link downloads are awaited, or -1 when none are.
    */
   private int pendingIndex;
   private PapayaWebView webView;
   /**
    * Outstanding item-list download; null when none was started, after a failure and after
    * clearResources.
    */
   private ImageRequest itemsRequest;
   /**
    * Value of the list's "flag" entry, -1 until a list is parsed; passed as the second
    * avatarbartapped argument.
    */
   private int flag;


   public AvatarBar(Context context) {
      super(context);
      this.setBackgroundColor(ViewUtils.color(8881537));
      this.setupViews(context);
   }

   /**
    * Cancels every queued link download. Each request's delegate is detached before it is removed
    * from the cache, so the bar stops being its listener, and pendingIndex returns to -1 so
    * connectionFinished makes no deferred tap call.
    */
   private void clearImageRequests() {
      WebCache webCache = SocialManager.getInstance().getWebCache();

      for(int i = 0; i < this.pendingRequests.size(); ++i) {
         ImageRequest request = this.pendingRequests.get(i);
         if(request != null) {
            request.setDelegate(null);
            webCache.removeRequest(request);
         }
      }

      this.pendingRequests.clear();
      this.pendingIndex = -1;
   }

   /**
    * Undoes everything a loaded list built: removes the item buttons, cancels image, link and list
    * downloads in the same way, drops the items and parsed response and scrolls back to the start.
    * The selection indicator is not in itemButtons, so it stays in the layout for the next list.
    */
   public final void clearResources() {
      WebCache webCache = SocialManager.getInstance().getWebCache();

      int i;
      ImageRequest request;
      for(i = 0; i < this.itemButtons.size(); ++i) {
         ViewUtils.removeFromSuperView(this.itemButtons.get(i));
      }

      this.itemButtons.clear();

      for(i = 0; i < this.imageRequests.size(); ++i) {
         request = this.imageRequests.get(i);
         if(request != null) {
            request.setDelegate(null);
            webCache.removeRequest(request);
         }
      }

      this.imageRequests.clear();
      this.clearImageRequests();
      this.items.clear();
      if(this.itemsRequest != null) {
         this.itemsRequest.setDelegate(null);
         webCache.removeRequest(this.itemsRequest);
         this.itemsRequest = null;
      }

      this.contextJson = null;
      this.scrollView.scrollTo(0, 0);
   }

   /**
    * Handles a failed download by which list holds the request. For the item list, the spinner is
    * hidden and the load-failure text is shown. For an item image, only its slot is cleared,
    * leaving the button's current picture and enabled state. A link download is treated as
    * finished.
    */
   @Override
   public final void connectionFailed(Connection connection, int code) {
      ImageRequest request = connection.getRequest();
      if(request == this.itemsRequest) {
         this.itemsRequest = null;
         this.loadingIndicator.setVisibility(8);
         this.emptyLabel.setText(ResourceUtils.string("avatarbar_items_load_fail"));
         this.emptyLabel.setVisibility(0);
      } else if(this.imageRequests.contains(request)) {
         int index = this.imageRequests.indexOf(request);
         this.imageRequests.set(index, null);
      } else if(this.pendingRequests.contains(request)) {
         // A failed link download ends the wait as a finished one does; its URI is left out.
         this.connectionFinished(connection);
      }

   }

   /**
    * Handles a finished download with the same three cases. The item list is parsed and turned
    * into buttons; an item image is decoded into its button, which is then enabled. Any other
    * request is taken as a link download, and once the last one for the tapped item is done, the
    * full avatarbartapped call is made.
    */
   @Override
   public final void connectionFinished(Connection connection) {
      ImageRequest request = connection.getRequest();
      if(request == this.itemsRequest) {
         this.loadingIndicator.setVisibility(8);
         // Response bytes are decoded as UTF-8 and parsed; an empty object yields no items and so
         // the empty text.
         this.contextJson = JsonUtil.parseJsonObject(Codec.decodeData(connection.getData(), "UTF-8"));
         if(this.contextJson.length() > 0) {
            JsonArray itemsArray = JsonUtil.getJsonArray(this.contextJson, "items");
            this.flag = JsonUtil.getJsonInt(this.contextJson, "flag");

            // items come as a flat array with 7 values per item
            for(int i = 0; i < itemsArray.length(); i += 7) {
               // Example: a 14-entry array yields two items, read from entries 0–6 and 7–13, each
               // in the order id, image URI, link URIs, state, x, y, flags.
               AvatarBar.AvatarItem item = new AvatarBar.AvatarItem();
               item.itemId = JsonUtil.getJsonInt(itemsArray, i);
               item.imageUri = JsonUtil.getJsonString(itemsArray, i + 1);
               item.linkUris = JsonUtil.getJsonString(itemsArray, i + 2);
               item.state = JsonUtil.getJsonInt(itemsArray, i + 3);
               item.x = JsonUtil.getJsonInt(itemsArray, i + 4);
               item.y = JsonUtil.getJsonInt(itemsArray, i + 5);
               item.flags = JsonUtil.getJsonInt(itemsArray, i + 6);
               this.items.add(item);
            }
         }

         // An empty list, whether the response had no items or was an empty object, shows the
         // "avatarbar_empty" text instead of buttons.
         if(this.items.isEmpty()) {
            this.emptyLabel.setText(ResourceUtils.string("avatarbar_empty"));
            this.emptyLabel.setVisibility(0);
         } else {
            WebCache webCache = SocialManager.getInstance().getWebCache();
            this.getContext().getResources();

            for(int i = 0; i < this.items.size(); ++i) {
               AvatarBar.AvatarItem item = this.items.get(i);
               ImageButton button = new ImageButton(this.getContext());
               button.setPadding(0, 0, 0, 0);
               button.setScaleType(ImageView.ScaleType.FIT_CENTER);
               ImageRequest imageRequest = new ImageRequest();
               imageRequest.setDelegate(this);
               // A cached image is shown at once and its button enabled. Otherwise the default
               // picture is shown and the button stays disabled, and so produces no clicks, until
               // its download arrives.
               CachedFile cachedFile = webCache.fdFromPapayaUri(item.imageUri, this.baseUrl, imageRequest);
               if(cachedFile != null) {
                  button.setImageDrawable(ViewUtils.drawableFromFD(cachedFile));
                  button.setEnabled(true);
               } else {
                  button.setImageDrawable(ResourceUtils.drawable(this.getContext(), "avatar_item_default"));
                  button.setEnabled(false);
               }

               // The lookup gives the request a URL when the image must be fetched; such a request
               // gets a cache file to save into and is queued below, while a null slot keeps the
               // lists aligned by index.
               if(imageRequest.getUrl() != null) {
                  imageRequest.setSaveFile(webCache.cachedFile(imageRequest.getUrl().toString(), false));
                  this.imageRequests.add(imageRequest);
               } else {
                  this.imageRequests.add(null);
               }

               // Buttons are 54 units square and spaced 58 apart starting at 3, e.g. the third
               // button (i = 2) sits at rp(119), leaving a 4-unit gap between neighbours.
               button.setLayoutParams(new CenterLayout.CenterLayoutParams(ViewUtils.rp(54), ViewUtils.rp(54), ViewUtils.rp(i * 58 + 3), ViewUtils.rp(3)));
               button.setOnClickListener(this);
               this.itemsLayout.addView(button);
               this.itemButtons.add(button);
            }

            // Image downloads are handed to the cache together only after every button and slot
            // exists, so each completion finds its button by index.
            webCache.insertRequests(this.imageRequests);
         }
      } else if(this.imageRequests.contains(request)) {
         // The slot index is the button index; clearing the slot marks the image as loaded, which
         // onClick requires before it acts on a tap.
         int index = this.imageRequests.indexOf(request);
         this.imageRequests.set(index, null);
         ImageButton button = this.itemButtons.get(index);
         ByteArrayInputStream stream = new ByteArrayInputStream(connection.getData());
         try {
            // The stream is closed even if decoding throws.
            button.setImageDrawable(Drawable.createFromStream(stream, "icon"));
         } finally {
            Codec.close(stream);
         }

         button.setEnabled(true);
      } else {
         // Requests in neither list also reach this branch; removing them changes nothing, and the
         // call is made only when pendingIndex is set and no link download remains.
         this.pendingRequests.remove(request);
         if(this.pendingIndex >= 0 && this.pendingRequests.isEmpty()) {
            WebCache webCache = SocialManager.getInstance().getWebCache();
            AvatarBar.AvatarItem item = this.items.get(this.pendingIndex);
            ArrayList contentUris = new ArrayList();
            // Links are resolved again without a request, so a link still absent from the cache,
            // for example after a failed download, is left out of the joined list.
            String[] linkUris = item.linkUris.split("~");

            for(int i = 0; i < linkUris.length; ++i) {
               String contentUri = webCache.contentUriFromPapayaUri(linkUris[i], this.baseUrl, (ImageRequest)null);
               if(contentUri != null) {
                  contentUris.add(contentUri);
               }
            }

            // The image falls back to a relative URI when it has no cached content URI.
            String imageContentUri = webCache.contentUriFromPapayaUri(item.imageUri, this.baseUrl, (ImageRequest)null);
            String imageUri;
            if(imageContentUri == null) {
               imageUri = webCache.relativeUriFromPapayaUri(item.imageUri);
            } else {
               imageUri = imageContentUri;
            }

            String[] uriArray = (String[])contentUris.toArray(new String[contentUris.size()]);
            String joinedUris = StringUtils.concatStrings("~", uriArray);
            if(this.webView != null) {
               // The first argument is 1 only while the item is still the selected one. Strings
               // are escaped because they are placed inside single-quoted JavaScript literals.
               this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '%s', '%s', %d, %d, %d, %d)", this.pendingIndex == this.selectedIndex ? 1 : 0, this.flag, item.itemId, escapeJsString(joinedUris), escapeJsString(imageUri), item.state, item.x, item.y, item.flags));
            }
         }
      }

   }

   /**
    * Escapes a value for a single-quoted JavaScript literal: backslashes, both quote kinds, CR, LF
    * and U+2028/U+2029, which JavaScript treats as line ends. Example: it's becomes it\'s. Null is
    * returned as null.
    */
   private static String escapeJsString(String value) {
      if(value == null) {
         return null;
      }

      StringBuilder sb = new StringBuilder(value.length() + 16);
      for(int i = 0; i < value.length(); ++i) {
         char c = value.charAt(i);
         switch(c) {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\u2028': sb.append("\\u2028"); break;
            case '\u2029': sb.append("\\u2029"); break;
            default: sb.append(c);
         }
      }

      return sb.toString();
   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   public final PapayaWebView getWebView() {
      return this.webView;
   }

   /**
    * Handles taps on item buttons; only a button whose image slot is empty is acted on. A tap on a
    * new button moves the indicator onto it and shows it, while a tap on the button it already
    * marks toggles it between visible and invisible. selectedIndex follows as the index or -1,
    * then earlier link downloads are cancelled and this item's links are resolved.
    */
   @Override
   public final void onClick(View view) {
      int index = this.itemButtons.indexOf(view);
      if(this.imageRequests.get(index) == null) {
         ImageButton button = (ImageButton)view;
         CenterLayout.CenterLayoutParams indicatorParams = (CenterLayout.CenterLayoutParams)this.selectionIndicator.getLayoutParams();
         CenterLayout.CenterLayoutParams buttonParams = (CenterLayout.CenterLayoutParams)button.getLayoutParams();
         // The indicator and button count as the same position when their centres are less than 1
         // unit apart.
         if(Math.abs(indicatorParams.centerX() - buttonParams.centerX()) < 1.0F) {
            if(this.selectionIndicator.getVisibility() == 0) {
               this.selectionIndicator.setVisibility(4);
            } else {
               this.selectionIndicator.setVisibility(0);
            }
         } else {
            indicatorParams.setCenter(buttonParams.getCenter());
            this.selectionIndicator.setVisibility(0);
            this.selectionIndicator.setLayoutParams(indicatorParams);
         }

         int visibility = this.selectionIndicator.getVisibility();
         int selection = -1;
         if(visibility == 0) {
            selection = index;
         }

         this.selectedIndex = selection;
         // Cancels any wait for a previously tapped item first, so its deferred call cannot fire
         // after this tap.
         this.clearImageRequests();
         WebCache webCache = SocialManager.getInstance().getWebCache();
         ArrayList contentUris = new ArrayList();
         AvatarBar.AvatarItem item = this.items.get(index);
         // An item without link URIs changes only the selection; no JavaScript call is made.
         if(item.linkUris != null) {
            String[] linkUris = item.linkUris.split("~");

            for(int i = 0; i < linkUris.length; ++i) {
               ImageRequest imageRequest = new ImageRequest();
               imageRequest.setDelegate(this);
               // A null result with a URL set on the request means the link must be downloaded, so
               // the request is kept as pending; a link with neither is dropped.
               String contentUri = webCache.contentUriFromPapayaUri(linkUris[i], this.baseUrl, imageRequest);
               if(contentUri != null) {
                  contentUris.add(contentUri);
               } else if(imageRequest.getUrl() != null) {
                  this.pendingRequests.add(imageRequest);
               }
            }

            String imageUri = webCache.contentUriFromPapayaUri(item.imageUri, this.baseUrl, (ImageRequest)null);
            if(imageUri == null) {
               imageUri = webCache.relativeUriFromPapayaUri(item.imageUri);
            }

            // When every link is already cached, the call carries the joined content URIs now.
            // Otherwise the downloads are queued and the call is made with an empty URI list, and
            // connectionFinished repeats it with the URIs once the last download ends.
            if(this.pendingRequests.isEmpty()) {
               String[] uriArray = (String[])contentUris.toArray(new String[contentUris.size()]);
               String joinedUris = StringUtils.concatStrings("~", uriArray);
               if(this.webView != null) {
                  this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '%s', '%s', %d, %d, %d, %d)", index == this.selectedIndex ? 1 : 0, this.flag, item.itemId, escapeJsString(joinedUris), escapeJsString(imageUri), item.state, item.x, item.y, item.flags));
               }
            } else {
               webCache.insertRequests(this.pendingRequests);
               this.pendingIndex = index;
               if(this.webView != null) {
                  this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '', '%s', %d, %d, %d, %d)", index == this.selectedIndex ? 1 : 0, this.flag, item.itemId, escapeJsString(imageUri), item.state, item.x, item.y, item.flags));
               }
            }
         }
      }

   }

   /**
    * Starts over for a new context: hides the indicator, spinner and label, clears the selection
    * and flag, drops all earlier requests and asks for the item list at "items_url" resolved
    * against url. With no "items_url", the empty text is shown; if the URL cannot be resolved,
    * neither the spinner nor the text appears.
    */
   public final void refreshWithCtx(JsonObject context, URL url) {
      this.baseUrl = url;
      this.selectionIndicator.setVisibility(8);
      this.loadingIndicator.setVisibility(8);
      this.emptyLabel.setVisibility(8);
      // The text is reset because an earlier failed load may have replaced it.
      this.emptyLabel.setText(ResourceUtils.string("avatarbar_empty"));
      this.selectedIndex = -1;
      this.flag = -1;
      this.clearResources();
      this.itemsUrl = JsonUtil.getJsonString(context, "items_url");
      if(this.itemsUrl != null) {
         WebCache webCache = SocialManager.getInstance().getWebCache();
         this.baseUrl = JsonUtil.createURL(this.itemsUrl, url);
         if(this.baseUrl != null) {
            this.itemsRequest = new ImageRequest(this.baseUrl, false);
            this.itemsRequest.setConnectionType(1);
            this.itemsRequest.setDelegate(this);
            webCache.insertRequest(this.itemsRequest);
            this.loadingIndicator.setVisibility(0);
         }
      } else {
         this.emptyLabel.setVisibility(0);
      }

   }

   /**
    * Scrolls the bar to the button's layout x, animated when smooth is true; index must be a valid
    * button index.
    */
   public final void scrollToItem(int index, boolean smooth) {
      CenterLayout.CenterLayoutParams params = (CenterLayout.CenterLayoutParams)this.itemButtons.get(index).getLayoutParams();
      if(!smooth) {
         this.scrollView.scrollTo(params.x, 0);
      } else {
         this.scrollView.smoothScrollTo(params.x, 0);
      }

   }

   /**
    * Sets the selection from code without calling JavaScript. Deselecting the selected index hides
    * the indicator, and selecting another index moves the indicator onto that button and scrolls
    * to it. Deselecting an unselected index or reselecting the selected one does nothing.
    */
   public final void selectButton(int index, boolean selected) {
      if(this.selectedIndex == index) {
         if(!selected) {
            this.selectedIndex = -1;
            this.selectionIndicator.setVisibility(8);
         }
      } else if(selected) {
         ImageButton button = this.itemButtons.get(index);
         CenterLayout.setCenter(this.selectionIndicator, CenterLayout.getCenter(button.getLayoutParams()));
         this.selectionIndicator.setVisibility(0);
         this.selectedIndex = index;
         this.scrollToItem(index, true);
      }

   }

   /**
    * Stores the index only; the indicator is not moved.
    */
   public final void setSelectedIndex(int selectedIndex) {
      this.selectedIndex = selectedIndex;
   }

   public final void setWebView(PapayaWebView webView) {
      this.webView = webView;
   }

   /**
    * Builds the fixed children: a full-size scroll view holding the item layout, plus a centred
    * 50-unit spinner and a full-size centred label, both hidden and drawn over it.
    */
   public final void setupViews(Context context) {
      this.scrollView = new ScrollView2(context);
      LayoutParams params = new LayoutParams(-1, -1);
      this.scrollView.setLayoutParams(params);
      this.scrollView.setHorizontalScrollBarEnabled(true);
      this.addView(this.scrollView);
      this.loadingIndicator = new ProgressBar(context);
      params = new LayoutParams(ViewUtils.rp(50), ViewUtils.rp(50));
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.loadingIndicator.setLayoutParams(params);
      this.loadingIndicator.setIndeterminate(true);
      this.addView(this.loadingIndicator);
      this.loadingIndicator.setVisibility(8);
      this.emptyLabel = new TextView(context);
      params = new LayoutParams(-1, -1);
      this.emptyLabel.setLayoutParams(params);
      this.emptyLabel.setGravity(Gravity.CENTER);
      this.emptyLabel.setText(ResourceUtils.string("avatarbar_empty"));
      // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 24 dp.
      this.emptyLabel.setTextSize(1, 24.0F);
      this.emptyLabel.setVisibility(8);
      this.addView(this.emptyLabel);
      this.itemsLayout = new CenterLayout(context);
      FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-2, -1);
      this.scrollView.addView(this.itemsLayout, frameParams);
      this.selectionIndicator = new ImageView(context);
      this.selectionIndicator.setImageDrawable(ResourceUtils.drawable(this.getContext(), "avatar_selected"));
      // The 60-unit indicator is 6 larger than a 54-unit button, so when centred on one it shows 3
      // units on each side; added first, it is drawn beneath buttons added later.
      this.selectionIndicator.setLayoutParams(new CenterLayout.CenterLayoutParams(ViewUtils.rp(60), ViewUtils.rp(60), 0, 0));
      this.itemsLayout.addView(this.selectionIndicator);
   }

   /**
    * One parsed entry of the item list. x, y, state and flags pass unchanged to avatarbartapped,
    * and linkUris holds "~"-separated URIs.
    */
   public static final class AvatarItem {
      int itemId;
      String imageUri;
      String linkUris;
      int state;
      int x;
      int y;
      int flags;
   }
}
