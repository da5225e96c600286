/*
 * A named, ordered list of chat targets with an icon, used as one section of the chat list. add
 * refuses items already present. The label and header visibility are derived from the item count,
 * and subclasses read items directly.
 */
package com.jalvedex.webview;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatTargetGroup<T extends BaseItem> implements Serializable {
	protected ArrayList<T> items;
	private String name;
	/**
	 * Transient, so a deserialized group has a null icon until setIcon is called again.
	 */
	private transient Drawable icon;
	private boolean reserveHeader;

	public ChatTargetGroup() {
		this.items = new ArrayList();
		this.name = "";
		this.reserveHeader = true;
	}

	public boolean add(T item) {
		// Membership uses the items' equals, so adding the same item twice keeps one copy and
		// returns false.
		if (this.items.contains(item))
			return false;
		this.items.add(item);
		return true;
	}

	public void clear() {
		this.items.clear();
	}

	public boolean contains(T item) {
		return this.items.contains(item);
	}

	public void fireDataStateChanged() {
		for (int i = 0; i < this.items.size(); ++i)
			try {
				BaseItem item = this.items.get(i);
				item.fireDataStateChanged();
			} catch (Exception e) {
			}
	}

	public T get(int position) {
		return this.items.get(position);
	}

	public Drawable getIcon() {
		return this.icon;
	}

	public String getLabel() {
		// The name followed by the count; for example, name Friends with 4 items gives Friends
		// (4).
		return StringUtils.format("%s (%d)", new Object[] { this.name, Integer.valueOf(this.items.size()) });
	}

	public String getName() {
		return this.name;
	}

	public boolean headerVisible() {
		// An empty group shows its header only when reserveHeader is set.
		return ((this.items.size() > 0) || (this.reserveHeader));
	}

	public int indexOf(T item) {
		return this.items.indexOf(item);
	}

	public boolean isReserveHeader() {
		return this.reserveHeader;
	}

	public T remove(int location) {
		return this.items.remove(location);
	}

	public boolean remove(T item) {
		return this.items.remove(item);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReserveHeader(boolean val) {
		this.reserveHeader = val;
	}

	public int size() {
		return this.items.size();
	}

	public ArrayList<T> toList() {
		// Returns a new list, so callers can change it without altering the group.
		return new ArrayList(this.items);
	}
}
