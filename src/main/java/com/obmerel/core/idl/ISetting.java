/*
 * A named key-value store for ints, booleans, strings and objects, where each getter takes a
 * default. Facade code keeps the current Activity here under Constant.K_CUR_ACTIVITY.
 */
package com.obmerel.core.idl;

import java.util.UUID;

public interface ISetting extends IUnknown {

	static final UUID IID = UUID.randomUUID();
	
	void setValueInt(final String name, final int value);
	void setValueBool(final String name, final boolean value);
	void setValueStr(final String name, final String value);
	
	int getValueInt(final String name, final int defValue);
	boolean getValueBool(final String name, final boolean defValue);
	String getValueStr(final String name, final String defValue);
	
	void setObject(final String name, final Object obj);
	Object getObject(final String name, final Object defObj);
	
	void clear();
}
