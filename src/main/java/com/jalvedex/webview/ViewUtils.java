/*
 * Static helpers for Android UI work: attaching, showing and hiding views and dialogs; decoding,
 * scaling, rounding and compressing bitmaps; building slide animations; dp-to-pixel layout params;
 * and toasts. prepareHandler must run first, on the thread to be treated as main. It creates the
 * HandlerThreadRunner behind post, postDelayed, postCallable, callInHandlerThread and
 * runInHandlerThread, and it records the thread and context that isMainThread and the context-less
 * toast rely on. Until then, or after destroyHandler, the posting helpers do nothing or return
 * their fallback. The two bitmapFromFD overloads share one decode options object, guarded by the
 * class lock.
 */
package com.jalvedex.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Holds only static state; the private constructor blocks instances.
 */
public final class ViewUtils {
	/**
	 * Set by prepareHandler and cleared by destroyHandler; every posting helper checks it for null
	 * before delegating.
	 */
	private static HandlerThreadRunner handler;
	/**
	 * Weak so the recorded thread can still be collected; once the reference is cleared,
	 * isMainThread answers false.
	 */
	private static WeakReference<Thread> mainThread;
	/**
	 * Context passed to prepareHandler, used by toast when the caller gives no context.
	 */
	private static WeakReference<Context> appContext;
	
	/**
	 * Created lazily by the first bitmapFromFD call and reused by later calls, including its 16 KB
	 * temp buffer; it is only touched inside the synchronized overloads.
	 */
	private static BitmapFactory.Options decodeOptions;
	
	private ViewUtils() {
	}
	
	public static void addView(ViewGroup parent, View view) {
		addView(parent, view, false);
	}
	
