/*
 * Plain data holder for one push ad source: its type, weight and three string parameters.
 */
package com.obmerel.facade;

public class AD_NODE_EX {
	
	public String ad_param1;
	public String ad_param2;
	public String ad_param3;
	
	public String ad_type;
	public int ad_weight;
}
