package com.lge.p2p.module;

import android.app.Application;

/**
 * Posted on the EventBus when the application is terminated.
 * Modules are registered sticky, so they receive this event
 * for application lifecycle deinitializing.
 */
public class ApplicationTerminated {
	public Application application;

	/**
	 * Posted from ModularizedApplication.onTerminate() while modules are still registered, so they
	 * still receive it.
	 */
	public ApplicationTerminated(final Application application) {
		this.application = application;
	}
}
