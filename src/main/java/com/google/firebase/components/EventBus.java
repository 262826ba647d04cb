/*
 * Dispatches events to handlers registered by event class, running each handler on the executor it
 * was registered with. Until drainPendingEvents runs, publish only queues events; draining replays
 * the queue through publish, and after that events go straight to handlers. The outer map and the
 * queue are guarded by the bus's monitor. Each inner map is a ConcurrentHashMap, so dispatch can
 * iterate it outside the lock.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {
    /**
     * Executor used by subscribe, which takes none from the caller.
     */
    private final Executor executor;
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers = new HashMap<>();
    // Holds events published before drainPendingEvents() runs; null afterwards.
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor executor) {
        this.executor = executor;
    }

    /**
     * Returns the live entry view of the type's inner map, or an empty set. Lookup is by exact
     * class, so a handler for a supertype does not receive the event.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        Map<EventHandler<Object>, Executor> map = this.subscribers.get(event.getType());
        if (map == null) {
            return Collections.emptySet();
        }
        return map.entrySet();
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> handler) {
        addSubscriber(cls, this.executor, handler);
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            Queue<Event<?>> queue = this.pendingEvents;
            if (queue != null) {
                queue.add(event);
                return;
            }
        }
        // Dispatch happens outside the lock, so handlers and executors run without holding the
        // bus.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    public synchronized <T> void addSubscriber(Class<T> cls, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.subscribers.containsKey(cls)) {
            this.subscribers.put(cls, new ConcurrentHashMap<>());
        }
        // Registering the same handler again for a type replaces its executor instead of adding a
        // second entry.
        this.subscribers.get(cls).put((EventHandler) handler, executor);
    }

    final void drainPendingEvents() {
        Queue<Event<?>> queue = null;
        synchronized (this) {
            // The queue is swapped out under the lock and replayed outside it. With pendingEvents
            // now null, each publish call dispatches instead of queuing again.
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }
}