	/**
	 * Attaches view only when it has no parent. With force, a view under a different parent is
	 * detached and moved. A view already under this parent, or any parented view without force, is
	 * left alone. Failures from addView are logged rather than thrown.
	 */
	public static void addView(ViewGroup parent, View view, boolean force) {
		if (parent == null || view == null) {
			return;
		}
		try {
			if (view.getParent() == null) {
				parent.addView(view);
			} else if (force && view.getParent() != parent) {
				removeFromSuperView(view);
				parent.addView(view);
			}
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to addView, parent %s, view %s, force %b, layoutParams %s", parent, view,
					force, view.getLayoutParams());
		}
	}
	
	/**
	 * Builds and shows a BaseDialog at once; the builder is not kept, so the caller gets no handle
	 * to dismiss it.
	 */
	public static void alert(Context context, String title, String message, int iconid) {
		BaseDialog.Builder builder = new BaseDialog.Builder(context);
		builder.setTitle(title).setMessage(message).setIcon(iconid).create().show();
	}
	
	/**
	 * Throws when called off the thread recorded by prepareHandler, and also whenever
	 * prepareHandler has never run.
	 */
	public static void assertMainThread() {
		if (!isMainThread()) {
			throw new RuntimeException("UI thread assertion failed!");
		}
	}
	
	/**
	 * Synchronized because the shared decodeOptions and its temp buffer cannot serve two decodes
	 * at once. Any failure opening or decoding yields null, and the stream is closed either way.
	 */
	public static synchronized Bitmap bitmapFromFD(CachedFile file) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			if (decodeOptions == null) {
				decodeOptions = new BitmapFactory.Options();
				decodeOptions.inTempStorage = new byte[16 * 1024];
			}
			inputStream = file.openInput();
			bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
		} catch (Exception e) {
		} finally {
			Codec.close(inputStream);
		}
		return bitmap;
	}
	
	/**
	 * Works like the one-argument form but sets the preferred config only for this decode; the
	 * finally block restores the previous value so later calls through the shared options are not
	 * affected.
	 */
	public static synchronized Bitmap bitmapFromFD(CachedFile file, Config preferredConfig) {
		Bitmap bitmap = null;
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inTempStorage = new byte[16 * 1024];
		}
		Config originalConfig = decodeOptions.inPreferredConfig;
		InputStream inputStream = null;
		try {
			decodeOptions.inPreferredConfig = preferredConfig;
			inputStream = file.openInput();
			bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
		} catch (Exception e) {
		} finally {
			Codec.close(inputStream);
			decodeOptions.inPreferredConfig = originalConfig;
		}
		return bitmap;
	}
	
	/**
	 * Delegates to the handler runner; before prepareHandler or after destroyHandler, the callable
	 * is not run and defaultValue is returned.
	 */
	public static <T> T callInHandlerThread(Callable<T> callable, T defaultValue) {
		if (handler != null) {
			return handler.callInHandlerThread(callable, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * Builds an opaque color from a 0xRRGGBB value by passing its red, green and blue positions to
	 * Color.rgb.
	 */
	public static int color(int hex) {
		return Color.rgb(hex >> 16, hex >> 8, hex & 0x0FF);
	}
	
	/**
	 * Returns the encoded bytes of bitmap in format at quality, or null when bitmap is null or
	 * encoding throws.
	 */
	public static byte[] compressBitmap(Bitmap bitmap, CompressFormat format, int quality) {
		byte[] compressedData = null;
		if (bitmap != null) {
			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream();
				bitmap.compress(format, quality, bos);
				compressedData = bos.toByteArray();
			} catch (Exception e) {
				Codec.Logger.e(e, "Failed to compressBitmap, %s, %d", format, quality);
			} finally {
				Codec.close(bos);
			}
		}
		return compressedData;
	}
	
	/**
	 * Clips bitmap to a rounded rectangle with corner radius pixels. An opaque white round rect is
	 * drawn into a transparent ARGB_8888 canvas, then SRC_IN keeps source pixels only where that
	 * mask lies, so the corners stay transparent. The input bitmap is not recycled.
	 */
	public static Bitmap createRoundedBitmap(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		
		canvas.drawARGB(0, 0, 0, 0);
		
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		paint.setColor(0xFFFFFFFF);
		
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	/**
	 * Decodes the image subsampled by an integer factor so that it roughly fits width x height.
	 */
	public static Bitmap createScaledBitmap(ContentResolver contentResolver,
			Uri uri, int width, int height, boolean fixOrientation) {
		// Makes two passes over the uri: a bounds-only decode reads the size, then the stream is
		// reopened for the real subsampled decode, since the first pass consumed it. A missing
		// size or a failure in the first pass returns null.
		InputStream is = null;
		double outputWidth = 0, outputHeight = 0;
		try {
			is = contentResolver.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			outputWidth = options.outWidth;
			outputHeight = options.outHeight;
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to createScaledBitmap, get outWidth/Height %s, %d, %d", uri, width, height);
		} finally {
			Codec.close(is);
		}
		if (outputWidth == 0 || outputHeight == 0) {
			return null;
		}
		
		// When fixOrientation is set and the image and target differ in landscape versus portrait
		// (the product of the two differences is negative), the image sides are swapped so the
		// factor compares like with like. For example, a 3000x4000 image for an 800x600 target is
		// treated as 4000x3000.
		if (fixOrientation && (outputWidth - outputHeight) * (width - height) < 0) {
			double t = outputWidth;
			outputWidth = outputHeight;
			outputHeight = t;
		}
		// the larger of the width factor and the height factor
		int scale = 1;
		// For example, 4000x3000 into 800x600 gives ceil(5.0)=5 for width and ceil(5.0)=5 for
		// height, so scale is 5. A 1000x300 image into 800x600 gives ceil(1.25)=2 and no height
		// factor, so scale is 2. Images already inside the bounds keep scale 1.
		if (outputWidth > width) {
			scale = (int) Math.ceil(outputWidth / width);
		}
		if (outputHeight > height) {
			scale = Math.max(scale, (int) Math.ceil(outputHeight / height));
		}
		
		try {
			is = contentResolver.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decode errors here are logged and fall through to the final null return.
			options.inSampleSize = scale;
			return BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to createScaledBitmap, %s, %d, %d", uri, width, height);
		} finally {
			Codec.close(is);
		}
		return null;
	}
	
	public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		return createScaledBitmap(bitmap, maxWidth, maxHeight, false);
	}
	
	/**
	 * Scales down, preserving aspect ratio, so both sides fit maxWidth x maxHeight. A bitmap
	 * already within bounds is returned as the same object and is not recycled, even when recycle
	 * is true.
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycle) {
		if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
			// no scaling needed
			return bitmap;
		}
		
		int dstWidth = bitmap.getWidth();
		int dstHeight = bitmap.getHeight();
		// Width is fitted first, then height is refit if still too tall. For example, 1000x500
		// into 400x400 gives 400x200, while 500x1000 gives 400x800 after the width step and then
		// 200x400. Truncation to int can lose a pixel.
		if (bitmap.getWidth() > maxWidth) {
			dstWidth = maxWidth;
			dstHeight = (int) (bitmap.getHeight() * (dstWidth + 0.0) / bitmap.getWidth());
		}
		if (dstHeight > maxHeight) {
			dstWidth = (int) (dstWidth * (maxHeight + 0.0) / dstHeight);
			dstHeight = maxHeight;
		}
		
		// Filtering is on for smoother downscaling; the source is recycled only after the scaled
		// copy exists.
		Bitmap output = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		if (recycle) {
			bitmap.recycle();
		}
		return output;
	}
	
	/**
	 * Byte-array counterpart of the uri form: the same two-pass decode, fed by a fresh
	 * ByteArrayInputStream each pass. It returns null when the bounds pass finds no size or the
	 * final decode fails.
	 */
	public static Bitmap createScaledBitmap(byte[] data, int width, int height, boolean fixOrientation) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		
		double outputWidth = 0, outputHeight = 0;
		try {
			inputStream = new ByteArrayInputStream(data);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			outputWidth = options.outWidth;
			outputHeight = options.outHeight;
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to createScaledBitmap, get outWidth/Height %d, %d", width, height);
		} finally {
			Codec.close(inputStream);
		}
		if (outputWidth == 0 || outputHeight == 0) {
			return null;
		}
		
		if (fixOrientation && (outputWidth - outputHeight) * (width - height) < 0) {
			double t = outputWidth;
			outputWidth = outputHeight;
			outputHeight = t;
		}
		// the larger of the width factor and the height factor
		int scale = 1;
		if (outputWidth > width) {
			scale = (int) Math.ceil(outputWidth / width);
		}
		if (outputHeight > height) {
			scale = Math.max(scale, (int) Math.ceil(outputHeight / height));
		}
		
		try {
			inputStream = new ByteArrayInputStream(data);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to createScaledBitmap, %d, %d", width, height);
		} finally {
			Codec.close(inputStream);
		}
		return bitmap;
	}
	
	/**
	 * Logs view's visibility and focus flags after prefix; a null view logs nothing.
	 */
	public static void debugFocus(String prefix, View view) {
		if (view != null) {
			Codec.Logger.e("%s %s, visibility %d, focusableInTouchMode %b, focused %b", prefix, view,
					view.getVisibility(), view.isFocusableInTouchMode(), view.isFocused());
		}
	}
	
	/**
	 * Drops only the runner; mainThread and appContext stay as prepareHandler left them, so
	 * isMainThread and the context-less toast keep working.
	 */
	public static void destroyHandler() {
		handler = null;
	}
	
	/**
	 * A null file, an open failure or a decode failure all return null; the stream is closed in
	 * every case.
	 */
	public static Drawable drawableFromFD(CachedFile file) {
		Drawable drawable = null;
		if (file != null) {
			InputStream inputStream = null;
			try {
				inputStream = file.openInput();
				drawable = Drawable.createFromStream(inputStream, "");
			} catch (Exception e) {
			} finally {
				Codec.close(inputStream);
			}
		}
		return drawable;
	}
	
	/**
	 * Requests a collection, runs pending finalizers, then requests another, so objects freed by
	 * those finalizers can be reclaimed in the second pass.
	 */
	public static void forceClearBitmap() {
		System.gc();
		System.runFinalization();
		System.gc();
	}
	
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
	
	/**
	 * Uses the same masking technique as createRoundedBitmap with a fixed 12 pixel corner radius;
	 * under SRC_IN only the mask's coverage shapes the result, so the fill's hue does not reach
	 * the output.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(-12434878);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	/**
	 * Only ViewPanel and Dialog respond; other objects, plain Views included, are ignored. A
	 * Dialog is hidden, not dismissed.
	 */
	public static void hide(Object potentiallyView, boolean animated) {
		if (potentiallyView != null) {
			if (potentiallyView instanceof ViewPanel) {
				((ViewPanel) potentiallyView).hide(animated);
			} else if (potentiallyView instanceof Dialog) {
				((Dialog) potentiallyView).hide();
			}
		}
	}
	
	/**
	 * True only when prepareHandler recorded the current thread and that weak reference has not
	 * been cleared.
	 */
	public static boolean isMainThread() {
		try {
			if (mainThread != null && mainThread.get() == Thread.currentThread()) {
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
	
	/**
	 * Combines a fade-in with a slide from one full own width or height outside toward the final
	 * position; LEFT, for example, starts at -100% x. Gravity is matched exactly, so combined
	 * values like LEFT|TOP, or any other gravity, give the fade alone.
	 */
	public static AnimationSet makeSlideAnimation(int gravity) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
		animationSet.addAnimation(alphaIn);
		TranslateAnimation slide = null;
		switch (gravity) {
		case Gravity.LEFT:
			slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			break;
		case Gravity.RIGHT:
			slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			break;
		case Gravity.TOP:
			slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			break;
		case Gravity.BOTTOM:
			slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			break;
		}
		if (slide != null) {
			animationSet.addAnimation(slide);
		}
		// AnimationSet(true) shares this interpolator with both children; no duration is set here,
		// so the caller supplies it.
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		return animationSet;
	}
	
	public static void openExternal(Context context, String uri) {
		openExternal(context, uri, false);
	}
	
	/**
	 * Empty uri strings are ignored. A uri starting with the matched prefix has that prefix
	 * swapped for the alternate host's prefix before ACTION_VIEW is launched. If parsing or
	 * launching throws, a toast appears only when showToast is true.
	 */
	public static void openExternal(Context context, String uriString, boolean showToast) {
		if (StringUtils.isEmpty(uriString)) {
			return;
		}
		try {
			if ("China".equals("China") && uriString.startsWith("http://app.example/a/mr")) {
				uriString = "http://cn.app.example/a/mr" + uriString.substring("http://app.example/a/mr".length());
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
			context.startActivity(intent);
		} catch (Exception e) {
			if (showToast) {
				toast(context, "Failed to open uri", false);
			}
		}
	}
	
	/**
	 * Silently drops run when no handler has been prepared.
	 */
	public static void post(Runnable run) {
		if (handler != null) {
			handler.post(run);
		}
	}
	
	/**
	 * Returns null rather than a Future when no handler exists, so callers must check before
	 * waiting on it.
	 */
	public static <T> Future<T> postCallable(Callable<T> callable) {
		if (handler != null) {
			return handler.postCallable(callable);
		} else {
			return null;
		}
	}
	
	/**
	 * timeout is passed straight to the runner; nothing is scheduled without a handler.
	 */
	public static void postDelayed(Runnable run, long timeout) {
		if (handler != null) {
			handler.postDelayed(run, timeout);
		}
	}
	
	/**
	 * A leading space is prepended as the placeholder the ImageSpan covers (range 0 to 1), so the
	 * drawable, sized width x height, appears before the text. The caller's drawable bounds are
	 * changed in place. A null drawable returns the text unchanged, possibly null, while null text
	 * yields just the image.
	 */
	public static CharSequence prefixWithDrawable(Drawable drawable, String text, int width, int height) {
		if (drawable == null) {
			Codec.Logger.w("drawable is null?");
			return text;
		}
		if (text == null) {
			text = "";
		}
		String prefixedText = " " + text;
		
		SpannableString spanString = new SpannableString(prefixedText);
		drawable.setBounds(0, 0, width, height);
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * Must run on the thread to be treated as main, since it records Thread.currentThread();
	 * calling it again replaces the runner and both references.
	 */
	public static void prepareHandler(Context context) {
		handler = new HandlerThreadRunner();
		mainThread = new WeakReference<Thread>(Thread.currentThread());
		appContext = new WeakReference<Context>(context);
	}
	
	/**
	 * All four values pass through rp, so they are in dp. AbsoluteLayout.LayoutParams takes width
	 * and height first, then x and y.
	 */
	public static AbsoluteLayout.LayoutParams rawAbsoluteLayoutParams(Context context, int x, int y, int width,
			int height) {
		return new AbsoluteLayout.LayoutParams(rp(context, width), rp(context, height), rp(context, x),
				rp(context, y));
	}
	
	/**
	 * Same dp conversion and argument order as rawAbsoluteLayoutParams, but produces
	 * CenterLayoutParams for CenterLayout parents.
	 */
	public static CenterLayout.CenterLayoutParams rawPPYAbsoluteLayoutParams(Context context, int x, int y, int width,
			int height) {
		return new CenterLayout.CenterLayoutParams(rp(context, width), rp(context, height), rp(context, x),
				rp(context, y));
	}
	
	/**
	 * A null bitmap is skipped, and a failing recycle is logged instead of thrown.
	 */
	public static void recycle(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				bitmap.recycle();
			} catch (Exception e) {
				Codec.Logger.e("Failed to recycle bitmap: " + e);
			}
		}
	}
	
	/**
	 * Detaches a View from a ViewGroup parent. A Dialog is hidden instead, and anything else is
	 * ignored.
	 */
	public static void removeFromSuperView(Object potentiallyView) {
		if (potentiallyView != null) {
			if (potentiallyView instanceof View) {
				View view = (View) potentiallyView;
				ViewParent superView = view.getParent();
				if (superView != null && superView instanceof ViewGroup) {
					((ViewGroup) superView).removeView(view);
				}
			} else if (potentiallyView instanceof Dialog) {
				((Dialog) potentiallyView).hide();
			}
		}
	}
	
	/**
	 * Uses the application context from SocialManager; if that context is null, the dp value comes
	 * back unscaled.
	 */
	public static int rp(int dp) {
		return rp(SocialManager.getInstance().getApplicationContext(), dp);
	}
	
	/**
	 * Converts dp to pixels with rounding: density 1.5 and dp 5 give 7.5 + 0.5 = 8. Zero or
	 * negative dp, and a null context, return dp unchanged, so negative offsets are never scaled.
	 */
	public static int rp(Context context, int dp) {
		if (context != null && dp > 0) {
			return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
		} else {
			return dp;
		}
	}
	
	/**
	 * Does nothing when no handler has been prepared.
	 */
	public static void runInHandlerThread(Runnable runnable) {
		if (handler != null) {
			handler.runInHandlerThread(runnable);
		}
	}
	
	/**
	 * Only Views are framed. With no parent or an AbsoluteLayout parent, AbsoluteLayout params are
	 * set, and a CenterLayout parent gets CenterLayoutParams. Any other parent type leaves the
	 * layout params untouched.
	 */
	public static void setViewFrame(Object potentiallyView, int x, int y, int width, int height) {
		if (potentiallyView == null || !(potentiallyView instanceof View)) {
			return;
		}
		View view = (View) potentiallyView;
		if (view.getParent() == null || view.getParent() instanceof AbsoluteLayout) {
			view.setLayoutParams(rawAbsoluteLayoutParams(view.getContext(), x, y, width, height));
		} else if (view.getParent() instanceof CenterLayout) {
			view.setLayoutParams(rawPPYAbsoluteLayoutParams(view.getContext(), x, y, width, height));
		}
	}
	
	/**
	 * Objects that are not Views are ignored.
	 */
	public static void setVisibility(Object potentiallyView, int visibility) {
		if (potentiallyView != null && potentiallyView instanceof View) {
			View view = (View) potentiallyView;
			view.setVisibility(visibility);
		}
	}
	
	/**
	 * ViewPanel and Dialog are tested before the plain View case, so they use their own show. A
	 * plain View is attached without force, so a View that already has a parent stays where it is.
	 */
	public static void showInView(Object potentiallyView, ViewGroup parent, boolean animated) {
		if (potentiallyView != null) {
			if (potentiallyView instanceof ViewPanel) {
				((ViewPanel) potentiallyView).showInView(parent, animated);
			} else if (potentiallyView instanceof Dialog) {
				((Dialog) potentiallyView).show();
			} else if (potentiallyView instanceof View) {
				addView(parent, (View) potentiallyView, false);
			}
		}
	}
	
	/**
	 * Counts menu tips shown in this process; once it is above zero, showMenuTip returns at once,
	 * so the tip appears at most once per process.
	 */
	private static int menuTipCount = 0;
	
	/**
	 * Falls back to the SocialManager application context when none is given. The tip shows only
	 * when the welcome_page setting is above zero and, for an Activity, only if its intent does
	 * not carry menu_tip set to false. An exception before the toast shows is swallowed and leaves
	 * the count unchanged, so a later call may try again.
	 */
	public static void showMenuTip(Context originalContext) {
		if (menuTipCount > 0) {
			return;
		}
		try {
			Context context = originalContext;
			if (context == null) {
				context = SocialManager.getInstance().getApplicationContext();
			}
			if (context != null) {
				int welcomeShown = SettingsProvider.getInstance().settingDB().kvInt("welcome_page", 0);
				if (welcomeShown > 0
						&& (!(context instanceof Activity) || ((Activity) context).getIntent().getBooleanExtra(
								"menu_tip", true))) {
					ImageView imageView = new ImageView(context);
					ImageTextRow imageTextRow = new ImageTextRow(context, imageView);
					imageTextRow.getImageView().setImageDrawable(ResourceUtils.drawable("toast_image"));
					TextView textView = imageTextRow.getTextView();
					textView.setText(LocalStrings.getString("tip.press.menu"));
					imageTextRow.getAccessoryView().setVisibility(View.GONE);
					Toast toast = new Toast(context);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(imageTextRow);
					toast.show();
					
					menuTipCount++;
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Maps bottom, left, right and top to Gravity constants; null or any other string, including a
	 * different case, returns defValue.
	 */
	public static int toGravity(String pos, int defValue) {
		int gravity = defValue;
		if ("bottom".equals(pos)) {
			gravity = Gravity.BOTTOM;
		} else if ("left".equals(pos)) {
			gravity = Gravity.LEFT;
		} else if ("right".equals(pos)) {
			gravity = Gravity.RIGHT;
		} else if ("top".equals(pos)) {
			gravity = Gravity.TOP;
		}
		return gravity;
	}
	
	/**
	 * A null context falls back to the context kept by prepareHandler; with neither available,
	 * nothing is shown.
	 */
	public static void toast(Context context, CharSequence text, boolean shortMessage) {
		if (context == null && appContext != null) {
			context = appContext.get();
		}
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, shortMessage ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Shows view itself as the toast body, using the view's own context; a null view does nothing.
	 */
	public static void toast(View view, boolean shortMessage) {
		if (view == null) {
			return;
		}
		Toast toast = new Toast(view.getContext());
		toast.setView(view);
		toast.setDuration(shortMessage ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Relies on the context recorded by prepareHandler; before that call, no toast appears.
	 */
	public static void toast(CharSequence text, boolean shortMessage) {
		toast(null, text, shortMessage);
	}
}
