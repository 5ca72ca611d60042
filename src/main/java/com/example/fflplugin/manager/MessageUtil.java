/*
 * Loads chat message templates from messages.yml in the plugin data folder, writing a built-in
 * default set the first time. Every key has a "normal" and a "cat" text, chosen by one static flag
 * shared by all callers. send looks the text up through getRaw, swaps {name} placeholders for the
 * given values, then renders the result as MiniMessage behind a gold [FFL] prefix. init must run
 * before any lookup, because messages stays null until then.
 */
package com.example.fflplugin.manager;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageUtil {
    /**
     * Global switch: changing it affects every later message for every recipient.
     */
    private static boolean catMode = false;
    private static YamlConfiguration messages;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Defaults are written only when the file is absent. An existing file is loaded as it is, so
     * keys missing from it are not filled back in.
     */
    public static void init(File dataFolder) {
        File msgFile = new File(dataFolder, "messages.yml");
        if (!msgFile.exists()) {
            // Creates the folder so that saving the new file can succeed.
            dataFolder.mkdirs();
            saveDefaultMessages(msgFile);
        }
        messages = YamlConfiguration.loadConfiguration(msgFile);
    }

    public static void setCatMode(boolean enabled) {
        catMode = enabled;
    }

    public static boolean isCatMode() {
        return catMode;
    }

    /**
     * Each "{key}" is replaced at every occurrence, e.g. target "Alex" fills both spots in
     * share_received. Placeholders with no value stay as literal text.
     */
    public static void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String text = getRaw(key);
        if (text == null) {
            // A missing key is reported with a legacy § colour code instead of MiniMessage.
            sender.sendMessage("§c[FFL] 消息未找到: " + key);
            return;
        }
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        // The leading <!i> turns italics off for the whole line.
        sender.sendMessage(MM.deserialize("<!i><gold>[FFL]</gold> " + text));
    }

    public static void send(CommandSender sender, String key) {
        // The empty map leaves the template text unchanged apart from the prefix.
        send(sender, key, Map.of());
    }

    /**
     * With cat mode on, "reloaded" is looked up as "reloaded.cat", falling back to
     * "reloaded.normal"; null only when both are absent. With cat mode off, both lookups use the
     * normal key.
     */
    public static String getRaw(String key) {
        String variant = catMode ? "cat" : "normal";
        String text = messages.getString(key + "." + variant);
        if (text == null) text = messages.getString(key + ".normal");
        return text;
    }

    /**
     * Builds the defaults in memory and saves them once; a save error is printed and init still
     * goes on to load the file.
     */
    private static void saveDefaultMessages(File file) {
        YamlConfiguration cfg = new YamlConfiguration();

        cfg.set("cat_mode_hint.normal", "猫娘模式已关闭");
        cfg.set("cat_mode_hint.cat", "猫娘模式关掉了喵~");

        // {target} is the other player's name, filled in by whoever calls send.
        cfg.set("share_request_sent.normal", "<gray>已向 </gray><yellow>{target}</yellow><gray> 发送共享申请，请等待对方回应</gray>");
        cfg.set("share_request_sent.cat", "<gray>向 </gray><yellow>{target}</yellow><gray> 发出了共享申请喵~ 等一等等回复哦</gray><light_purple>(>ω<)</light_purple>");

        cfg.set("share_received.normal", "<yellow>{target}</yellow><gray> 想和你共享位置！输入 </gray><yellow>/ffl accept {target}</yellow><gray> 接受</gray>");
        cfg.set("share_received.cat", "<yellow>{target}</yellow><gray> 想找你一起玩喵！输入 </gray><yellow>/ffl accept {target}</yellow><gray> 接受~</gray><light_purple>(>ω<)</light_purple>");

        cfg.set("share_accepted.normal", "<green>你已接受 </green><yellow>{target}</yellow><green> 的共享申请，现在你们可以互相看到对方位置了！</green>");
        cfg.set("share_accepted.cat", "<green>接受了 </green><yellow>{target}</yellow><green> 的共享申请！你们可以互相看到位置了喵~</green><light_purple>ヽ(✿ﾟ▽ﾟ)ノ</light_purple>");

        cfg.set("share_denied.normal", "<red>已拒绝 </red><yellow>{target}</yellow><red> 的共享申请</red>");
        cfg.set("share_denied.cat", "<red>拒绝了 </red><yellow>{target}</yellow><red> 的共享申请的说</red>");

        cfg.set("share_cancelled.normal", "<gray>已取消与 </gray><yellow>{target}</yellow><gray> 的位置共享</gray>");
        cfg.set("share_cancelled.cat", "<gray>和 </gray><yellow>{target}</yellow><gray> 的位置共享取消了喵</gray>");

        cfg.set("share_cancelled_by_other.normal", "<yellow>{target}</yellow><gray> 已取消与你的位置共享</gray>");
        cfg.set("share_cancelled_by_other.cat", "<yellow>{target}</yellow><gray> 取消和你共享位置了的说……</gray><gray>(´･ω･`)</gray>");

        // The normal text uses {time} and the cat text has no {time} placeholder.
        cfg.set("timeout_applicant.normal", "<gray>你在 {time} 对 </gray><yellow>{target}</yellow><gray> 发送的共享申请未及时回应，已超时，请重新发起</gray>");
        cfg.set("timeout_applicant.cat", "<gray>等了半天 </gray><yellow>{target}</yellow><gray> 都没回应喵……申请过期了，想再试试就重新发一次叭</gray><gray>(´･ω･`)</gray>");

        cfg.set("timeout_target.normal", "<gray>你未对 </gray><yellow>{target}</yellow><gray> 在 {time} 发送的共享申请做出及时回应，已自动拒绝</gray>");
        cfg.set("timeout_target.cat", "<gray>没有及时回应 </gray><yellow>{target}</yellow><gray> 的共享申请喵……已经自动拒绝啦</gray>");

        cfg.set("already_paired.normal", "<yellow>{target}</yellow><gray> 已经是你的共享好友了</gray>");
        cfg.set("already_paired.cat", "<yellow>{target}</yellow><gray> 已经是你的共享好友了喵~</gray>");

        cfg.set("player_banned.normal", "<red>你已被禁止使用 FellowFinderLight 功能</red>");
        cfg.set("player_banned.cat", "<red>你被禁止用 FFL 了说……</red>");

        cfg.set("target_banned.normal", "<red>对方已被禁止使用 FellowFinderLight 功能</red>");
        cfg.set("target_banned.cat", "<red>对方被禁止用 FFL 了喵……</red>");

        cfg.set("self_not_found.normal", "<red>请确认目标玩家当前在线且输入正确</red>");
        cfg.set("self_not_found.cat", "<red>找不到你说的那个人喵……确认他在线嘛？</red>");

        cfg.set("no_pairs.normal", "<gray>你还没有任何共享好友</gray>");
        cfg.set("no_pairs.cat", "<gray>你还没有共享好友喵……快去邀请别人叭</gray>");

        // {count} is the number of pairs; each list line takes {name} and {since}.
        cfg.set("pair_list_header.normal", "<gold>===== 你的共享好友 ({count}) =====</gold>");
        cfg.set("pair_list_header.cat", "<gold>===== 你的共享好友 ({count}) =====</gold>");

        cfg.set("pair_list_item.normal", "<gray>  - </gray><yellow>{name}</yellow> <dark_gray>({since})</dark_gray>");
        cfg.set("pair_list_item.cat", "<gray>  - </gray><yellow>{name}</yellow> <dark_gray>({since})</dark_gray>");

        // Takes {target}, {dimension}, {x}, {y}, {z}, {dist} and {direction}. {direction} sits
        // outside any colour tag, so any markup in its value is rendered as its own.
        cfg.set("locate_result.normal", "<green>{target}</green><gray> 在 </gray><green>{dimension}</green><gray> ({x}, {y}, {z})，距离你 </gray><green>{dist}</green><gray> 格，</gray>{direction}");
        cfg.set("locate_result.cat", "<green>{target}</green><gray> 在 </gray><green>{dimension}</green><gray> ({x}, {y}, {z}) 呢喵~ 离你 </gray><green>{dist}</green><gray> 格远，</gray>{direction}");

        cfg.set("facing_target.normal", "<green>你正对着目标玩家！</green>");
        cfg.set("facing_target.cat", "<green>正对着人家呢，好厉害！</green><light_purple>(★ω★)</light_purple>");

        // {angle} is the turn needed in degrees; the clockwise and counter-clockwise keys differ
        // only in wording.
        cfg.set("direction_clockwise.normal", "<gray>你需要顺时针转 </gray><green>{angle}°</green>");
        cfg.set("direction_clockwise.cat", "<gray>朝顺时针方向转 </gray><green>{angle}°</green><gray> 就能看到他喵</gray>");

        cfg.set("direction_counter.normal", "<gray>你需要逆时针转 </gray><green>{angle}°</green>");
        cfg.set("direction_counter.cat", "<gray>朝逆时针方向转 </gray><green>{angle}°</green><gray> 就能找到他了喵</gray>");

        cfg.set("height_same.normal", "<gray>对方与你同层</gray>");
        cfg.set("height_same.cat", "<gray>对方跟你差不多高呢</gray>");

        // {diff} is the height gap in blocks, used by both the above and below texts.
        cfg.set("height_above.normal", "<gray>对方在你上方 </gray><green>{diff}</green><gray> 格</gray>");
        cfg.set("height_above.cat", "<gray>那家伙在你上面 </gray><green>{diff}</green><gray> 格的地方喵</gray>");

        cfg.set("height_below.normal", "<gray>对方在你下方 </gray><green>{diff}</green><gray> 格</gray>");
        cfg.set("height_below.cat", "<gray>那家伙在你下面 </gray><green>{diff}</green><gray> 格呢</gray>");

        // {player} matches the placeholder key that the join and quit notices in BroadcastManager
        // pass in.
        cfg.set("online_notify.normal", "<gray>已与您配对的玩家 </gray><yellow>{player}</yellow><gray> 已上线，正在为您寻找对方位置</gray>");
        cfg.set("online_notify.cat", "<gray>和您配对的 </gray><yellow>{player}</yellow><gray> 上线啦！正在找他的位置喵~ 好期待</gray><light_purple>(｀・ω・´)</light_purple>");

        cfg.set("offline_notify.normal", "<gray>已和您配对的玩家 </gray><yellow>{player}</yellow><gray> 已离线，对方位置功能不可用</gray>");
        cfg.set("offline_notify.cat", "<gray>和您配对的 </gray><yellow>{player}</yellow><gray> 下线了喵……暂时看不到他了</gray><gray>(´-ω-`)</gray>");

        // Admin ban confirmations reuse {target} for the affected player.
        cfg.set("admin_banned.normal", "<red>已封禁 </red><yellow>{target}</yellow><red> 的 FFL 功能</red>");
        cfg.set("admin_banned.cat", "<red>把 </red><yellow>{target}</yellow><red> 的 FFL 功能封禁了喵！干坏事可不行！</red><red>ヽ(`Д´)ノ</red>");

        cfg.set("admin_unbanned.normal", "<green>已解封 </green><yellow>{target}</yellow><green> 的 FFL 功能</green>");
        cfg.set("admin_unbanned.cat", "<green>把 </green><yellow>{target}</yellow><green> 的 FFL 解封了喵~ 要乖乖的哦</green>");

        cfg.set("reloaded.normal", "<green>配置已重载</green>");
        cfg.set("reloaded.cat", "<green>配置重新加载完成喵~</green>");

        try {
            cfg.save(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
