/*
 * Gives each new pool thread a unique name, numbered from 1 in creation order, such as
 * "BackgroundTask #1".
 */
package com.ellaza.android.maps.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names BackgroundTask's pool threads.
 */
class TaskThreadFactory implements ThreadFactory {
	/**
	 * The counter is atomic, so two threads created at the same moment still get distinct numbers.
	 */
	private final AtomicInteger count = new AtomicInteger(1);

	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "BackgroundTask #" + count.getAndIncrement());
	}
}
