/*
 * Checks that EventBus holds published events until drainPendingEvents() is called, then delivers
 * each one only to subscribers of its exact class, on the executor each subscriber registered
 * with. Both executors only collect runnables, so the test decides when deliveries run.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class EventBusTest {
    @Test
    public void queuesUntilDrainThenDeliversExactTypeOnOwnExecutor() {
        List<Runnable> busRuns = new ArrayList<>();
        List<Runnable> ownRuns = new ArrayList<>();
        EventBus bus = new EventBus(busRuns::add);
        Executor own = ownRuns::add;
        List<Object> ints = new ArrayList<>();
        List<Object> numbers = new ArrayList<>();
        bus.addSubscriber(Integer.class, own, e -> ints.add(e.getPayload()));
        bus.subscribe(Number.class, e -> numbers.add(e.getPayload()));

        bus.publish(new Event<>(Integer.class, 1));
        // Before the drain, the publish only queues the event and schedules nothing.
        assertEquals(0, ownRuns.size());
        bus.drainPendingEvents();
        bus.publish(new Event<>(Integer.class, 2));
        bus.publish(new Event<Number>(Number.class, 3.5));
        // Object has no subscriber, so "x" schedules nothing. The Integer 2 reaches only the
        // Integer subscriber and not the Number one, which shows that matching is by exact class.
        bus.publish(new Event<>(Object.class, "x"));
        assertEquals(List.of(), ints);
        assertEquals(2, ownRuns.size());
        // The Number subscriber, added without an executor, is scheduled on the bus's own
        // executor.
        assertEquals(1, busRuns.size());
        ownRuns.forEach(Runnable::run);
        busRuns.forEach(Runnable::run);
        // The queued 1 is delivered ahead of the 2 published after the drain.
        assertEquals(List.of(1, 2), ints);
        assertEquals(List.of(3.5), numbers);
    }
}
