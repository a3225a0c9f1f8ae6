/*
 * Serialises new-protocol writes through one daemon worker, started by the lazily created
 * singleton. addTask queues a Runnable. The worker runs it, then blocks on the acks semaphore
 * until removeTask releases a permit or ACK_TIMEOUT_MS passes. removeTask may be called from any
 * thread, and each call lets at most one waiting task finish its wait.
 */
package com.telrevio.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The new protocol's queue of band writes: one background thread runs them one at a time, and
 * the next goes out only when removeTask() reports that the band took the last one (the GATT
 * write callback calls it), or after ACK_TIMEOUT_MS when no answer came.
 */
public class NewAgreementBackgroundThreadManager {

	private static final long ACK_TIMEOUT_MS = 2000;

	private static NewAgreementBackgroundThreadManager instance;

	private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
	/**
	 * Starts with no permits, so the first wait blocks until a removeTask call or the timeout.
	 */
	private final Semaphore acks = new Semaphore(0);

	public static synchronized NewAgreementBackgroundThreadManager getInstance() {
		if (instance == null) {
			instance = new NewAgreementBackgroundThreadManager();
		}
		return instance;
	}

	private NewAgreementBackgroundThreadManager() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Runnable task = tasks.take();
						// Throws away permits from acks that came while the worker was idle, or
						// that came late for an earlier task after its timeout; otherwise such a
						// permit would end this task's wait at once.
						acks.drainPermits();
						task.run();
						// The result is ignored: after 2000 ms with no ack, the loop moves on to
						// the next task anyway.
						acks.tryAcquire(ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}, "NewAgreementBackgroundThreadManager");
		worker.setDaemon(true);
		worker.start();
	}

	public void addTask(Runnable task) {
		tasks.add(task);
	}

	/** The band took the write in flight: the next task may go. */
	public void removeTask() {
		acks.release();
	}
}
