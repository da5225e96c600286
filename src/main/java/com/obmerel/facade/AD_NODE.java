/*
 * Plain data holder for one banner ad source: its id, type, selection weight and flags.
 */
package com.obmerel.facade;

public class AD_NODE {

	public String ad_id;
	public int ad_weight;
	public String ad_type;
	
	public boolean ad_virtual_clickable;
	public String ad_sec = "";
}
