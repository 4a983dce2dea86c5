package com.cyridor.util;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Runs a request over and over on a Handler. Each run gets a ticket; the reply to a run calls
 * doContinue with that ticket to schedule the next run after the interval, so a chain never has
 * more than one request in flight.
 *
 * A chain is started by start, by the first subscriber, or by doContinue with a ticket newer than
 * any this updater has seen (a run the owner made itself). stop ends the chain; replies that
 * arrive later carry an old ticket and are ignored.
 */
public class IntervalUpdater {

	public interface TicketRunner {
		public void run(Integer ticket);
	}

	protected TicketRunner mRunnable;
	final Handler mHandler;
	final int mIntervalMillis;
	final ArrayList<UpdateSubscriber> mSubscribers = new ArrayList<UpdateSubscriber>();

	/**
	 * Ticket of the current (or last) chain; it only grows.
	 */
	int mTicket = -1;
	boolean mActive = false;

	final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Checked again when the tick runs, so nothing runs once the updater is stopped.
			if (mActive) {
				mRunnable.run(mTicket);
			}
		}
	};

	/**
	 * An interval of 0 means runs are only paced by the subscribers.
	 */
	public IntervalUpdater(Handler handler, int milliseconds, TicketRunner runner) {
		mHandler = handler;
		mIntervalMillis = milliseconds;
		mRunnable = runner;
	}

	/**
	 * Starts a new chain unless one is active; the first run comes at once or after one interval.
	 */
	public void start(boolean runNow) {
		if (mActive) {
			return;
		}
		mActive = true;
		// A new ticket makes replies from the previous chain fail isTicketValid.
		++mTicket;
		// Drops a tick still queued from an earlier chain, keeping at most one queued.
		mHandler.removeCallbacks(mTick);
		if (runNow) {
			mHandler.post(mTick);
		} else {
			// With an interval of 0 and no subscribers, postDelayed(0) runs the tick at once.
			mHandler.postDelayed(mTick, getInterval());
		}
	}

	public void stop() {
		mActive = false;
		mHandler.removeCallbacks(mTick);
	}

	public boolean isTicketValid(Integer ticket) {
		return mActive && ticket != null && ticket.intValue() == mTicket;
	}

	/**
	 * Schedules the next run of the chain the ticket belongs to.
	 */
	public void doContinue(Integer ticket) {
		if (ticket == null) {
			return;
		}
		// After stop with mTicket 3, a late reply carrying 3 is ignored, while 4 restarts the
		// chain.
		if (!mActive && ticket.intValue() > mTicket) {
			mTicket = ticket.intValue();
			mActive = true;
		}
		if (isTicketValid(ticket)) {
			// Removing first keeps one queued tick even if a reply arrives twice.
			mHandler.removeCallbacks(mTick);
			mHandler.postDelayed(mTick, getInterval());
		}
	}

	/**
	 * The smallest of the own interval (when not 0) and the subscribers' intervals.
	 */
	public int getInterval() {
		int interval = mIntervalMillis;
		for (UpdateSubscriber s : mSubscribers) {
			// Own 0 with subscribers 5000 and 2000 gives 2000; own 3000 with subscriber 5000 gives
			// 3000.
			if (interval <= 0 || s.getInterval() < interval) {
				interval = s.getInterval();
			}
		}
		return interval;
	}

	/**
	 * The first subscriber starts the updater at once.
	 */
	public void addUpdateSubscriber(UpdateSubscriber subscriber) {
		if (!mSubscribers.contains(subscriber)) {
			mSubscribers.add(subscriber);
		}
		// start does nothing while active, so a new subscriber's shorter interval takes effect
		// only from the next doContinue.
		start(true);
	}

	/**
	 * Removing the last subscriber stops the updater.
	 */
	public void removeUpdateSubscriber(UpdateSubscriber subscriber) {
		// Removing a subscriber that was never added still stops the updater if the list is empty.
		mSubscribers.remove(subscriber);
		if (mSubscribers.isEmpty()) {
			stop();
		}
	}
}
