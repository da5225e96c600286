/*
 * Builds the UI's images, drawables, view trees and view ids in code instead of from Android
 * resource files. drawable picks one of three routes by name: gradient or color shapes made
 * inline, nine-patch PNGs, or plain PNGs; the last two are read from /assets/drawables on the
 * class path through bitmap and kept in a static bitmap cache. layout assembles a fixed set of
 * named view hierarchies and tags their parts with ids from myId, which hands out increasing
 * integers and remembers them by name. Because id only reads that table, a name must be created by
 * layout or by myId with create set before id returns a nonzero value.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResourceUtils {
	/**
	 * Names drawn in code; drawable checks this list first, so these names never reach asset
	 * loading.
	 */
	private static final List<String> customDrawableNames = Arrays.asList(new String[] { "friendtop", "line",
			"title", "title2", "grouptop", "circle", "bubble_self", "bubble_friend" });
	/**
	 * Names loaded as .9.png assets with their padding, by both bitmap and drawable.
	 */
	private static final List<String> ninePatchNames = Arrays.asList(new String[] { "hori_btn_hover_left",
			"hori_btn_hover_right", "hori_btn_hover", "hori_btn_left", "hori_btn_right", "hori_btn", "toast_bg",
			"alert_button", "alert_button_pressed", "alert_button_selected", "dialog_bg", "dialog_title_bg",
			"message_title_bg", "message_body_bg" });
	/**
	 * Name-to-id table shared by every layout, so a name gets the same id on each call and in each
	 * layout that uses it.
	 */
	private static final HashMap<String, Integer> idCache = new HashMap<String, Integer>(100);
	/**
	 * The first created name gets 32, the next 33, and so on; ids are never reused.
	 */
	private static int nextId = 32;

	/**
	 * One cache for both paths of bitmap; nine-patch entries are stored together with their
	 * padding.
	 */
	private static final BitmapCache bitmapCache = new BitmapCache(50);

	/**
	 * padding is both input and output: on a nine-patch load it receives the image's padding, and
	 * plain names ignore it.
	 */
	public static Bitmap bitmap(String name, Rect padding) {
		Bitmap bitmap;
		if (ninePatchNames.contains(name)) {
			bitmap = bitmapCache.get(name, padding);
			if (bitmap == null) {
				// decodeStream needs a Rect to fill, so a null padding gets a throwaway one set to
				// -1 on every side, the value BitmapFactory also reports when the image has no
				// padding.
				if (padding == null)
					padding = new Rect(-1, -1, -1, -1);
				InputStream input = ResourceUtils.class.getResourceAsStream(new StringBuilder("/assets/drawables/")
						.append(name).append(".9.png").toString());
				bitmap = BitmapFactory.decodeStream(input, padding, null);
				// Closes the stream whether or not decoding succeeded.
				Codec.close(input);
				// The padding read from the asset is converted with rp before caching, so a
				// later cache hit returns the converted values.
				padding.left = ViewUtils.rp(padding.left);
				padding.top = ViewUtils.rp(padding.top);
				padding.right = ViewUtils.rp(padding.right);
				padding.bottom = ViewUtils.rp(padding.bottom);
				// Only successful decodes are cached, so a missing asset is looked up again on
				// every call and logged each time.
				if (bitmap != null)
					bitmapCache.put(name, bitmap, padding);
			}

			if (bitmap == null)
				Codec.Logger.e("Failed to get 9-patch image: %s", new Object[] { name });
		} else {
			bitmap = bitmapCache.get(name);
			if (bitmap == null) {
				// Plain names load name + ".png", e.g. "searchbtn" becomes
				// /assets/drawables/searchbtn.png.
				InputStream input = ResourceUtils.class.getResourceAsStream(new StringBuilder(
						"/assets/drawables/").append(name).append(".png").toString());
				bitmap = BitmapFactory.decodeStream(input);
				Codec.close(input);
				if (bitmap != null)
					bitmapCache.put(name, bitmap);
			}

			if (bitmap == null)
				Codec.Logger.e(new Exception(), new StringBuilder("Failed to get image: ").append(name).toString());
		}

		return bitmap;
	}

	/**
	 * The context is not used; this overload exists only to forward to drawable(name).
	 */
	public static Drawable drawable(Context context, String name) {
		return drawable(name);
	}

	public static Drawable drawable(String name) {
		return drawable(name, false);
	}

	/**
	 * Each call returns a new Drawable, even when the bitmap under it comes from the cache; any
	 * exception while building is logged and yields null.
	 */
	public static Drawable drawable(String name, boolean densityScaled) {
		Drawable drawable = null;
		try {
			if (customDrawableNames.contains(name)) {
				if ("friendtop".equals(name))
					drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.parseColor("#d7dbe4"), Color.parseColor("#c5c8cf"), Color.parseColor("#b4b6bb") });
				else if ("line".equals(name))
					drawable = new ColorDrawable(Color.parseColor("#BDBABD"));
				else if ("title".equals(name))
					drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.parseColor("#f5c31e"), Color.parseColor("#dd9917"), Color.parseColor("#c26b0f") });
				else if ("grouptop".equals(name))
					drawable = new ColorDrawable(Color.parseColor("#E8E7E4"));
				else if ("circle".equals(name)) {
					GradientDrawable circle = new GradientDrawable();
					circle.setShape(GradientDrawable.OVAL);
					circle.setColor(Color.RED);
					drawable = circle;
				} else if ("bubble_self".equals(name))
					drawable = new GradientBubbleDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.parseColor("#befae7"), Color.parseColor("#a7ffce"), Color.parseColor("#7af2b0") });
				else if ("bubble_friend".equals(name))
					drawable = new GradientBubbleDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.parseColor("#f9fdc0"), Color.parseColor("#efffa7"), Color.parseColor("#e3f27a") });
				else
					Codec.Logger.e("unknown customized drawable: %s", new Object[] { name });
			} else if (ninePatchNames.contains(name)) {
				// The padding starts at -1 on every side and is filled by bitmap, then handed to
				// the NinePatchDrawable together with the bitmap's own chunk.
				Rect padding = new Rect(-1, -1, -1, -1);
				Bitmap bitmap = bitmap(name, padding);
				if (bitmap != null)
					drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), padding,
							name);
			} else {
				Bitmap bitmap = bitmap(name, null);
				if (bitmap != null)
					drawable = densityScaled ? new DensityBitmapDrawable(bitmap) : new BitmapDrawable(
							bitmap);
			}
		} catch (Exception e) {
			Codec.Logger.e("Failed to create drawable: %s. %s", new Object[] { name, e });
		}

		// Logged for every null result, including unknown names and failed loads, so a failure
		// from bitmap is reported twice.
		if (drawable == null)
			Codec.Logger.e(new Exception(), "no drawable for " + name);
		return drawable;
	}

	/**
	 * Reads only: an unknown name returns 0 and is logged, so views looked up this way must
	 * already have been built by layout.
	 */
	public static int id(String name) {
		return myId(name, false);
	}

	/**
	 * Dispatches on the name; each branch builds a new tree, so repeated calls never share views.
	 * -1 and -2 in layout params are MATCH_PARENT and WRAP_CONTENT, 8 is GONE, and gravity 16, 17
	 * and 5 are center-vertical, center and right.
	 */
	public static View layout(Context context, String name) {
		ViewGroup group = null;
		View root;
		if ("list_dialog".equals(name)) {
			root = new ListView(context);
			// Cache hint 0 makes the list's scrolling background transparent.
			root.setId(myId("list_dialog_listview"));
			((ListView) root).setCacheColorHint(0);
			((ListView) root).setDivider(context.getResources().getDrawable(
					android.R.drawable.divider_horizontal_bright));
			((ListView) root).setVerticalScrollBarEnabled(true);
			group = (ViewGroup) root;
		} else if ("list_item_3_part".equals(name)) {
			// A horizontal row: a 48-square image header, the text and an image button at the
			// right, with header and accessory hidden until a caller shows them.
			root = new LinearLayout(context);
			group = (ViewGroup) root;
			((LinearLayout) root).setMinimumHeight(ViewUtils.rp(((LinearLayout) root).getContext(),
					ViewUtils.rp(24)));
			((LinearLayout) root)
					.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			View header = new ImageView(context);
			// The same three ids are used by the inverse layout, so code that finds these views by
			// id works with either.
			header.setId(myId("list_item_3_header"));
			((ImageView) header).setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.rp(
					header.getContext(), ViewUtils.rp(48)), ViewUtils.rp(header.getContext(),
					ViewUtils.rp(48))));
			header.setVisibility(8);
			((LinearLayout) root).addView(header);
			View content = new TextView(context);
			content.setId(myId("list_item_3_content"));
			((TextView) content).setTextAppearance(context, android.R.style.TextAppearance_Medium);
			((TextView) content).setGravity(16);
			((TextView) content).setEllipsize(TextUtils.TruncateAt.MARQUEE);
			((TextView) content).setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			((LinearLayout) root).addView(content);
			View accessory = new ImageButton(context);
			accessory.setId(myId("list_item_3_accessory"));
			LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(
					-2, -1);
			accessoryParams.gravity = 5;
			((ImageButton) accessory).setLayoutParams(accessoryParams);
			((ImageButton) accessory).setVisibility(8);
			((LinearLayout) root).addView(accessory);
		} else if ("list_item_3_part_inverse".equals(name)) {
			// Same row as list_item_3_part, but with inverse text, no marquee and no layout params
			// on the root.
			root = new LinearLayout(context);
			group = (ViewGroup) root;
			((LinearLayout) root).setMinimumHeight(ViewUtils.rp(((LinearLayout) root).getContext(),
					ViewUtils.rp(24)));
			View header = new ImageView(context);
			header.setId(myId("list_item_3_header"));
			((ImageView) header).setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.rp(
					header.getContext(), ViewUtils.rp(48)), ViewUtils.rp(header.getContext(),
					ViewUtils.rp(48))));
			header.setVisibility(8);
			((LinearLayout) root).addView(header);
			View content = new TextView(context);
			content.setId(myId("list_item_3_content"));
			((TextView) content).setTextAppearance(context, android.R.style.TextAppearance_Medium_Inverse);
			((TextView) content).setGravity(16);
			((TextView) content).setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			((LinearLayout) root).addView(content);
			View accessory = new ImageButton(context);
			accessory.setId(myId("list_item_3_accessory"));
			LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(
					-2, -1);
			accessoryParams.gravity = 5;
			((ImageButton) accessory).setLayoutParams(accessoryParams);
			((ImageButton) accessory).setVisibility(8);
			((LinearLayout) root).addView(accessory);
		} else if ("multilayout".equals(name)) {
			// A frame at least 200 wide holding an eight-line editor; 119 fills the frame, and
			// text gravity 51 puts text at the top left.
			root = new FrameLayout(context);
			group = (ViewGroup) root;
			((FrameLayout) root)
					.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			((FrameLayout) root).setMinimumWidth(ViewUtils.rp(context,
					ViewUtils.rp(200)));
			View multiText = new EditText(context);
			multiText.setId(myId("multitext"));
			((EditText) multiText).setLayoutParams(new FrameLayout.LayoutParams(-1, -2, 119));
			((EditText) multiText).setLines(8);
			((EditText) multiText).setMaxLines(8);
			((EditText) multiText).setTextAppearance(context, android.R.style.TextAppearance_Medium);
			((EditText) multiText).setGravity(51);
			((FrameLayout) root).addView(multiText);
		} else if ("title".equals(name)) {
			// A vertical column: a 24-high centered title bar, hidden at first, over a one-pixel
			// splitter drawn with "line".
			root = new LinearLayout(context);
			group = (ViewGroup) root;
			((LinearLayout) root)
					.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			((LinearLayout) root).setOrientation(1);
			((LinearLayout) root).setId(myId("title"));
			View titleText = new TextView(context);
			((TextView) titleText).setLayoutParams(new LinearLayout.LayoutParams(-1, ViewUtils
					.rp(((TextView) titleText).getContext(), ViewUtils.rp(24))));
			((TextView) titleText).setTextSize(13.0F);
			((TextView) titleText).setBackgroundDrawable(drawable("title"));
			((TextView) titleText).setTextColor(Color.WHITE);
			((TextView) titleText).setGravity(17);
			((TextView) titleText).setEllipsize(TextUtils.TruncateAt.MIDDLE);
			((TextView) titleText).setId(myId("title_text"));
			((LinearLayout) root).addView(titleText);
			// Hidden after being added; callers set the text and make it visible when a title is
			// needed.
			titleText.setVisibility(8);
			View splitter = new View(context);
			splitter.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
			splitter.setBackgroundDrawable(drawable(context, "line"));
			splitter.setId(myId("splitter"));
			((LinearLayout) root).addView(splitter);
		} else if ("webbase".equals(name)) {
			// webbase and webdialog are empty RelativeLayouts that differ only in height (match
			// parent versus wrap) and id.
			root = new RelativeLayout(context);
			group = (ViewGroup) root;
			((RelativeLayout) root)
					.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			((RelativeLayout) root).setId(myId("webbase"));
		} else if ("webdialog".equals(name)) {
			root = new RelativeLayout(context);
			group = (ViewGroup) root;
			((RelativeLayout) root)
					.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			((RelativeLayout) root).setId(myId("webdialog"));
		} else if ("countrycode".equals(name)) {
			root = new LinearLayout(context);
			group = (ViewGroup) root;
			((LinearLayout) root).setOrientation(1);
			((LinearLayout) root)
					.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			// A 51-high horizontal search bar; the name field has weight 1, so it takes the width
			// left by the two fixed buttons.
			View searchBar = new LinearLayout(context);
			((LinearLayout) searchBar).setOrientation(0);
			((LinearLayout) searchBar).setLayoutParams(new LinearLayout.LayoutParams(-1, ViewUtils
					.rp(((LinearLayout) searchBar).getContext(), ViewUtils.rp(51))));
			((LinearLayout) searchBar).setBackgroundDrawable(drawable(context, "friendtop"));
			((LinearLayout) root).addView(searchBar);
			View searchName = new EditText(context);
			searchName.setId(myId("searchname"));
			LinearLayout.LayoutParams searchNameParams = new LinearLayout.LayoutParams(ViewUtils.rp(
					searchName.getContext(), ViewUtils.rp(120)), ViewUtils.rp(searchName.getContext(),
					ViewUtils.rp(40)));
			searchNameParams.weight = 1.0F;
			searchNameParams.gravity = 16;
			((EditText) searchName).setLayoutParams(searchNameParams);
			((EditText) searchName).setHeight(40);
			((EditText) searchName).setTextSize(16.0F);
			((LinearLayout) searchBar).addView(searchName);
			View searchButton = new ImageButton(context, null, android.R.attr.buttonStyleSmall);
			searchButton.setId(myId("searchbtn"));
			((ImageButton) searchButton).setImageDrawable(drawable("searchbtn"));
			LinearLayout.LayoutParams searchButtonParams = new LinearLayout.LayoutParams(
					ViewUtils.rp(36), ViewUtils.rp(36));
			searchButtonParams.gravity = 16;
			((ImageButton) searchButton).setLayoutParams(searchButtonParams);
			((LinearLayout) searchBar).addView(searchButton);
			View cancelButton = new Button(context, null, android.R.attr.buttonStyleSmall);
			cancelButton.setId(myId("cancelbtn"));
			LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
					ViewUtils.rp(60), -2);
			cancelButtonParams.gravity = 16;
			((Button) cancelButton).setLayoutParams(cancelButtonParams);
			((Button) cancelButton).setText("Cancel");
			((LinearLayout) searchBar).addView(cancelButton);
			// The country list fills the space under the search bar.
			View countries = new ListView(context);
			countries.setId(myId("countries"));
			((ListView) countries).setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			((ListView) countries).setDivider(drawable(context, "line"));
			((LinearLayout) root).addView(countries);
		} else if ("friend".equals(name)) {
			root = new LinearLayout(context);
			group = (ViewGroup) root;
			((LinearLayout) root).setOrientation(1);
			((LinearLayout) root)
					.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			// One expandable list filling the column on a white background with a matching cache
			// hint.
			View friendList = new ExpandableListView(context);
			friendList.setId(myId("friendlist"));
			((ExpandableListView) friendList).setDivider(drawable("line"));
			((ExpandableListView) friendList).setBackgroundColor(Color.WHITE);
			((ExpandableListView) friendList).setCacheColorHint(Color.WHITE);
			((LinearLayout) root).addView(
					friendList,
					new LinearLayout.LayoutParams(-1, -1));
		} else if ("imchat".equals(name)) {
			// A vertical column: a 51-high card switcher, the message list with weight 1 taking
			// the leftover height, and a 40-high input bar.
			root = new LinearLayout(context);
			group = (ViewGroup) root;
			((LinearLayout) root).setOrientation(1);
			((LinearLayout) root)
					.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			View chatTop = new CardSwitcherView(context);
			chatTop.setId(myId("chat_top"));
			((LinearLayout) root).addView(
					chatTop,
					new LinearLayout.LayoutParams(-1, ViewUtils.rp(51)));
			// Transcript mode 1 with stacking from the bottom keeps the newest messages in view; a
			// transparent divider 3 high leaves only a gap between rows.
			View messageList = new ListView(context);
			messageList.setId(myId("messagelist"));
			((ListView) messageList).setTranscriptMode(1);
			((ListView) messageList).setStackFromBottom(true);
			((ListView) messageList).setDividerHeight(ViewUtils.rp(3));
			((ListView) messageList).setDivider(context.getResources().getDrawable(
					android.R.color.transparent));
			((ListView) messageList).setBackgroundColor(Color.WHITE);
			((ListView) messageList).setCacheColorHint(Color.WHITE);
			((LinearLayout) root).addView(messageList, new LinearLayout.LayoutParams(-1, -1, 1.0F));
			// The input bar is horizontal; the text field's weight 1 leaves the emoticon button
			// its natural width.
			View inputBar = new LinearLayout(context);
			View chatInput = new ChatInputEditText(context);
			chatInput.setId(myId("chatinput"));
			((ChatInputEditText) chatInput).setHint(string("tapchat"));
			((ChatInputEditText) chatInput).setTextColor(Color.BLACK);
			((ChatInputEditText) chatInput).setSingleLine(true);
			((LinearLayout) inputBar).addView(chatInput, new LinearLayout.LayoutParams(-2, -1, 1.0F));
			View emoticonButton = new ImageButton(context);
			emoticonButton.setId(myId("emoticon_btn"));
			((ImageButton) emoticonButton).setImageDrawable(drawable("e0", true));
			LinearLayout.LayoutParams emoticonParams = new LinearLayout.LayoutParams(
					-2, -2);
			emoticonParams.gravity = 17;
			((LinearLayout) inputBar).addView(emoticonButton, emoticonParams);
			((LinearLayout) root).addView(
					inputBar,
					new LinearLayout.LayoutParams(-1, ViewUtils.rp(40)));
		} else if ("emoticon_panel".equals(name)) {
			// The grid itself is the returned view, so this branch sets group directly and does
			// not use root.
			EmoticonGridView grid = new EmoticonGridView(context);
			group = grid;
			grid.setId(myId("emoticon_grid"));
			grid.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		} else if ("newsfeed_dialog".equals(name)) {
			// A horizontal row: a 45-square network icon and text with weight 1 after a 10 left
			// margin.
			root = new LinearLayout(context);
			group = (ViewGroup) root;
			((LinearLayout) root).setPadding(ViewUtils.rp(10), ViewUtils.rp(15), ViewUtils.rp(15), ViewUtils
					.rp(10));
			((LinearLayout) root).setOrientation(0);
			View appIcon = new NetworkImageView(context);
			// myId with true here does the same as the one-argument form.
			appIcon.setId(myId("app_icon", true));
			((LinearLayout) root).addView(appIcon, new LinearLayout.LayoutParams(ViewUtils.rp(45),
					ViewUtils.rp(45)));
			View newsfeedContent = new TextView(context);
			newsfeedContent.setId(myId("newsfeed_content", true));
			((TextView) newsfeedContent).setTextSize(20.0F);
			((TextView) newsfeedContent).setTextColor(Color.BLACK);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					-2, -2);
			contentParams.leftMargin = ViewUtils.rp(10);
			contentParams.weight = 1.0F;
			((LinearLayout) root).addView(newsfeedContent, contentParams);
		} else if ("custom_dialog".equals(name)) {
			// A vertical dialog at least 290 wide, stacked top to bottom: title row, message area,
			// custom frame and button row.
			root = new LinearLayout(context);
			group = (ViewGroup) root;
			((LinearLayout) root).setOrientation(1);
			ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(-2, -2);
			((LinearLayout) root).setMinimumWidth(ViewUtils.rp(context, 290));
			((LinearLayout) root).setLayoutParams(dialogParams);
			View titleContent = new LinearLayout(context);
			titleContent.setId(myId("dialog_title_content", true));
			((LinearLayout) titleContent).setOrientation(0);
			((LinearLayout) titleContent).setMinimumHeight(ViewUtils.rp(32));
			((LinearLayout) titleContent).setBackgroundDrawable(drawable("dialog_title_bg"));
			View dialogIcon = new ImageView(context);
			dialogIcon.setId(myId("dialog_icon", true));
			((ImageView) dialogIcon).setImageDrawable(drawable("alert_icon_check"));
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					ViewUtils.rp(30), ViewUtils.rp(30));
			iconParams.gravity = 16;
			((LinearLayout) titleContent).addView(dialogIcon, iconParams);
			View dialogTitle = new TextView(context);
			dialogTitle.setId(myId("dialog_title", true));
			((TextView) dialogTitle).setMinHeight(ViewUtils.rp(32));
			((TextView) dialogTitle).setTextColor(Color.BLACK);
			((TextView) dialogTitle).setTypeface(Typeface.DEFAULT_BOLD);
			((TextView) dialogTitle).setTextSize(18.0F);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					-2, -2);
			titleParams.leftMargin = ViewUtils.rp(5);
			((LinearLayout) titleContent).addView(dialogTitle, titleParams);
			((LinearLayout) root).addView(
					titleContent,
					new LinearLayout.LayoutParams(-1, -2));
			View dialogContent = new LinearLayout(context);
			dialogContent.setId(myId("dialog_content", true));
			// The message sits in a ScrollView, so long text scrolls instead of growing the dialog
			// without end.
			View dialogScroll = new ScrollView(context);
			dialogScroll.setId(myId("dialog_scroll", true));
			((ScrollView) dialogScroll).setPadding(ViewUtils.rp(14), ViewUtils
					.rp(2), ViewUtils.rp(10), ViewUtils.rp(12));
			((LinearLayout) dialogContent).addView(
					dialogScroll,
					new LinearLayout.LayoutParams(-1, -2));
			View dialogMessage = new TextView(context);
			dialogMessage.setId(myId("dialog_message", true));
			((TextView) dialogMessage).setMinimumHeight(ViewUtils.rp(60));
			((TextView) dialogMessage).setTextSize(20.0F);
			((TextView) dialogMessage).setTextColor(Color.BLACK);
			((TextView) dialogMessage).setGravity(16);
			((ScrollView) dialogScroll).addView(dialogMessage, new FrameLayout.LayoutParams(-2, -1));
			// The message area and the custom frame both have weight 1, so they share any extra
			// height.
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
			contentParams.weight = 1.0F;
			((LinearLayout) root).addView(dialogContent, contentParams);
			View customContent = new FrameLayout(context);
			customContent.setId(myId("dialog_custom_content", true));
			LinearLayout.LayoutParams customParams = new LinearLayout.LayoutParams(
					-1, -2);
			customParams.weight = 1.0F;
			customParams.leftMargin = ViewUtils.rp(10);
			customParams.topMargin = ViewUtils.rp(10);
			customParams.rightMargin = ViewUtils.rp(10);
			customParams.bottomMargin = ViewUtils.rp(10);
			((LinearLayout) root).addView(customContent, customParams);
			View buttonContent = new LinearLayout(context);
			buttonContent.setId(myId("dialog_button_content", true));
			((LinearLayout) buttonContent).setOrientation(0);
			// The three buttons come from BaseDialog.newButton, each with weight 1, so they split
			// the row evenly; the last has no right margin.
			View positiveButton = BaseDialog.newButton(context, "dialog_button_positive");
			LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(
					-2, -2);
			positiveParams.weight = 1.0F;
			positiveParams.rightMargin = ViewUtils.rp(10);
			((LinearLayout) buttonContent).addView(positiveButton, positiveParams);
			View neutralButton = BaseDialog.newButton(context, "dialog_button_neutral");
			LinearLayout.LayoutParams neutralParams = new LinearLayout.LayoutParams(
					-2, -2);
			neutralParams.weight = 1.0F;
			neutralParams.rightMargin = ViewUtils.rp(10);
			((LinearLayout) buttonContent).addView(neutralButton, neutralParams);
			View negativeButton = BaseDialog.newButton(context, "dialog_button_negative");
			LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(
					-2, -2);
			negativeParams.weight = 1.0F;
			((LinearLayout) buttonContent).addView(negativeButton, negativeParams);
			LinearLayout.LayoutParams buttonContentParams = new LinearLayout.LayoutParams(-1, -2);
			buttonContentParams.leftMargin = ViewUtils.rp(10);
			buttonContentParams.rightMargin = ViewUtils.rp(10);
			buttonContentParams.bottomMargin = ViewUtils.rp(5);
			buttonContentParams.topMargin = ViewUtils.rp(3);
			((LinearLayout) root).addView(buttonContent, buttonContentParams);
		}
		// Null only when no branch matched, and it is logged, so callers must handle a null view
		// for an unknown name.
		if (group == null)
			Codec.Logger.e("no layout for %s",
					new Object[] { name });
		return group;
	}

	/**
	 * The inflater supplies only its context; nothing is inflated from XML.
	 */
	public static View layout(LayoutInflater inflater, String name) {
		return layout(inflater
				.getContext(), name);
	}

	/**
	 * Always creates: layout uses this so that ids exist as soon as their views are built.
	 */
	private static int myId(String name) {
		return myId(name, true);
	}

	// Looks up a generated view id; when create is set, unknown names get the next free id.
	public static int myId(String name, boolean create) {
		Integer value = idCache.get(name);
		if (value == null) {
			if (create) {
				value = Integer.valueOf(nextId++);
				idCache.put(name, value);
			} else {
				Codec.Logger.e("no id for %s", new Object[] { name });
			}
		}
		// Returns 0 for an unknown name when create is false; in a fresh process the first created
		// name gets 32.
		return value == null ? 0 : value.intValue();
	}

	/**
	 * Text is looked up in LocalStrings, not in Android string resources.
	 */
	public static String string(String name) {
		return LocalStrings.getString(name);
	}
}
