/*
 * Looks up module interfaces through the ModularizedApplication behind a Context. A registered
 * module contributes its non-null interface object when its declared interface class is the
 * requested type or a subtype, and results keep registration order. getModuleInterface takes the
 * first match and throws when there is none.
 */
package com.lge.p2p.module;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Modules {

	public static <T> T getModuleInterface(Context context, Class<T> clazz) {
		Collection<T> allImplementationsFound = getAllModuleInterfaces(context, clazz);

		if (allImplementationsFound.isEmpty()) {
			throw new RuntimeException("Error accessing module interface: " + clazz.getName());
		} else {
			return allImplementationsFound.iterator().next();
		}
	}


	public static <T> Collection<T> getAllModuleInterfaces(Context context,
			Class<T> clazz) {
		final Collection<T> matchingModuleInterfaces;

		// A null context, or an application of another class, yields an empty list rather than an
		// error.
		if (context != null && context.getApplicationContext() instanceof ModularizedApplication) {
			final ModularizedApplication application = (ModularizedApplication) context.getApplicationContext();
			matchingModuleInterfaces = new ArrayList<T>();

			for (IModule<?> module : application.getModules()) {
				if (clazz.isAssignableFrom(module.getModuleInterfaceClass())) {
					final T moduleInterface = (T) module.getModuleInterface();
					if (moduleInterface != null) {
						matchingModuleInterfaces.add(moduleInterface);
					}
				}
			}
		} else {
			matchingModuleInterfaces = Collections.emptyList();
		}

		return matchingModuleInterfaces;
	}

}
