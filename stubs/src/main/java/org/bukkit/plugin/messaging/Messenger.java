package org.bukkit.plugin.messaging;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/** Stand-in for the registry of the channels each plug-in sends on. */
public class Messenger {
    private final Set<Map.Entry<Plugin, String>> outgoing = new HashSet<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(Map.entry(plugin, channel));
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(Map.entry(plugin, channel));
    }
}
