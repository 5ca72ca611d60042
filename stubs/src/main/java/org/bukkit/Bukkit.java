package org.bukkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Paper server's static entry point. It holds the one server that the stand-in
 * console runs: the players it has seen, the TPS it was told, its scheduler, messenger and events.
 */
public final class Bukkit {
    /** Every player seen since the start, so offline ones keep their names. */
    static final Map<UUID, Player> known = new HashMap<>();
    static final Map<UUID, Player> online = new LinkedHashMap<>();
    static double tps;
    static BukkitScheduler scheduler;
    static Messenger messenger;
    static PluginManager pluginManager;

    private Bukkit() {
    }

    /** Starts a fresh, empty server. */
    static void reset() {
        known.clear();
        online.clear();
        tps = 20.0;
        scheduler = new BukkitScheduler();
        messenger = new Messenger();
        pluginManager = new PluginManager();
    }

    public static Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    public static Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The name of a player never seen is null. */
    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = known.get(uuid);
        return player != null ? player : () -> null;
    }

    public static Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    /** The 1, 5 and 15 minute averages are all the value the console set. */
    public static double[] getTPS() {
        return new double[]{tps, tps, tps};
    }

    public static int getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static Messenger getMessenger() {
        return messenger;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }
}
