/*
 * Runs a PhaseSequence one PhaseRunnable at a time over the default EventBus. start posts a
 * starting event. Background handlers then pick the runnable for each phase and start it. The
 * runnable's succeed or fail posts a rolling or stumbling event. Rolling continues until the
 * sequence's end phase. Stumbling stops the run and records the failed phase so proceed can
 * restart from it. The handlers only act on events from the current runnable.
 */
package com.lge.p2p.setup;

import android.content.Context;

import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class PhaseDriver<P> {

	private final PhaseSequence<P> mPhaseSequence;
	private final Context mContext;
	private final EventBus mEventBus;

	private PhaseRunnable<P> mCurrentRunnable;
	/**
	 * Guards against double registration; it is cleared by end.
	 */
	private AtomicBoolean mIsStarted = new AtomicBoolean();
	/**
	 * Failure phase saved by a stumble; proceed consumes it.
	 */
	private P mStumbledUpon;
	/**
	 * Set by stop so the stop also applies to a runnable started while it was pending; it is
	 * cleared when a fresh start begins.
	 */
	private boolean mStopPending;

	public PhaseDriver(Context context, PhaseSequence<P> phaseList) {
		mContext = context.getApplicationContext();
		if (null == phaseList) {
			throw new NullPointerException();
		}
		mPhaseSequence = phaseList;
		mEventBus = EventBus.getDefault();
	}

	public void start() {
		start(mPhaseSequence.getStart());
	}

	private void start(P starting) {
		// Only the first call while idle registers and posts; repeated calls are ignored until end
		// runs.
		if (mIsStarted.compareAndSet(false, true)) {
			mEventBus.register(this);
			mEventBus.post(new PhaseStartingEvent<P>(starting));
		}
	}

	@SuppressWarnings("unused")
	public synchronized void onEventBackgroundThread(PhaseStartingEvent<P> e) {
		mStopPending = false;
		mCurrentRunnable = mPhaseSequence.getNextRunnable(e.phase);
		mCurrentRunnable.start(mContext);
	}

	@SuppressWarnings("unused")
	public synchronized void onEventBackgroundThread(PhaseRollingEvent<P> e) {
		// Events from a runnable that is no longer current are logged and dropped.
		if (null == mCurrentRunnable || mCurrentRunnable != e.originator) {
			Logging.w("phase event " + e + " came from " + e.originator
					+ ", but current runnable is " + mCurrentRunnable);
			return;
		}
		if (mPhaseSequence.isEnd(e.phase)) {
			end();
		} else {
			mCurrentRunnable = mPhaseSequence.getNextRunnable(e.phase);
			mCurrentRunnable.start(mContext);
			// A stop requested during an earlier phase also stops the runnable that just started.
			if (mStopPending) {
				mCurrentRunnable.stop(mContext);
			}
		}
	}

	void end() {
		mIsStarted.set(false);
		mEventBus.unregister(this);
	}

	@SuppressWarnings("unused")
	public void onEventBackgroundThread(PhaseStumblingEvent<P> e) {
		if (null == mCurrentRunnable || mCurrentRunnable != e.originator) {
			Logging.w("phase event " + e + " came from " + e.originator
					+ ", but current runnable is " + mCurrentRunnable);
			return;
		}
		// Getting the next runnable for a failure phase gives the retry step. For example,
		// CONNECTION_FAILURE maps back to a connection setup.
		mStumbledUpon = e.phase;
		end();
	}

	/**
	 * Logs a stack trace and does nothing if no failure has been recorded.
	 */
	public void proceed() {
		if (null == mStumbledUpon) {
			Logging.w("Retried before current runnable " + mCurrentRunnable + " failed.");
			new Exception().printStackTrace();
		} else {
			P proceedFrom = mStumbledUpon;
			mStumbledUpon = null;
			start(proceedFrom);
		}
	}

	public synchronized void stop() {
		if (null != mCurrentRunnable) {
			mStopPending = true;
			mCurrentRunnable.stop(mContext);
		}
	}

	public boolean isStarted() {
		return mIsStarted.get();
	}

	public abstract static class PhaseRunnable<P> {

		/**
		 * The start phase is posted before onStart so listeners see it ahead of any result onStart
		 * posts.
		 */
		final void start(Context context) {
			Logging.d(this + " starts with " + getStartPhase());
			EventBus.getDefault().post(getStartPhase());
			onStart(context);
		}

		final void stop(Context context) {
			Logging.d(this + " is stopped.");
			onStop(context);
		}

		/**
		 * Posts the bare phase for outside listeners, then the stumbling event that the driver
		 * acts on.
		 */
		protected void fail(P failure) {
			Logging.d(this + " failed with " + failure);
			EventBus.getDefault().post(failure);
			EventBus.getDefault().post(
					new PhaseStumblingEvent<P>(failure, this));
		}

		protected void succeed(P success) {
			Logging.d(this + " succeeded with " + success);
			EventBus.getDefault().post(success);
			EventBus.getDefault().post(new PhaseRollingEvent<P>(success, this));
		}

		abstract P getStartPhase();

		abstract void onStart(Context context);

		abstract void onStop(Context context);
	}

	private abstract static class PhaseEvent<P> {

		public final P phase;
		public final PhaseRunnable<P> originator;

		protected PhaseEvent(P phase, PhaseRunnable<P> originator) {
			this.phase = phase;
			this.originator = originator;
		}

	}

	private static class PhaseStartingEvent<P> extends PhaseEvent<P> {

		protected PhaseStartingEvent(P phase) {
			super(phase, null);
		}

	}

	private static class PhaseRollingEvent<P> extends PhaseEvent<P> {

		protected PhaseRollingEvent(P phase, PhaseRunnable<P> originator) {
			super(phase, originator);
		}
	}

	private static class PhaseStumblingEvent<P> extends PhaseEvent<P> {

		protected PhaseStumblingEvent(P phase, PhaseRunnable<P> originator) {
			super(phase, originator);
		}
	}

}
