/*
 * Dispatches /ffl subcommands in a fixed order: first the admin gate, then reload and cat, which
 * take no name, then list, and last a lookup of the named online player that ban, unban and the
 * player-only subcommands all use. Pairs, requests and bans live in ShareManager, which this class
 * only queries and updates. Every reply is sent through MessageUtil by message key, with
 * placeholders such as {target} filled from a map. ban and unban are handled before the check that
 * the sender is a player, so the console can use them, while share, accept, deny, cancel and
 * locate need a player.
 */
package com.example.fflplugin.command;

import com.example.fflplugin.FFLPlugin;
import com.example.fflplugin.manager.MessageUtil;
import com.example.fflplugin.manager.ShareManager;
import com.example.fflplugin.model.SharePair;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /ffl. Names resolve to online players only. ban, unban, reload and cat need ffl.admin
 * and do nothing without it; the other subcommands are for players. Returning false makes the
 * server show the usage from plugin.yml.
 */
public class FFLCommand implements CommandExecutor {
    /**
     * Checked against the already lower-cased subcommand, so "/ffl BAN" is gated the same as "/ffl
     * ban".
     */
    private static final Set<String> ADMIN_COMMANDS = Set.of("ban", "unban", "reload", "cat");
    // Within this many degrees either side the player counts as facing the partner
    private static final int FACING_ANGLE = 10;
    /**
     * Formats each pair's start as a calendar date in the server's own time zone, the same date
     * the list test expects from LocalDate.now().
     */
    private static final DateTimeFormatter SINCE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());

    private final FFLPlugin plugin;
    private final ShareManager shareManager;

    public FFLCommand(FFLPlugin plugin, ShareManager shareManager) {
        this.plugin = plugin;
        this.shareManager = shareManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) return false;
        // Locale.ROOT keeps the lower-casing independent of the server's default locale, so the
        // string matches below cannot fail on locale-specific case rules.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // Returning true with no message means a sender without the permission sees nothing at
        // all, neither an error nor the usage.
        if (ADMIN_COMMANDS.contains(sub) && !sender.hasPermission("ffl.admin")) return true;
        if (sub.equals("reload")) {
            plugin.reload();
            MessageUtil.send(sender, "reloaded");
            return true;
        }
        if (sub.equals("cat")) {
            // The toggle lives only in MessageUtil; the next reload sets it back to the cat-mode
            // value in config.yml.
            MessageUtil.setCatMode(!MessageUtil.isCatMode());
            // Only switching the mode off sends a message; switching it on is silent.
            if (!MessageUtil.isCatMode()) MessageUtil.send(sender, "cat_mode_hint");
            return true;
        }
        if (sub.equals("list")) {
            // The console has no pairs of its own, so it gets the usage text.
            if (!(sender instanceof Player player)) return false;
            list(player);
            return true;
        }
        // Every subcommand left from here on needs a player name as its second word.
        if (args.length < 2) return false;
        // The name is resolved before the subcommand is checked, so "/ffl foo nobody" reports the
        // player as not found rather than showing the usage.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            MessageUtil.send(sender, "self_not_found");
            return true;
        }
        Map<String, String> targetName = Map.of("target", target.getName());
        // ban and unban come before the player check at the next step so that the console can run
        // them.
        if (sub.equals("ban")) {
            shareManager.ban(target.getUniqueId());
            MessageUtil.send(sender, "admin_banned", targetName);
            return true;
        }
        if (sub.equals("unban")) {
            shareManager.unban(target.getUniqueId());
            MessageUtil.send(sender, "admin_unbanned", targetName);
            return true;
        }
        // share, accept, deny, cancel and locate act for the sender, so the console gets the usage
        // text.
        if (!(sender instanceof Player player)) return false;
        switch (sub) {
            case "share" -> share(player, target, targetName);
            case "accept" -> {
                // When accept returns false nothing is sent from here, so accepting a request that
                // does not exist is silent.
                if (shareManager.accept(player, target)) MessageUtil.send(player, "share_accepted", targetName);
            }
            case "deny" -> {
                // The result of deny is not checked, so the denial message is sent even when there
                // was no request to drop.
                shareManager.deny(player, target);
                MessageUtil.send(player, "share_denied", targetName);
            }
            case "cancel" -> {
                // Both sides hear of it only when cancel returns true.
                if (shareManager.cancel(player, target)) {
                    MessageUtil.send(player, "share_cancelled", targetName);
                    // In the partner's message {target} is the player who cancelled.
                    MessageUtil.send(target, "share_cancelled_by_other", Map.of("target", player.getName()));
                }
            }
            case "locate" -> locate(player, target);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * The checks run in order: the sender's own ban, then the target's ban, then an existing pair,
     * and only then the request; if sendRequest returns false, this method sends nothing.
     */
    private void share(Player player, Player target, Map<String, String> targetName) {
        if (shareManager.isBanned(player.getUniqueId())) {
            MessageUtil.send(player, "player_banned");
        } else if (shareManager.isBanned(target.getUniqueId())) {
            MessageUtil.send(player, "target_banned");
        } else if (shareManager.arePaired(player.getUniqueId(), target.getUniqueId())) {
            MessageUtil.send(player, "already_paired", targetName);
        } else if (shareManager.sendRequest(player, target)) {
            MessageUtil.send(player, "share_request_sent", targetName);
            MessageUtil.send(target, "share_received", Map.of("target", player.getName()));
        }
    }

    /**
     * Offline partners are named by the name the server remembers.
     */
    private void list(Player player) {
        List<SharePair> pairList = shareManager.getPairsFor(player.getUniqueId());
        if (pairList.isEmpty()) {
            MessageUtil.send(player, "no_pairs");
            return;
        }
        MessageUtil.send(player, "pair_list_header", Map.of("count", String.valueOf(pairList.size())));
        for (SharePair pair : pairList) {
            // getOther gives the partner's UUID; a partner the server has no name for is shown
            // under a fixed fallback text instead of null.
            String name = Bukkit.getOfflinePlayer(pair.getOther(player.getUniqueId())).getName();
            MessageUtil.send(player, "pair_list_item", Map.of("name", name != null ? name : "未知",
                    "since", SINCE_FORMAT.format(pair.getSince())));
        }
    }

    /**
     * Only a partner can be located; anyone else is not found.
     */
    private void locate(Player player, Player target) {
        // A player who is online but not a partner gets the same not-found reply as an unknown
        // name.
        if (!shareManager.arePaired(player.getUniqueId(), target.getUniqueId())) {
            MessageUtil.send(player, "self_not_found");
            return;
        }
        Location from = player.getLocation(), to = target.getLocation();
        // The offsets use exact coordinates; the distance and the turn are worked out from them,
        // while the height step below uses block coordinates.
        double dx = to.getX() - from.getX(), dy = to.getY() - from.getY(), dz = to.getZ() - from.getZ();
        // Yaw 0 faces +z and grows clockwise seen from above, so the yaw facing the partner is
        // atan2(-dx, dz). The turn is taken the short way round, in [-180, 180).
        double turn = Math.toDegrees(Math.atan2(-dx, dz)) - from.getYaw();
        // Java's % keeps the sign, so adding 540 keeps the value positive before the second %.
        // From alice at 0 64 0 with yaw 170 to bob at 1 64 -10: atan2(-1, -10) is about -174.3°,
        // turn is -344.3, -344.3 + 540 = 195.7, and 195.7 - 180 = 15.7, a 16° clockwise turn.
        turn = ((turn % 360) + 540) % 360 - 180;
        // Because the rounded value is compared, a turn of 10.4° rounds to 10 and still counts as
        // facing the partner.
        long angle = Math.round(Math.abs(turn));
        String direction = angle <= FACING_ANGLE ? MessageUtil.getRaw("facing_target")
                : MessageUtil.getRaw(turn > 0 ? "direction_clockwise" : "direction_counter")
                .replace("{angle}", String.valueOf(angle));
        // Whole blocks are compared, so positions at y 64.1 and 64.9 count as the same level.
        int diff = to.getBlockY() - from.getBlockY();
        String height = diff == 0 ? MessageUtil.getRaw("height_same")
                : MessageUtil.getRaw(diff > 0 ? "height_above" : "height_below")
                .replace("{diff}", String.valueOf(Math.abs(diff)));
        // dist is the straight-line distance in three dimensions, rounded to whole blocks;
        // dimension is the name of the partner's world.
        MessageUtil.send(player, "locate_result", Map.of("target", target.getName(),
                "dimension", to.getWorld().getName(), "x", String.valueOf(to.getBlockX()),
                "y", String.valueOf(to.getBlockY()), "z", String.valueOf(to.getBlockZ()),
                "dist", String.valueOf(Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz))),
                "direction", direction + "，" + height));
    }
}
