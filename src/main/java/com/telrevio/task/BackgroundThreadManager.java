/*
 * Keeps one worker thread per process, made by the lazily created singleton the first time
 * getInstance is called. Any thread may call addTask; the worker takes the Runnables in the order
 * they were added, runs each one, then sleeps GAP_MS before it takes the next.
 */
package com.telrevio.task;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The old protocol's queue of band reads and writes: one background thread runs them one after
 * another, with a short pause after each so the band has answered before the next goes out.
 */
public class BackgroundThreadManager {

	/**
	 * The pause is inside the try block after run(), so a task that throws skips it.
	 */
	private static final long GAP_MS = 100;

	private static BackgroundThreadManager instance;

	private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();

	public static synchronized BackgroundThreadManager getInstance() {
		if (instance == null) {
			instance = new BackgroundThreadManager();
		}
		return instance;
	}

	private BackgroundThreadManager() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						tasks.take().run();
						Thread.sleep(GAP_MS);
					} catch (InterruptedException e) {
						// An interrupt during take or sleep ends the loop and the thread, and
						// nothing here starts a new one.
						return;
					} catch (RuntimeException e) {
						// A failing task is logged, and the loop goes on to the next task at once.
						e.printStackTrace();
					}
				}
			}
		}, "BackgroundThreadManager");
		worker.setDaemon(true);
		worker.start();
	}

	public void addTask(Runnable task) {
		tasks.add(task);
	}
}
