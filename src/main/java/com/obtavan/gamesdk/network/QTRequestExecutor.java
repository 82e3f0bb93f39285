/*
 * Shared static pool of four worker threads that runs the jobs passed to doAsync, such as
 * QTPostRequest; jobs beyond four wait in the pool's unbounded queue.
 */
package com.obtavan.gamesdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QTRequestExecutor {
	private static final int THREAD_NUMBER = 4;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);

	public static void doAsync(Runnable runnable) {
		threadPool.execute(runnable);
	}
}
