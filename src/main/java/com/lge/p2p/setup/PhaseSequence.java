/*
 * Defines a phase order: start phase, end test, next runnable per phase.
 */
package com.lge.p2p.setup;

import com.lge.p2p.setup.PhaseDriver.PhaseRunnable;

public interface PhaseSequence<P> {

	P getStart();

	boolean isEnd(P currentPhase);

	PhaseRunnable<P> getNextRunnable(P currentPhase);
}
