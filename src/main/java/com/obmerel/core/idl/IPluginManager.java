/*
 * A registry keyed by UUID that registers, removes and looks up IUnknown instances, and exposes
 * the main Android Context.
 */
package com.obmerel.core.idl;

import android.content.Context;

import java.util.UUID;

public interface IPluginManager {
	
	Context getMainContext();
	
	IUnknown queryInterface(final UUID pluginId);

	boolean registerInstance(final UUID pluginId, final IUnknown pluginInstance);
	
	boolean unregisterInstance(final UUID pluginInstanceId);
}
