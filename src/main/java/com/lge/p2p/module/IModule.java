/*
 * Declares a module's offered interface type and the object implementing it.
 */
package com.lge.p2p.module;

public interface IModule<I> {

	public Class<I> getModuleInterfaceClass();

	public I getModuleInterface();

}
