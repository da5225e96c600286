/*
 * List dialog whose options come from a JSON config and whose taps are sent back to a web page as
 * JavaScript calls. refreshWithCtx reads the title and options and fills icons and pendingRequests
 * with one slot per option. Header icons are taken from the web cache when cached, and otherwise
 * ImageRequests are queued for them. Connection callbacks store each downloaded icon in its slot.
 * dispose cancels queued requests and empties both lists; refreshWithCtx calls it first, so a new
 * config never mixes with the old one's slots. setWebView must come before refreshWithCtx, which
 * reads the page URL from the web view.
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

public final class SelectorDialog extends BaseDialog implements AdapterView.OnItemClickListener, Disposable, Disposable2, Connection.ConnectionListener {
    /**
     * Holds the three child views of a row so that a recycled row does not repeat findViewById.
     */
    static final class ListItemHolder {
        ImageView headerIcon;
        TextView contentText;
        ImageView accessoryIcon;
    }

    final class SelectorAdapter extends BaseAdapter {
        private SelectorDialog owner;
        private LayoutInflater inflater;

        SelectorAdapter(LayoutInflater inflater) {
            owner = SelectorDialog.this;
            this.inflater = inflater;
        }

        public final int getCount() {
            return (options == null) ? 0 : options.length();
        }

        public final Object getItem(int position) {
            return position;
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * Every branch sets visibility explicitly because a recycled row keeps the icons and
         * visibility of whatever option it showed before.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            ListItemHolder holder;
            if (convertView == null) {
                convertView = ResourceUtils.layout(inflater, "list_item_3_part_inverse");
                holder = new ListItemHolder();
                holder.headerIcon = (ImageView) convertView.findViewById(ResourceUtils.id("list_item_3_header"));
                holder.contentText = (TextView) convertView.findViewById(ResourceUtils.id("list_item_3_content"));
                holder.accessoryIcon = (ImageView) convertView.findViewById(ResourceUtils.id("list_item_3_accessory"));
                convertView.setTag(holder);
            } else holder = (ListItemHolder) convertView.getTag();
            JsonObject option = JsonUtil.getJsonObject(options, position);
            holder.contentText.setText(JsonUtil.getJsonString(option, "text"));
            Drawable headerDrawable = icons.get(position);
            if (headerDrawable != null) {
                holder.headerIcon.setImageDrawable(headerDrawable);
                holder.headerIcon.setVisibility(View.VISIBLE);
                holder.headerIcon.setBackgroundColor(Color.TRANSPARENT);
            } else holder.headerIcon.setVisibility(View.INVISIBLE);
            // Only a "selected" value that parses to 1 shows the check mark; a missing or
            // unparsable value defaults to -1 and hides it.
            if (StringUtils.intValue(JsonUtil.getJsonString(option, "selected"), -1) == 1) {
                holder.accessoryIcon.setVisibility(View.VISIBLE);
                holder.accessoryIcon.setImageDrawable(ResourceUtils.drawable(owner.getContext(), "ic_check_mark_light"));
                holder.accessoryIcon.setBackgroundColor(Color.TRANSPARENT);
            } else holder.accessoryIcon.setVisibility(View.INVISIBLE);
            return convertView;
        }
    }

    private String viewId;
    private ListView listView;
    private SelectorAdapter adapter;
    private PapayaWebView webView;
    private JsonObject config;
    private ArrayList<ImageRequest> pendingRequests = new ArrayList<ImageRequest>();
    private ArrayList<Drawable> icons = new ArrayList<Drawable>();
    private JsonArray options;

    public SelectorDialog(Context ctx) {
        super(ctx);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) ResourceUtils.layout(getContext(), "list_dialog");
        adapter = new SelectorAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setBackgroundResource(android.R.color.background_light);
        listView.setOnItemClickListener(this);
        setView(listView);
    }

    public final void connectionFailed(final Connection connection, int status) {
        // A failure only clears the slot's request, so its icon stays null and the row shows no
        // header icon.
        ViewUtils.post(new Runnable() {
            public final void run() {
                ImageRequest request = connection.getRequest();
                int index = pendingRequests.indexOf(request);
                if (index != -1) {
                    pendingRequests.set(index, null);
                }
            }
        });
    }

    /**
     * The downloaded bytes are decoded into the option's slot and the list is redrawn; a request
     * that is no longer listed, as after dispose, is ignored.
     */
    public final void connectionFinished(final Connection connection) {
        ViewUtils.post(new Runnable() {
            public final void run() {
                ImageRequest request = connection.getRequest();
                int index = pendingRequests.indexOf(request);
                if (index != -1) {
                    pendingRequests.set(index, null);
                    ByteArrayInputStream is = new ByteArrayInputStream(connection.getData());
                    try {
                        icons.set(index, Drawable.createFromStream(is, "icon"));
                        adapter.notifyDataSetChanged();
                    } finally {
                        Codec.close(is);
                    }
                }
            }
        });
    }

    public final void dispose() {
        WebCache webCache = SocialManager.getInstance().getWebCache();
        // Removing each queued request and dropping its delegate keeps late results from the cache
        // from reaching this dialog.
        for (ImageRequest request : pendingRequests) {
            if (request != null) {
                webCache.removeRequest(request);
                request.setDelegate(null);
            }
        }
        pendingRequests.clear();
        icons.clear();
    }

    public final String getViewId() {
        return viewId;
    }

    public final PapayaWebView getWebView() {
        return webView;
    }

    /**
     * Taps are ignored when no web view is set. With an action, the page's function gets the
     * option's value, or its position when the option has no value. Without an action,
     * onSelectorDialogTapped gets the view id, the position and the value if there is one. Numbers
     * are written bare and other values as escaped, quoted strings. For example, value 5 at
     * position 2 with action pick calls pick(5), while value "red" without an action calls
     * onSelectorDialogTapped('id', 2, 'red').
     */
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonObject selectedOption = JsonUtil.getJsonObject(options, position);
        if (webView != null) {
            String action = JsonUtil.getJsonString(config, "action");
            if (!StringUtils.isEmpty(action)) {
                Object value = JsonUtil.getJsonValue(selectedOption, "value");
                if (value == null)
                    webView.callJSFunc("%s(%d)", action, position);
                else if (value instanceof Number)
                    webView.callJSFunc("%s(%s)", action, value);
                else webView.callJSFunc("%s('%s')", action, JsonUtil.escapeJS(value.toString()));
            } else {
                Object value = JsonUtil.getJsonValue(selectedOption, "value");
                if (value == null)
                    webView.callJSFunc("onSelectorDialogTapped('%s', %d)", viewId, position);
                else if (value instanceof Number)
                    webView.callJSFunc("onSelectorDialogTapped('%s', %d, %s)", viewId, position, value);
                else webView.callJSFunc("onSelectorDialogTapped('%s', %d, '%s')", viewId, position, JsonUtil.escapeJS(value.toString()));
            }
        }
    }

    public final void refreshWithCtx(JsonObject theConfig) {
        config = theConfig;
        String title = JsonUtil.getJsonString(config, "title");
        setTitle(title != null ? title : ResourceUtils.string("web_selector_title"));
        dispose();
        options = JsonUtil.getJsonArray(config, "options");
        URL papayaURL = webView.getPapayaURL();
        if (options != null) {
            WebCache webCache = SocialManager.getInstance().getWebCache();
            // Both lists grow by one null slot per option before any skip, so a separator or an
            // option without an icon keeps later indices aligned.
            for (int i = 0; i < options.length(); ++i) {
                icons.add(null);
                pendingRequests.add(null);
                JsonObject option = JsonUtil.getJsonObject(options, i);
                if ("separator".equals(JsonUtil.getJsonString(option, "type")))
                    continue;
                String headerPhotoUrl = JsonUtil.getJsonString(option, "icon");
                if (headerPhotoUrl != null) {
                    ImageRequest request = new ImageRequest();
                    request.setDelegate(this);
                    CachedFile fd = webCache.fdFromPapayaUri(headerPhotoUrl, papayaURL, request);
                    if (fd != null) {
                        Drawable drawable = ViewUtils.drawableFromFD(fd);
                        icons.set(i, drawable);
                    } else if (request.getUrl() != null) {
                        pendingRequests.set(i, request);
                    }
                }
            }
            // The whole slot list, null entries included, is handed to the cache in one call.
            webCache.insertRequests(pendingRequests);
        }
        adapter.notifyDataSetChanged();
    }

    public final void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public final void setWebView(PapayaWebView webView) {
        this.webView = webView;
    }
}
