package com.lge.p2p.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import de.greenrobot.event.EventBus;

/**
 * An EventBus whose posts run on the thread of a given Looper. Subscribers are registered on the
 * wrapped bus, so they also get what others post there; delayed posts can be dropped by event class.
 */
public class LooperEventBus {
	private static LooperEventBus sDefault;

	private final EventBus mEventBus;
	private final Handler mHandler;

	public LooperEventBus(EventBus eventBus, Looper looper) {
		mEventBus = eventBus;
		mHandler = new Handler(looper);
	}

	/** The default EventBus, posting on the main thread. */
	public static synchronized LooperEventBus getDefault() {
		if (sDefault == null) {
			sDefault = new LooperEventBus(EventBus.getDefault(), Looper.getMainLooper());
		}
		return sDefault;
	}

	public void register(Object subscriber) {
		mEventBus.register(subscriber);
	}

	public void registerSticky(Object subscriber) {
		mEventBus.registerSticky(subscriber);
	}

	public void unregister(Object subscriber) {
		mEventBus.unregister(subscriber);
	}

	public void post(final Object event) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mEventBus.post(event);
			}
		});
	}

	public void postDelayed(final Object event, long delayMillis) {
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				mEventBus.post(event);
			}
		}, event.getClass(), SystemClock.uptimeMillis() + delayMillis);
	}

	public void removeDelayedPost(Class<?> eventClass) {
		mHandler.removeCallbacksAndMessages(eventClass);
	}
}
