package com.library.constant;

/**
 * An app-wide event, identified by its code. Posted on LiveEventBus under {@link #KEY}:
 * {@code LiveEventBus.get(EventCenter.KEY, EventCenter.class).post(new EventCenter(46))};
 * every BaseFragment whose isBindEventBusHere() is true receives it in onEventComing.
 */
public class EventCenter {
    public static final String KEY = "EventCenter";

    private final int eventCode;

    public EventCenter(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
