package com.obmerel.core.idl;

import java.util.UUID;

public interface IStats extends IUnknown {

	static final UUID IID = UUID.randomUUID();
	
	void setValueInt(final String name, final int value);
	void setValueBool(final String name, final boolean value);
	void setValueStr(final String name, final String value);
	
	int getValueInt(final String name, final int defValue);
	/**
	 * When isDebug is true a store may return the stored value without checking it.
	 */
	int getValueInt(final String name, final int defValue, final boolean isDebug);
	boolean getValueBool(final String name, final boolean defValue);
	String getValueStr(final String name, final String defValue);
}
