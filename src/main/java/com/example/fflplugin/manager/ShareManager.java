/*
 * Keeps player share pairs, a ban list and pending share requests in memory, and persists pairs
 * and bans to pairs.json in the given data folder. A request flows from sendRequest into the
 * pending set, then either accept turns it into a SharePair indexed under both players, or deny or
 * checkExpired drops it. Every change to pairs or bans calls save, which rewrites the whole file,
 * while load runs once from the constructor. Pending requests are never written, so a restart
 * discards them.
 */
package com.example.fflplugin.manager;

import com.example.fflplugin.model.SharePair;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ShareManager {
    /**
     * Each pair object is stored in the sets of both of its players, so lookups from either side
     * find it, and any removal must touch both sets.
     */
    private final Map<UUID, Set<SharePair>> pairs = new ConcurrentHashMap<>();
    private final Set<UUID> bannedPlayers = ConcurrentHashMap.newKeySet();
    /**
     * PendingRequest does not override equals, so removal works only through predicates or the
     * exact instance found.
     */
    private final Set<PendingRequest> pendingRequests = ConcurrentHashMap.newKeySet();
    private final File dataFile;

    private static class PendingRequest {
        final UUID from, to;
        final long createdAt;

        PendingRequest(UUID from, UUID to) {
            this.from = from;
            this.to = to;
            this.createdAt = System.currentTimeMillis();
        }

        /**
         * The comparison is strict: created at 1000 with a 500 ms timeout, the request is still
         * live at 1500 and expired at 1501.
         */
        boolean isExpired(long timeoutMs) {
            return System.currentTimeMillis() - createdAt > timeoutMs;
        }
    }

    public ShareManager(File dataFolder) {
        this.dataFile = new File(dataFolder, "pairs.json");
        // The folder has to exist for save to create its temp file beside pairs.json later.
        dataFolder.mkdirs();
        load();
    }

    /**
     * Only the sender's ban is checked, not the target's. A repeated request from the same sender
     * to the same target replaces the old one, which restarts its timeout.
     */
    public boolean sendRequest(Player from, Player to) {
        UUID f = from.getUniqueId(), t = to.getUniqueId();
        if (bannedPlayers.contains(f)) return false;
        if (arePaired(f, t)) return false;
        pendingRequests.removeIf(r -> r.from.equals(f) && r.to.equals(t));
        pendingRequests.add(new PendingRequest(f, t));
        return true;
    }

    /**
     * If several players have asked the same target, the one returned depends on the set's
     * iteration order.
     */
    public PendingRequest getRequestTo(UUID target) {
        return pendingRequests.stream().filter(r -> r.to.equals(target)).findFirst().orElse(null);
    }

    public boolean accept(Player accepter, Player requester) {
        UUID a = accepter.getUniqueId(), r = requester.getUniqueId();
        // Only a request sent by the requester to the accepter matches, so a request in the other
        // direction cannot be accepted this way.
        PendingRequest req = pendingRequests.stream()
                .filter(p -> p.from.equals(r) && p.to.equals(a)).findFirst().orElse(null);
        if (req == null) return false;
        pendingRequests.remove(req);
        SharePair pair = new SharePair(a, r, Instant.now());
        // SharePair equality ignores order, so adding a pair that is already present leaves the
        // set unchanged.
        pairs.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(pair);
        pairs.computeIfAbsent(r, k -> ConcurrentHashMap.newKeySet()).add(pair);
        save();
        return true;
    }

    public void deny(Player accepter, Player requester) {
        UUID a = accepter.getUniqueId(), r = requester.getUniqueId();
        pendingRequests.removeIf(p -> p.from.equals(r) && p.to.equals(a));
    }

    /**
     * Either player can cancel. The removal works from both sides because the stored pair equals
     * the one found.
     */
    public boolean cancel(Player canceller, Player target) {
        UUID c = canceller.getUniqueId(), t = target.getUniqueId();
        SharePair pair = findPair(c, t);
        if (pair == null) return false;
        pairs.getOrDefault(c, Set.of()).remove(pair);
        pairs.getOrDefault(t, Set.of()).remove(pair);
        save();
        return true;
    }

    public List<SharePair> getPairsFor(UUID uuid) {
        // Returns a snapshot, so later pair changes do not show up in the list.
        return List.copyOf(pairs.getOrDefault(uuid, Set.of()));
    }

    public boolean arePaired(UUID a, UUID b) {
        return findPair(a, b) != null;
    }

    public SharePair findPair(UUID a, UUID b) {
        // Searching only a's set is enough because every pair is indexed under both of its
        // players.
        return pairs.getOrDefault(a, Set.of()).stream()
                .filter(p -> p.involves(b)).findFirst().orElse(null);
    }

    public boolean isBanned(UUID uuid) {
        return bannedPlayers.contains(uuid);
    }

    public void ban(UUID uuid) {
        bannedPlayers.add(uuid);
        save();
    }

    public void unban(UUID uuid) {
        bannedPlayers.remove(uuid);
        save();
    }

    public void checkExpired(long timeoutMs) {
        // Expired requests are removed whether or not either player is online. Each online side is
        // notified, with a placeholder name when the other side is offline.
        pendingRequests.removeIf(r -> {
            if (r.isExpired(timeoutMs)) {
                Player from = Bukkit.getPlayer(r.from), to = Bukkit.getPlayer(r.to);
                // The time shown is when the expiry was detected, not when the request was made.
                String timeStr = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
                if (from != null) MessageUtil.send(from, "timeout_applicant",
                        Map.of("target", to != null ? to.getName() : "未知", "time", timeStr));
                if (to != null) MessageUtil.send(to, "timeout_target",
                        Map.of("target", from != null ? from.getName() : "未知", "time", timeStr));
                return true;
            }
            return false;
        });
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static class PairData {
        String uuid1, uuid2, since;

        PairData(String uuid1, String uuid2, String since) {
            this.uuid1 = uuid1;
            this.uuid2 = uuid2;
            this.since = since;
        }
    }

    /**
     * Write failures are printed and swallowed, so the in-memory state stays changed even if the
     * file is not updated.
     */
    private void save() {
        try {
            List<PairData> pairList = new ArrayList<>();
            // Each pair is stored under both players, so write it only once
            Set<SharePair> dedup = ConcurrentHashMap.newKeySet();
            pairs.values().forEach(s -> s.forEach(p -> {
                if (dedup.add(p))
                    pairList.add(new PairData(p.getUuid1().toString(), p.getUuid2().toString(), p.getSince().toString()));
            }));
            Map<String, Object> data = new HashMap<>();
            data.put("pairs", pairList);
            data.put("banned", bannedPlayers.stream().map(UUID::toString).toList());
            // Write to a temp file first, then atomically replace the data file
            File tmp = new File(dataFile.getParentFile(), dataFile.getName() + ".tmp");
            try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                GSON.toJson(data, w);
            }
            // The atomic move means pairs.json is replaced whole and is never left half-written.
            Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        // A missing file leaves the manager with no pairs and no bans.
        if (!dataFile.exists()) return;
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> data = GSON.fromJson(r, type);
            // Gson returns null for an empty file.
            if (data == null) return;
            Object pairObj = data.get("pairs");
            if (pairObj instanceof List<?> pairList) {
                for (Object o : pairList) {
                    if (o instanceof Map<?, ?> m) {
                        String u1 = (String) m.get("uuid1");
                        String u2 = (String) m.get("uuid2");
                        String s = (String) m.get("since");
                        // Entries missing either UUID are skipped, and a missing since value falls
                        // back to the load time.
                        if (u1 == null || u2 == null) continue;
                        SharePair p = new SharePair(UUID.fromString(u1), UUID.fromString(u2),
                                s != null ? Instant.parse(s) : Instant.now());
                        // Indexing the pair under both UUIDs matches what accept does.
                        pairs.computeIfAbsent(p.getUuid1(), k -> ConcurrentHashMap.newKeySet()).add(p);
                        pairs.computeIfAbsent(p.getUuid2(), k -> ConcurrentHashMap.newKeySet()).add(p);
                    }
                }
            }
            Object banObj = data.get("banned");
            if (banObj instanceof List<?> banList) {
                for (Object o : banList) {
                    bannedPlayers.add(UUID.fromString((String) o));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
