package com.dradelio.nextbus.service;

/**
 * A worker that calls process() over and over on its own thread. It starts suspended: resume()
 * lets the loop run, suspend() makes it wait (between two process() calls), and stop() ends it
 * for good. A Thread is wrapped because Thread's own stop/suspend/resume are final.
 */
public abstract class BaseThread {

	private final Thread thread;
	private volatile boolean isrun;
	/**
	 * Starts true, so even with isrun set the loop waits for the first resume() before any
	 * process().
	 */
	private boolean suspended = true;

	public BaseThread(String name, boolean isrun) {
		this.isrun = isrun;
		thread = new Thread(name) {
			@Override
			public void run() {
				while (waitWhileSuspended()) {
					process();
				}
			}
		};
		if (isrun) {
			thread.start();
		}
	}

	/** One round of work, called again as soon as it returns. */
	public abstract void process();

	private synchronized boolean waitWhileSuspended() {
		// A loop, not one wait: the thread can wake while still suspended, from a spurious wakeup
		// or an interrupt.
		while (isrun && suspended) {
			try {
				wait();
			} catch (InterruptedException e) {
				// stop() interrupts; the loop condition decides
			}
		}
		return isrun;
	}

	public synchronized void resume() {
		suspended = false;
		notifyAll();
	}

	/**
	 * No notify is needed: suspended is only checked before the next process(), so a running
	 * process() finishes first.
	 */
	public synchronized void suspend() {
		suspended = true;
	}

	/** Ends the loop; a sleep or wait inside the thread is interrupted. */
	public synchronized void stop() {
		isrun = false;
		notifyAll();
		thread.interrupt();
	}

	public boolean isIsrun() {
		return isrun;
	}
}
