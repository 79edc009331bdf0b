/*
 * Keeps at most one timer per channel type, so a new timeout on a channel replaces the old one;
 * callers can also cancel, push back or drop all timers. Every method is synchronized on the
 * instance, which guards the shared map.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.internal.convert.ScheduledTimer;
import com.solralio.vim.internal.protocol.ChannelType;

import java.util.EnumMap;
import java.util.Map;
import java.util.TimerTask;

public class TimeoutManager {
	
	private final Map<ChannelType, ScheduledTimer> timers = 
			new EnumMap<>(ChannelType.class);

    public synchronized void scheduleTimeout(AdminRequestContext context, 
            final TimerTask timerTask) {
        final ChannelType channelType = context.getChannelType();

        // Calls cancel on any previous timer for this channel before its map entry is overwritten.
        cancelTimeout(channelType);

        final ScheduledTimer timer = new ScheduledTimer();

        this.timers.put(channelType, timer);

        // 1000L makes the product a long, so 3,000,000 seconds gives 3,000,000,000 ms without int
        // overflow.
        long timeoutMillis = context.getTimeoutSeconds() * 1000L; // Convert seconds to milliseconds
        timer.scheduleTask(timerTask, timeoutMillis);
}
	
	public synchronized void cancelTimeout(ChannelType type) {
		final ScheduledTimer timer = this.timers.get(type);

		if (timer != null) {
			timer.cancel();
			this.timers.remove(type);
		}
	}

	/**
	 * Does nothing when no timer exists for the channel; a reset never starts a new timeout.
	 */
	public synchronized void resetTimeout(ChannelType type, int timeoutSeconds) {
		final ScheduledTimer timer = this.timers.get(type);

		if (timer != null) {
			long timeoutMillis = timeoutSeconds * 1000L; // Convert seconds to milliseconds
			timer.reschedule(timeoutMillis);
		}
	}

	public synchronized void cancelAll() {
		for (ScheduledTimer timer : this.timers.values()) {
			timer.cancel();
		}

		this.timers.clear();
	}
}
