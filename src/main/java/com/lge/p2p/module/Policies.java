/*
 * Finds policies by type among those held by the ModularizedApplication behind a Context. Matching
 * is on each policy object's runtime class, so a subclass also satisfies a requested supertype.
 * getAnyPolicy returns the first match in the application's order and throws when there is none. A
 * null or foreign application context yields an empty collection.
 */
package com.lge.p2p.module;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Policies {

	public static <P extends IPolicy> P getAnyPolicy(Context context, Class<P> clazz) {
		Collection<P> policies = getPolicies(context, clazz);
		if (policies.isEmpty()) {
			throw new RuntimeException(clazz.getName() + " cannot be found. It should be packaged together.");
		}
		return policies.iterator().next();
	}


	public static <P extends IPolicy> Collection<P> getPolicies(Context context, Class<P> clazz) {
		final Collection<P> matchingPolicies;
		if (context != null && context.getApplicationContext() instanceof ModularizedApplication) {
			final ModularizedApplication application = (ModularizedApplication) context.getApplicationContext();
			matchingPolicies = new ArrayList<P>();

			for (IPolicy policy : application.getPolicies()) {
				if (clazz.isAssignableFrom(policy.getClass())) {
					matchingPolicies.add((P) policy);
				}
			}
		} else {
			matchingPolicies = Collections.emptyList();
		}

		return matchingPolicies;
	}

}
