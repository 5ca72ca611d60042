package org.bukkit.plugin.messaging;

/** Stand-in: thrown when a plug-in sends on a channel it has not registered as outgoing. */
public class ChannelNotRegisteredException extends RuntimeException {
    public ChannelNotRegisteredException(String channel) {
        super("Channel not registered: " + channel);
    }
}
