/*
 * Buffers LogEvents in an LMAX Disruptor ring between the logging threads and one sender
 * EventHandler that delivers them. The constructor sizes the ring from the client config and
 * builds a fixed thread pool in the flylog group. It then attaches the sender from
 * QueueEeventHandlerFactory. start must run before enqueue, because start fetches the ring buffer
 * that enqueue writes to. Producers never block; a full ring drops the event. shutdown waits for
 * the ring to drain, then stops the Disruptor and its threads.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import com.iflytek.fsp.flylog.sdk.java.logger.config.LogClientConfig;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.DisruptorSizeRegular;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 队列实现
 */
public class Queue {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(Queue.class);
    /**
     * The senders' threads, and the threads they start (Flume's, Netty's): what is logged on them
     * is the SDK's own.
     */
    public static final ThreadGroup THREAD_GROUP = new ThreadGroup("flylog");
    /**
     * This value is replaced in the constructor. getQueueSize and shutdown compare
     * remainingCapacity against it, so it must equal the ring's actual size.
     */
    private int ringBufferSize = 65536;
    private Executor executor = null;
    private Disruptor<QueueEvent> queue = null;
    private QueueEventFactory factory = null;
    private RingBuffer<QueueEvent> ringBuffer = null;

    public Queue(LogClientConfig config) {
        this.ringBufferSize = DisruptorSizeRegular.regular(config.getSendQueueSize());
        this.executor = Executors.newFixedThreadPool(config.getConnectPoolSize(),
                runnable -> new Thread(THREAD_GROUP, runnable));
        this.factory = new QueueEventFactory();
        // MULTI is used because many application threads may enqueue at once. BlockingWaitStrategy
        // makes the sender thread wait on a lock while the ring is empty instead of spinning.
        this.queue = new Disruptor<QueueEvent>(factory, this.ringBufferSize, this.executor,
                ProducerType.MULTI, new BlockingWaitStrategy());
        EventHandler<QueueEvent> hander = QueueEeventHandlerFactory.getSender(config);
        // The exception handler applies only to handlers added after it, so it is set first.
        queue.handleExceptionsWith(new QueueExceptionHandler());
        queue.handleEventsWith(hander);
    }

    /**
     * ringBuffer is assigned only after the Disruptor starts. Calling enqueue earlier would
     * dereference a null ringBuffer.
     */
    public void start() {
        queue.start();
        ringBuffer = queue.getRingBuffer();
    }

    public void shutdown() {
        // Polls once a second until every slot is free, meaning the handler has consumed
        // everything published. An interrupt is swallowed and polling simply continues.
        while (queue.getRingBuffer().remainingCapacity() != this.ringBufferSize) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        queue.shutdown();
        ((ExecutorService) executor).shutdown();
        // waits for the sender's onShutdown, which sends what it still holds
        try {
            ((ExecutorService) executor).awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        }
    }

    public int getQueueSize() {
        // Pending events are the ring size minus the free slots. For example, a size of 1024 with
        // 1000 slots free gives 24.
        return (int) (this.ringBufferSize - this.queue.getRingBuffer().remainingCapacity());
    }

    public void enqueue(LogEvent event) {
        long start = System.currentTimeMillis();

        long sequence;
        try {
            // tryNext claims a slot without blocking. When the ring is full the event is dropped
            // with only a warning, and the caller's sendLog still returns normally.
            sequence = this.ringBuffer.tryNext();
        } catch (InsufficientCapacityException e1) {
            LOGGER.warn("abort event because queue is full");
            return;
        }
        try {
            QueueEvent queueEvent = ringBuffer.get(sequence);
            queueEvent.setLogEvent(event);
        } catch (Exception e) {
            LOGGER.error("enqueue error.", e);
        } finally {
            // Publishing in finally always releases a claimed sequence. A claimed but unpublished
            // slot would stop the handler from advancing past it.
            this.ringBuffer.publish(sequence);
        }

        long end = System.currentTimeMillis();
        // The 500 ms threshold covers only the claim and publish steps.
        if ((end - start) > 500L) {
            LOGGER.error("FlumeDisQueue.enqueue: " + (end - start) + "ms!");
        }
    }
}
