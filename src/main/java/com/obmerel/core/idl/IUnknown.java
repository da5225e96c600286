/*
 * An empty base type for the services that the plugin manager registers and looks up.
 */
package com.obmerel.core.idl;

public interface IUnknown {
	
}
