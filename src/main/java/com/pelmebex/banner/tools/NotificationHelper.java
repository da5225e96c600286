/*
 * Posts a single reusable Notification and, when given an image URL, puts a fetched bitmap into an
 * ImageView of its standard content layout. Each call to show rebuilds the text, flags and tap
 * intent, then either starts one image fetch through ImageLoader or reuses the bitmap already
 * fetched. The bitmap and the loading flag live on the singleton, so once the first fetch begins,
 * every later call shares that one image whatever URL it passes.
 */
package com.pelmebex.banner.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class NotificationHelper {
	
	private Context context;
	
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	
	private static NotificationHelper instance;
	private Bitmap cachedBitmap;
	private boolean imageLoading = false;
	
	private NotificationHelper(Context context) {
		this.context = context;
		
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	public final static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		
		return instance;
	}
	
	public final void show(final int notificationId, final String url, String contentTitle, String contentText, Intent intent, int rate) {
		if (notification == null) {
			notification = new Notification();
		}
		
		notification.icon = android.R.drawable.ic_menu_share;
		notification.tickerText = "正在为您下载";
		
		// Flags are replaced, not combined. Below 100 the notification is insistent, and at 100 or
		// more it clears when tapped.
		if (rate < 100) {
			notification.flags = Notification.FLAG_INSISTENT;
		} else {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		
		PendingIntent pIntent = PendingIntent.getActivity(
				this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(context, contentTitle, contentText, pIntent);
		
		try {
			if (url != null && url.length() > 0 && notification != null) {
				// Inflating the layout id that setLatestEventInfo put into contentView gives a
				// view tree whose ImageView id addresses the matching view in the remote layout.
				View view = View.inflate(context, notification.contentView.getLayoutId(), null);
				final ImageView imageView = findImageView(view);
				
				if (cachedBitmap == null && !imageLoading) {
					imageLoading = true;
					ImageLoader.getInstance().loadDrawable(context, url,
							new ImageLoader.DrawableCallback() {
						@Override
						public final void onLoaded(Drawable drawable) {
							if (drawable != null) {
								cachedBitmap = ((BitmapDrawable) drawable).getBitmap();
								notification.contentView.setImageViewBitmap(imageView.getId(), cachedBitmap);
							}
						}
					});
				} else if (cachedBitmap != null) {
					notification.contentView.setImageViewBitmap(imageView.getId(), cachedBitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		notificationManager.notify(notificationId, notification);
	}
	
	public final void cancel(int notificationId) {
		notificationManager.cancel(notificationId);
	}
	
	/**
	 * Walks children from last to first, depth first, so it returns the last ImageView in layout
	 * order, or null when there is none.
	 */
	private ImageView findImageView(View v) {
		if (v instanceof ViewGroup) {
			ImageView img = null;
			
			for (int i = ((ViewGroup) v).getChildCount(); i > 0; i--) {
				img = findImageView(((ViewGroup) v).getChildAt(i - 1));
				if (img != null) {
					return img;
				}
			}
			
			return null;
		}
		
		if (v instanceof ImageView) {
			return (ImageView) v;
		}
		
		return null;
	}
	
}
