/*
 * Holds the catalog data for one virtual good: its id, name and alias, prices in coins and honor,
 * a type code, a quantity, an icon, a description, a string property map and a DLC id. It also
 * gives checks derived from the price and the type. The fields are protected so that a subclass
 * fills them; this class only reads them.
 */
package com.wiyun.game.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Product(Virtual Good) model.<br/>
 * <br/>
 * 产品(虚拟物品)模型.
 */
public class Product implements Serializable {
	protected String id;
	protected String name;
	protected String alias;
	protected int coins;
	protected int honor;
	protected int type;
	/**
	 * A new product counts as one unit until a subclass sets another value.
	 */
	protected int count = 1;
	protected String iconUrl;
	protected String description;
	protected HashMap<String, String> properties = new HashMap<String, String>();
	protected String dlcId;

	public String getAlias() {
		return alias;
	}

	public int getCoins() {
		return coins;
	}

	public int getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public String getDlcId() {
		return dlcId;
	}

	public int getHonor() {
		return honor;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Get this product's ID.<br/>
	 * <br/>
	 * 获取产品ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the product name.<br/>
	 * <br/>
	 * 获取名称.
	 */
	public String getName() {
		return name;
	}

	public HashMap<String, String> getProperties() {
		return properties;
	}

	/**
	 * Product type; 1 means consumable.
	 */
	public int getType() {
		return type;
	}

	public boolean hasProperties() {
		return !properties.isEmpty();
	}

	public boolean isConsumable() {
		// Only type 1 counts as consumable; every other code returns false.
		return type == 1;
	}

	/**
	 * Free only when both prices are zero; coins 0 with honor 5 gives false.
	 */
	public boolean isFree() {
		return honor == 0 && coins == 0;
	}
}
