package com.lge.p2p.module;

import android.app.Application;

/**
 * Posted on the EventBus when the application is created.
 * Modules are registered sticky, so they receive this event
 * for application lifecycle initializing.
 */
public class ApplicationCreated {
	/**
	 * The application passes itself here from ModularizedApplication.onCreate(), after every
	 * module is registered on the EventBus.
	 */
	public Application application;

	public ApplicationCreated(final Application application) {
		this.application = application;
	}
}
