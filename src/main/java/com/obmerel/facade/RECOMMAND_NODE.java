/*
 * Plain data holder with four public string fields: package, icon, tips and link.
 */
package com.obmerel.facade;

public class RECOMMAND_NODE {
	public String rn_package;
	public String rn_icon;
	public String rn_tips;
	public String rn_link;
}
