/*
 * Sends messages to listeners that are kept in one list per integer channel; a listener may be on
 * many channels but at most once on each.
 */
package net.misalix.hub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchronous publish/subscribe by channel: sendMessage hands the message to every listener of the
 * channel, in subscription order, before it returns.
 */
public class Hub<T> {

    public interface Listener<T> {
        /** @return true when handled */
        boolean receiveMessage(int channel, T message);
    }

    final Map<Integer, List<Listener<T>>> channels = new HashMap<>();

    public void subscribe(Listener<T> listener, int... channels) {
        for (int channel : channels) {
            // A channel's list is created on its first subscription and never removed, so a
            // channel that has been emptied keeps an empty list.
            List<Listener<T>> list = this.channels.computeIfAbsent(channel, k -> new ArrayList<>());
            // contains uses equals, so subscribing an equal listener again to the same channel
            // does nothing.
            if (!list.contains(listener))
                list.add(listener);
        }
    }

    public void unsubscribe(Listener<T> listener, int... channels) {
        for (int channel : channels) {
            List<Listener<T>> list = this.channels.get(channel);
            // Channels that were never subscribed to are skipped.
            if (list != null)
                list.remove(listener);
        }
    }

    /**
     * The boolean from receiveMessage is ignored, so every listener gets the message even after
     * one has handled it.
     */
    public void sendMessage(T message, int channel) {
        List<Listener<T>> list = channels.get(channel);
        // A message sent to a channel with no subscribers is dropped without error.
        if (list == null)
            return;
        // A snapshot: listeners may subscribe, unsubscribe or send during delivery. One unsubscribed
        // meanwhile is skipped.
        for (Listener<T> listener : new ArrayList<>(list))
            if (list.contains(listener))
                listener.receiveMessage(channel, message);
    }
}
