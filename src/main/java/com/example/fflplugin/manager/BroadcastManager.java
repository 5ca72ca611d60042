/*
 * Runs as a repeating task that, each time the server is fast enough, sends every online player
 * the positions of their online share partners as one binary plugin message. Pairs and bans come
 * from ShareManager. Partner positions are cached in lastLocations and only re-read when hasMoved
 * reports movement. afkSince records when a partner was first seen standing still, and
 * sendPositionPacket uses it to tag each entry "stay" or "move". Join and quit hooks send partners
 * chat notices through MessageUtil, and the quit hook clears both caches.
 */
package com.example.fflplugin.manager;

import com.example.fflplugin.model.PlayerLocation;
import com.example.fflplugin.model.SharePair;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.ChannelNotRegisteredException;

/**
 * Periodic task that sends each online, unbanned player the positions of their online, unbanned
 * share partners over a plugin channel. tickCounter counts calls to run; the time a partner has
 * stood still is counted in server ticks.
 */
public class BroadcastManager implements Runnable {

    /**
     * sendPluginMessage only works on this channel after the constructor has registered it as
     * outgoing.
     */
    private static final String CHANNEL = "ffl:position";

    private final Plugin plugin;
    private final ShareManager shareManager;
    /**
     * Keyed by partner UUID; an entry is reused unchanged (name, world, flags included) until
     * movement is detected, and is dropped only on quit.
     */
    private final Map<UUID, PlayerLocation> lastLocations = new ConcurrentHashMap<>();
    private final Map<UUID, Long> afkSince = new ConcurrentHashMap<>(); // 静止开始的tick

    // 配置
    private int tickInterval = 40;
    private int afkTimeout = 1200; // 60秒*20tick
    private double tpsNormal = 18.0;
    private double tpsReduced = 15.0;
    private double tpsMinimal = 10.0;

    private int currentMultiplier = 1;
    private int tickCounter = 0;

