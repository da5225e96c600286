/*
 * Plugin lifecycle: init receives the plugin manager, and uninit tears the plugin down.
 */
package com.obmerel.core.idl;

public interface IPlugin {
	
	boolean init(final IPluginManager pluginManager);
	boolean uninit();
}
