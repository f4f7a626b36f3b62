package com.lge.p2p.module;

/**
 * Use this PrivateModule as base for creating private
 * Modules, which should not register a module interface.
 *
 */
public class PrivateModule implements IModule<Object> {

	/**
	 * Do not use this method to get the Module.
	 * Use Modules.getModuleInterface() instead.
	 *
	 * @return this; PrivateModules have no public interface
	 */
	public Object getModuleInterface() {
		return this;
	}

	/**
	 * Do not use this method to get the Module.
	 * Use Modules.getModuleInterface() instead.
	 *
	 * @return {@code Object.class}; PrivateModules have no public interface
	 */
	public Class<Object> getModuleInterfaceClass() {
		// Only a lookup for Object.class itself matches this, so lookups by any narrower interface
		// never return a PrivateModule.
		return Object.class;
	}
}
