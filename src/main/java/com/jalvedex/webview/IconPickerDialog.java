/*
 * Shows a grid of icons listed in a JSON config and reports the tapped one to a web page through a
 * JavaScript call. The constructor reads a width, a height and an icons array. Each icon is loaded
 * from the web cache when a cached file exists; otherwise an ImageRequest is queued, and its
 * completion fills the icon in later. icons and pendingRequests are parallel lists with one slot
 * per URI. A slot holds a drawable, or a pending request with a null drawable, or neither after a
 * failure. dismiss cancels outstanding requests and empties both lists.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class IconPickerDialog extends BaseDialog implements View.OnClickListener, Connection.ConnectionListener {
    /**
     * Each slot is drawn as a spinner while its request is pending, or else as a clickable
     * ImageButton; a recycled view is reused only when it is already of the needed type.
     */
    final class IconAdapter extends BaseAdapter {
        private IconPickerDialog owner;
        private Context context;

        public IconAdapter(Context ctx) {
            owner = IconPickerDialog.this;
            this.context = ctx;
        }

        public final int getCount() {
            return owner.icons.size();
        }

        public final Object getItem(int position) {
            return position;
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            Drawable icon = owner.icons.get(position);
            // After a failed request both the drawable and the request are null, so the slot falls
            // to the button branch and shows an empty button instead of spinning forever.
            if ((icon == null) && (owner.pendingRequests.get(position) != null)) {
                if ((convertView == null) || !(convertView instanceof ProgressBar)) {
                    ProgressBar pb = new ProgressBar(context);
                    convertView = pb;
                    pb.setLayoutParams(new GridView.LayoutParams(owner.iconWidth, owner.iconHeight));
                }
            } else {
                if ((convertView == null) || !(convertView instanceof ImageButton)) {
                    ImageButton ib = new ImageButton(context);
                    convertView = ib;
                    ib.setLayoutParams(new GridView.LayoutParams(owner.iconWidth, owner.iconHeight));
                    ib.setAdjustViewBounds(false);
                    ib.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ib.setOnClickListener(owner);
                }
                // onClick reads this tag back as the icon index, so the tag is set on every bind,
                // not only at creation, because recycled buttons move between positions.
                convertView.setTag(position);
                if (icon != null) {
                    ((ImageButton) convertView).setImageDrawable(icon);
                }
            }
            return convertView;
        }
    }

    private JsonObject config;
    private GridView grid;
    private IconAdapter adapter;
    private ArrayList<ImageRequest> pendingRequests = new ArrayList<ImageRequest>();
    private ArrayList<Drawable> icons = new ArrayList<Drawable>();
    private int iconWidth, iconHeight;
    private PapayaWebView webView;

    public IconPickerDialog(Context ctx, PapayaWebView wv, String jsonText) {
        super(ctx);
        webView = wv;
        config = JsonUtil.parseJsonObject(jsonText);
        if (config != null) {
            // Defaults are 120 wide by 60 high when the config omits them; if the config failed to
            // parse, both stay 0 and the grid has no items.
            iconWidth = JsonUtil.getJsonInt(config, "width", 120);
            iconHeight = JsonUtil.getJsonInt(config, "height", 60);
            JsonArray iconArray = JsonUtil.getJsonArray(config, "icons");
            WebCache webCache = SocialManager.getInstance().getWebCache();
            if (iconArray != null)
                for (int i = 0, iSize = iconArray.length(); i < iSize; ++i) {
                    String uri = JsonUtil.getJsonString(iconArray, i);
                    ImageRequest request = new ImageRequest();
                    request.setDelegate(this);
                    CachedFile fd = webCache.fdFromPapayaUri(uri, webView.getPapayaURL(), request);
                    // A non-null file means the icon is decoded from disk at once; otherwise the
                    // request is appended to the cache queue and the slot waits for
                    // connectionFinished.
                    if (fd != null) {
                        InputStream input = fd.openInput();
                        icons.add(Drawable.createFromStream(input, "icon"));
                        Codec.close(input);
                        // The null entry keeps pendingRequests aligned, index for index, with
                        // icons.
                        pendingRequests.add(null);
                    } else {
                        icons.add(null);
                        pendingRequests.add(request);
                        webCache.appendRequest(request);
                    }
                }
        }
        grid = (GridView) ResourceUtils.layout(getContext(), "picdlgview");
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(iconWidth);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new IconAdapter(ctx);
        grid.setAdapter(adapter);
        setView(grid);
        setButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.string("close"), (DialogInterface.OnClickListener) null);
    }

    public final void connectionFailed(Connection connection, int status) {
        // The failed request's slot is found with indexOf; a request that is no longer listed, as
        // after dismiss, is ignored, and clearing it makes the slot render as an empty button.
        int index = pendingRequests.indexOf(connection.getRequest());
        if (index != -1) {
            pendingRequests.set(index, null);
            adapter.notifyDataSetChanged();
        }
    }

    public final void connectionFinished(Connection connection) {
        // Clearing the request before storing the decoded drawable turns that slot's spinner into
        // a button on the next redraw.
        int index = pendingRequests.indexOf(connection.getRequest());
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

    public final void dismiss() {
        WebCache webCache = SocialManager.getInstance().getWebCache();
        // Each outstanding request is removed from the cache queue and loses its delegate, so
        // later cache callbacks no longer reach this dialog.
        for (ImageRequest request : pendingRequests) {
            if (request != null) {
                webCache.removeRequest(request);
                request.setDelegate(null);
            }
        }
        pendingRequests.clear();
        icons.clear();
        super.dismiss();
    }

    public final void onClick(View v) {
        // Without an action in the config, a tap only closes the dialog.
        String action = JsonUtil.getJsonString(config, "action");
        if (action != null) {
            JsonArray iconArray = JsonUtil.getJsonArray(config, "icons");
            int index = (Integer) v.getTag();
            String url = JsonUtil.getJsonString(iconArray, index);
            // The icon URI is mapped to a local content URI when the cache has one, falling back
            // to the raw URI; for example, tapping index 2 with action pick calls pick(2, '<uri>')
            // on the page.
            String uri = SocialManager.getInstance().getWebCache().contentUriFromPapayaUri(url, webView.getPapayaURL(), null);
            if (uri == null) uri = url;
            webView.callJS(StringUtils.format("%s(%d, '%s')", action, index, JsonUtil.escapeJS(uri)));
        }
        dismiss();
    }
}
