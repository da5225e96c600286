/*
 * An image view that loads its picture from a URL. setImageUrl shows the default drawable and
 * cancels the pending request. It then uses a cached bitmap at once, or queues an ImageRequest
 * with the view as delegate. Only the completion of the current request is applied, through a
 * fade-in that a counter can limit, and a gray filter and rounded corners can be switched on.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.net.URL;

public class NetworkImageView extends ImageView implements Connection.ConnectionListener {
	/**
	 * Each color row takes the same weighted sum of red, green and blue while alpha passes
	 * through, so every pixel becomes a shade of gray.
	 */
	private static ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(new float[] { 0.3F, 0.59F, 0.11F,
			0.0F, 0.0F, 0.3F, 0.59F, 0.11F, 0.0F, 0.0F, 0.3F, 0.59F, 0.11F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
	private String imageUrl;
	private Drawable defaultDrawable;
	private boolean roundedCorner = false;
	/**
	 * The request in flight for imageUrl, or null; compared by identity to ignore stale
	 * completions.
	 */
	private ImageRequest request;
	/**
	 * Fades left: 0 means never fade, a positive count is used up one per bitmap, and a negative
	 * value fades every time.
	 */
	private int maxAnimationCount = 1;

	public NetworkImageView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// defaultDrawable is still null here, so the view starts empty until setDefaultDrawable is
		// called.
		setImageDrawable(this.defaultDrawable);
	}

	@Override
	public void connectionFailed(Connection connection, int failCode) {
		this.request = null;
	}

	@Override
	public void connectionFinished(Connection connection) {
		try {
			// A completion for an older request that arrives after the URL changed is dropped.
			if (connection.getRequest() == this.request) {
				this.request = null;
				setBitmapWithAnimation(connection.getBitmap(this.roundedCorner));
			}
		} catch (Exception localException) {
		}
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public int getMaxAnimationCount() {
		return this.maxAnimationCount;
	}

	public boolean isRoundedCorner() {
		return this.roundedCorner;
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// Clears the finished fade so it is not replayed.
		setAnimation(null);
	}

	protected void setBitmapWithAnimation(Bitmap bitmap) {
		setImageBitmap(bitmap);
		if (this.maxAnimationCount != 0) {
			AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
			anim.setDuration(667L);
			startAnimation(anim);
			// With the default of 1, the first bitmap fades in and later ones appear at once.
			if (this.maxAnimationCount > 0)
				this.maxAnimationCount -= 1;
		}
	}

	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
		// Only fills an empty view, so an already loaded bitmap is not replaced.
		if (getDrawable() == null)
			setImageDrawable(defaultDrawable);
	}

	public void setGrayScaled(boolean val) {
		if (val)
			setColorFilter(grayFilter);
		else
			setColorFilter(null);
	}

	public void setImageUrl(String url) {
		try {
			// Passing the same non-null URL again keeps the current image and request.
			if ((this.imageUrl != null) && (this.imageUrl.equals(url))) {
				return;
			}
			this.imageUrl = url;
			setImageDrawable(this.defaultDrawable);
			// Cancelling the old request keeps its bitmap from landing after the switch.
			if (this.request != null) {
				this.request.cancel();
				this.request = null;
			}
			// A null or empty URL leaves only the default drawable shown.
			if ((url != null) && (url.length() > 0)) {
				URL u = JsonUtil.createURL(url);
				// The rounded-corner flag is passed to the cache lookup as well as to getBitmap on
				// completion.
				Bitmap cachedBitmap = Connection.getCachedBitmap(u, this.roundedCorner);
				if (cachedBitmap != null) {
					setBitmapWithAnimation(cachedBitmap);
				} else {
					this.request = new ImageRequest(u, true);
					this.request.setRequireSid(false);
					this.request.setDelegate(this);
					SocialManager.getInstance().getWebCache().appendRequest(this.request);
				}
			}
		} catch (Exception localException) {
		}
	}

	public void setMaxAnimationCount(int maxAnimationCount) {
		this.maxAnimationCount = maxAnimationCount;
	}

	public void setRoundedCorner(boolean roundedCorner) {
		// Affects only loads started after this call, so it must be set before setImageUrl.
		this.roundedCorner = roundedCorner;
	}
}
