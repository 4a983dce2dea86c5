/*
 * Calls a Tickable's onTick repeatedly on one background thread; startTicking creates that thread
 * only when none is running, and stopTicking interrupts it and clears the field so a later start
 * makes a fresh thread.
 */
package com.cyridor.passenger.core.thread;

/**
 * Implementation of Ticker that uses a Thread to accomplish ticking.
 */
public class ThreadTicker implements Ticker {
	Tickable tickable;
	int ticksPerSecond;
	private Thread thread;
	
	/**
	 * tps must be positive: it divides 1000 to give the sleep period in milliseconds.
	 */
	public ThreadTicker(Tickable tickable, int tps) {
		this.tickable = tickable;
		ticksPerSecond = tps;
	}
	
	@Override
	public void startTicking() {
		if(thread==null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while(true) {
							if(tickable!=null)
								tickable.onTick();
							// Integer period, e.g. 30 tps sleeps 33 ms; above 1000 tps this
							// becomes 0.
							Thread.sleep(1000/ticksPerSecond);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}
	
	@Override
	public void stopTicking() {
		if(thread!=null) {
			thread.interrupt();
			thread = null;
		}
	}
	
	public int getTicksPerSecond() { return ticksPerSecond; }
}
