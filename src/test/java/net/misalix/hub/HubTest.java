/*
 * Tests Hub<String> delivery: listeners from logger append their name, the channel and the message
 * to log, so one check of log shows who got which message, on which channel and in what order.
 * JUnit makes a fresh HubTest for each test, so hub and log always start empty.
 */
package net.misalix.hub;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HubTest {
    final Hub<String> hub = new Hub<>();
    final List<String> log = new ArrayList<>();

    Hub.Listener<String> logger(final String name) {
        return new Hub.Listener<String>() {
            @Override
            public boolean receiveMessage(int channel, String message) {
                log.add(name + channel + message);
                return true;
            }
        };
    }

    @Test
    public void deliversToEverySubscriberOfTheChannelInOrder() {
        Hub.Listener<String> a = logger("a"), b = logger("b");
        hub.subscribe(a, 5, 9);
        hub.subscribe(b, 5);
        // Subscribing a to channel 5 a second time must not make it receive twice: a5x appears
        // only once in the expected log.
        hub.subscribe(a, 5);
        hub.sendMessage("x", 5);
        // A null message is still delivered, and string concatenation turns it into a9null.
        hub.sendMessage(null, 9);
        hub.sendMessage("y", 7);
        assertEquals(List.of("a5x", "b5x", "a9null"), log);
    }

    @Test
    public void unsubscribingDuringDeliveryIsSafe() {
        final Hub.Listener<String> b = logger("b");
        Hub.Listener<String> a = new Hub.Listener<String>() {
            @Override
            public boolean receiveMessage(int channel, String message) {
                log.add("a");
                hub.unsubscribe(this, 2);
                hub.unsubscribe(b, 2);
                return false;
            }
        };
        hub.subscribe(a, 2);
        hub.subscribe(b, 2);
        hub.subscribe(logger("c"), 2);
        hub.sendMessage("1", 2);
        hub.sendMessage("2", 2);
        // b is removed by a before its turn, so it misses even the first message, while c,
        // subscribed after b, still gets both.
        assertEquals(List.of("a", "c21", "c22"), log);
    }
}