    public BroadcastManager(Plugin plugin, ShareManager shareManager) {
        this.plugin = plugin;
        this.shareManager = shareManager;
        Bukkit.getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL);
    }

    public void loadConfig(FileConfiguration config) {
        tickInterval = config.getInt("broadcast-interval", 40);
        // The config gives seconds and the field holds ticks: the default 60 becomes 1200.
        afkTimeout = config.getInt("afk-timeout", 60) * 20;
        tpsNormal = config.getDouble("tps-thresholds.normal", 18.0);
        tpsReduced = config.getDouble("tps-thresholds.reduced", 15.0);
        tpsMinimal = config.getDouble("tps-thresholds.minimal", 10.0);
    }

    @Override
    public void run() {
        // Index 0 of Paper's TPS array is the one-minute average.
        double tps = Bukkit.getTPS()[0];
        // Below the minimal threshold nothing is sent and tickCounter is left as it is.
        if (tps < tpsMinimal) return;

        // 根据TPS调整倍率
        if (tps < tpsReduced) currentMultiplier = 4;
        else if (tps < tpsNormal) currentMultiplier = 2;
        else currentMultiplier = 1;

        tickCounter++;
        // Broadcasts on every multiplier-th call, e.g. TPS 16 gives multiplier 2, so counts go 1
        // (skip), 2 (send, reset).
        if (tickCounter < currentMultiplier) return;
        tickCounter = 0;

        // 过期清理
        shareManager.checkExpired(60000L);

        // 收集在线玩家
        Map<UUID, Player> onlinePlayers = new HashMap<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            onlinePlayers.put(p.getUniqueId(), p);
        }

        // 广播给每个玩家
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            // A banned receiver gets no packet at all.
            if (shareManager.isBanned(uuid)) continue;

            List<SharePair> pairList = shareManager.getPairsFor(uuid);
            if (pairList.isEmpty()) continue;

            List<PlayerLocation> locations = new ArrayList<>();
            for (SharePair pair : pairList) {
                UUID otherUuid = pair.getOther(uuid);
                if (otherUuid == null) continue;

                Player other = onlinePlayers.get(otherUuid);
                // Offline or banned partners are left out of this receiver's list.
                if (other == null || shareManager.isBanned(otherUuid)) continue;

                // 检查移动或AFK
                PlayerLocation loc = lastLocations.get(otherUuid);

                // First sighting of this partner: cache a full snapshot and clear any stale
                // stationary mark.
                if (loc == null) {
                    loc = new PlayerLocation(otherUuid, other.getName(),
                            other.getLocation().getX(), other.getLocation().getY(), other.getLocation().getZ(),
                            other.getWorld().getName(), getFlags(other));
                    lastLocations.put(otherUuid, loc);
                    afkSince.remove(otherUuid);
                } else if (loc.hasMoved(other.getLocation().getX(), other.getLocation().getY(), other.getLocation().getZ())) {
                    loc = new PlayerLocation(otherUuid, other.getName(),
                            other.getLocation().getX(), other.getLocation().getY(), other.getLocation().getZ(),
                            other.getWorld().getName(), getFlags(other));
                    lastLocations.put(otherUuid, loc);
                    afkSince.remove(otherUuid);
                } else {
                    // 未移动
                    afkSince.computeIfAbsent(otherUuid, k -> (long) Bukkit.getCurrentTick());
                }

                // Stationary partners are still sent, using their cached snapshot.
                locations.add(loc);
            }

            if (!locations.isEmpty()) {
                sendPositionPacket(player, locations, onlinePlayers);
            }
        }
    }

    /**
     * Packet layout: "update", an int count, then for each entry the UUID string, name, x, y, z as
     * doubles, dimension, one flag byte, and "stay" or "move". Strings use DataOutput's
     * length-prefixed modified UTF-8.
     */
    private void sendPositionPacket(Player receiver, List<PlayerLocation> locations, Map<UUID, Player> onlinePlayers) {
        try {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("update");
            out.writeInt(locations.size());
            for (PlayerLocation loc : locations) {
                UUID otherUuid = loc.getUuid();
                // All three tests must pass. For example, with a timeout of 1200, a start tick of
                // 5000 and a current tick of 6300, the gap is 1300 ≥ 1200, so the entry is "stay".
                boolean afk = !loc.hasMovedRecently() && afkSince.containsKey(otherUuid) && Bukkit.getCurrentTick() - afkSince.get(otherUuid) >= afkTimeout;
                out.writeUTF(otherUuid.toString());
                out.writeUTF(loc.getName());
                out.writeDouble(loc.getX());
                out.writeDouble(loc.getY());
                out.writeDouble(loc.getZ());
                out.writeUTF(loc.getDimension());
                out.writeByte(loc.getFlags());
                out.writeUTF(afk ? "stay" : "move");
            }
            try {
                receiver.sendPluginMessage(plugin, CHANNEL, out.toByteArray());
            } catch (ChannelNotRegisteredException ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Bit 0x01 is sneaking, 0x02 is invisible and 0x04 is spectator; a sneaking spectator gives
     * 0x05.
     */
    private byte getFlags(Player player) {
        byte flags = 0;
        if (player.isSneaking()) flags |= 0x01;
        if (player.isInvisible()) flags |= 0x02;
        if (player.getGameMode() == GameMode.SPECTATOR) flags |= 0x04;
        return flags;
    }

    public void onPlayerMove(Player player) {
        // Restarts the stationary countdown, so the next unmoved round records a fresh start tick.
        afkSince.remove(player.getUniqueId());
    }

    public void onPlayerQuit(Player player) {
        UUID uuid = player.getUniqueId();
        // Clearing both caches makes a rejoin start with a new snapshot, not an old position.
        lastLocations.remove(uuid);
        afkSince.remove(uuid);
        // 通知配对的在线玩家
        List<SharePair> pairList = shareManager.getPairsFor(uuid);
        for (SharePair pair : pairList) {
            UUID otherUuid = pair.getOther(uuid);
            if (otherUuid == null) continue;
            Player other = Bukkit.getPlayer(otherUuid);
            // Only partners online right now are told.
            if (other != null) {
                MessageUtil.send(other, "offline_notify", Map.of("player", player.getName()));
            }
        }
    }

    public void onPlayerJoin(Player player) {
        // 延迟2秒通知配对方上线
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Pairs are read when the delayed task runs, so partners who are online 40 ticks after
            // the join are the ones notified.
            List<SharePair> pairList = shareManager.getPairsFor(player.getUniqueId());
            for (SharePair pair : pairList) {
                UUID otherUuid = pair.getOther(player.getUniqueId());
                if (otherUuid == null) continue;
                Player other = Bukkit.getPlayer(otherUuid);
                if (other != null) {
                    MessageUtil.send(other, "online_notify", Map.of("player", player.getName()));
                }
            }
        }, 40L);
    }
}
