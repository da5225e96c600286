/*
 * Fills a given dialog with a list of options from a JSON config, each with text, an optional icon
 * and an optional check mark, and writes the chosen option back into the web view. During
 * construction, each option's icon is taken from the web cache if it is already stored. Otherwise
 * it is queued as an ImageRequest whose completion callback fills in the icon and redraws the
 * list. icons and pendingRequests run parallel to the options array, with one slot per option, so
 * a request's index is its option's row. A tap assigns the value and text to the configured
 * variables, calls the action, then dismisses the dialog and releases pending requests.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;

public final class WebSelectorDialog implements AdapterView.OnItemClickListener, Connection.ConnectionListener {

  private ListView listView;

  private BaseDialog dialog;
  private PapayaWebView webView;

  private JsonArray options;
  private JsonObject config;

  /**
   * A null slot means there is no outstanding request for that option: a separator, no icon, an
   * icon already cached, a request without a URL, or one that has finished or failed.
   */
  private ArrayList<ImageRequest> pendingRequests = new ArrayList<ImageRequest>();
  /**
   * A null slot means that row shows no icon, for now or for good.
   */
  private ArrayList<Drawable> icons = new ArrayList<Drawable>();
  
  private OptionAdapter adapter;

  private void clearResources() {
    WebCache webCache = SocialManager.getInstance().getWebCache();
    // Pending requests are withdrawn from the cache and their delegate is cleared, so a download
    // that finishes after dismissal no longer calls back into this object.
    for (ImageRequest req : pendingRequests) {
      if (req != null) {
        webCache.removeRequest(req);
        req.setDelegate(null);
      }
    }
    pendingRequests.clear();
    icons.clear();
  }
  
  public WebSelectorDialog(BaseDialog dialog, PapayaWebView webView, JsonObject config) {
    this.dialog = dialog;
    this.webView = webView;
    this.config = config;
    configure();
  }

  private void configure() {

    String title = JsonUtil.getJsonString(config, "title");
    if (title == null) {
      title = ResourceUtils.string("web_selector_title");
    }
    dialog.setTitle(title);

    // inflate list_dialog
    LayoutInflater inflater = (LayoutInflater)dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    listView = (ListView)ResourceUtils.layout(inflater, "list_dialog");

    options = JsonUtil.getJsonArray(config, "options");

    // set icon for each option among pendingRequests
    URL baseUrl = webView.getPapayaURL();
    if (options != null) {
      WebCache webCache = SocialManager.getInstance().getWebCache();
      for (int i=0; i<options.length(); i++) {
        
        // Both lists get a slot for every option, separators included, before the continue below,
        // which keeps their indexes aligned with options.
        icons.add(null);
        pendingRequests.add(null);
        
        JsonObject option = JsonUtil.getJsonObject(options, i);
        String type = JsonUtil.getJsonString(option, "type");
        if ("separator".equals(type)) {
          continue;
        }
        String iconUri = JsonUtil.getJsonString(option, "icon");
        if (iconUri != null) {
          ImageRequest request = new ImageRequest();
          request.setDelegate(this);
          // The icon URI is resolved against the web view's base URL. A non-null result is decoded
          // at once; otherwise the request is kept only if it was given a URL.
          CachedFile cachedFile = webCache.fdFromPapayaUri(iconUri, baseUrl, request);
          if (cachedFile != null) {
            Drawable drawable = ViewUtils.drawableFromFD(cachedFile);
            icons.set(i, drawable);
          } else if (request.getUrl() != null) {
            pendingRequests.set(i, request);
          }
        }
      }
      // The whole list, null slots included, is handed to the cache.
      webCache.insertRequests(pendingRequests);
    }

    adapter = new OptionAdapter(inflater);
    listView.setAdapter(adapter);
    listView.setBackgroundResource(android.R.color.background_light);
    listView.setOnItemClickListener(this);
    dialog.setView(listView);
  }
  
  @Override
  public final void connectionFailed(Connection connection, int errorCode) {
    ImageRequest request = connection.getRequest();
    // indexOf finds the row this request belongs to; -1 means its slot was already cleared, for
    // example by clearResources, so the result is ignored.
    int index = pendingRequests.indexOf(request);
    if (index != -1) {
      pendingRequests.set(index, null);
    }
  }
  
  @Override
  public final void connectionFinished(Connection connection) {
    ImageRequest request = connection.getRequest();
    int index = pendingRequests.indexOf(request);
    if (index != -1) {
      pendingRequests.set(index, null);
      // The downloaded bytes are decoded into a drawable and the list is redrawn so the row shows
      // it; the stream is closed even if decoding throws.
      ByteArrayInputStream inputStream = new ByteArrayInputStream(connection.getData());
      try {
        Drawable drawable = Drawable.createFromStream(inputStream, "icon");
        icons.set(index, drawable);
        adapter.notifyDataSetChanged();
      } finally {
        Codec.close(inputStream);
      }
    }
  }

  public final BaseDialog getDialog() {
    return dialog;
  }

  public final PapayaWebView getWebView() {
    return webView;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    JsonObject option = JsonUtil.getJsonObject(options, position);

    if (webView != null) {

      Object retValue = JsonUtil.getJsonValue(option, "value");
      String text = JsonUtil.getJsonString(option, "text");
      String icon = JsonUtil.getJsonString(option, "icon");

      String retValueName = JsonUtil.getJsonString(config, "valueid");
      String retTextName = JsonUtil.getJsonString(config, "textid");
      String action = JsonUtil.getJsonString(config, "action");

      // String values are passed through JsonUtil.escapeJS and wrapped in single quotes; other
      // values are written as they are. Example: valueid "sel" with value 3 runs sel=3.
      if (retValueName != null) {
        if (retValue != null) {
          if (retValue instanceof String) {
            webView.callJS(StringUtils.format("%s='%s'", retValueName, JsonUtil.escapeJS((String)retValue)));
          } else {
            webView.callJS(StringUtils.format("%s=%s", retValueName, retValue));
          }
        }
      }

      if (retTextName != null) {
        if (text != null) {
          webView.callJS(StringUtils.format("%s='%s'", retTextName, JsonUtil.escapeJS(text)));
        } else {
          // fall back to icon path
          webView.callJS(StringUtils.format("%s='%s'", retTextName, JsonUtil.escapeJS(icon)));
        }
      }

      // The action is called only when the option has a value; an option without one runs no
      // action.
      if (action != null) {
        if (retValue != null) {
          if (retValue instanceof String) {
            webView.callJS(StringUtils.format("%s('%s')", action, JsonUtil.escapeJS((String)retValue)));
          } else {
            webView.callJS(StringUtils.format("%s(%s)", action, retValue));
          }
        }
      }

    }

    // Dismissal and cleanup happen on every tap, even when no web view is attached.
    dialog.dismiss();
    clearResources();
  }

  public final void setWebView(PapayaWebView webView) {
    this.webView = webView;
  }


  /**
   * Option adapter for web selector dialog
   */
  final class OptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    OptionAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }

    @Override
    public final int getCount() {
      return options == null ? 0 : options.length(); 
    }

    @Override
    public final Object getItem(int position) {
      return position;
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

      OptionViewHolder viewHolder;
      if (convertView == null) {
        convertView = ResourceUtils.layout(inflater, "list_item_3_part_inverse");
        viewHolder = new OptionViewHolder();
        viewHolder.headerIcon = (ImageView)convertView.findViewById(ResourceUtils.id("list_item_3_header"));
        viewHolder.contentText = (TextView)convertView.findViewById(ResourceUtils.id("list_item_3_content"));
        viewHolder.accessoryIcon = (ImageView)convertView.findViewById(ResourceUtils.id("list_item_3_accessory"));
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (OptionViewHolder)convertView.getTag();
      }

      JsonObject option = JsonUtil.getJsonObject(options, position);
      viewHolder.contentText.setText(JsonUtil.getJsonString(option, "text"));

      // icons has a slot for every option, so position is always in range.
      Drawable icon = icons.get(position);
      if (icon != null) {
        viewHolder.headerIcon.setImageDrawable(icon);
        viewHolder.headerIcon.setVisibility(View.VISIBLE);
        viewHolder.headerIcon.setBackgroundColor(Color.TRANSPARENT);
      } else {
        viewHolder.headerIcon.setVisibility(View.GONE);
      }
      // selected is read as text and converted, and a missing value falls back to -1; only a value
      // of 1 shows the check mark.
      int selectedFlag = StringUtils.intValue(JsonUtil.getJsonString(option, "selected"), -1);
      if (selectedFlag == 1) {
        viewHolder.accessoryIcon.setVisibility(View.VISIBLE);
        viewHolder.accessoryIcon.setImageDrawable(ResourceUtils.drawable(inflater.getContext(), "ic_check_mark_light"));
        viewHolder.accessoryIcon.setBackgroundColor(Color.TRANSPARENT);
      } else {
        // INVISIBLE rather than GONE keeps the accessory's space in the row layout.
        viewHolder.accessoryIcon.setVisibility(View.INVISIBLE);
      }
      return convertView;
    }

  }

  static final class OptionViewHolder {
    ImageView headerIcon;
    TextView contentText;
    ImageView accessoryIcon;
  }
}
