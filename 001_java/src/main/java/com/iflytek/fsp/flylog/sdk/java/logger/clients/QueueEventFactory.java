/*
 * Creates the empty QueueEvent objects the Disruptor preallocates for every ring slot.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import com.lmax.disruptor.EventFactory;

public class QueueEventFactory implements EventFactory<QueueEvent> {
    @Override
    public QueueEvent newInstance() {
        return new QueueEvent();
    }
}
