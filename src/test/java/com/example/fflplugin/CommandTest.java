package com.example.fflplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTestBase {
    /**
     * The reply for a name that is not online, and also for locating someone who is not a partner.
     */
    private static final String NOT_FOUND = "[alice] [FFL] 请确认目标玩家当前在线且输入正确";

    @BeforeEach
    void joinBoth() {
        play("join alice", "join bob");
    }

    private void pair() {
        play("alice /ffl share bob", "bob /ffl accept alice");
    }

    /**
     * Reads the file the plug-in saves its pairs to, so a test can check whose UUID appears in it.
     */
    private String pairsJson() throws Exception {
        return Files.readString(new File(folder, "plugins/FFL/pairs.json").toPath());
    }

    @Test
    void shareAsksTheTarget() {
        assertEquals(List.of("[alice] [FFL] 已向 bob 发送共享申请，请等待对方回应",
                "[bob] [FFL] alice 想和你共享位置！输入 /ffl accept alice 接受"), play("alice /ffl share bob"));
    }

    @Test
    void acceptPairsAndSaves() throws Exception {
        play("alice /ffl share bob");
        assertEquals(List.of("[bob] [FFL] 你已接受 alice 的共享申请，现在你们可以互相看到对方位置了！"),
                play("bob /ffl accept alice"));
        assertTrue(pairsJson().contains(uuid("alice").toString()));
    }

    @Test
    void denyDropsTheRequest() {
        play("alice /ffl share bob");
        assertEquals(List.of("[bob] [FFL] 已拒绝 alice 的共享申请"), play("bob /ffl deny alice"));
        // Accepting after a deny prints nothing, which shows the request was removed.
        assertEquals(List.of(), play("bob /ffl accept alice"));
        assertEquals(List.of("[bob] [FFL] 你还没有任何共享好友"), play("bob /ffl list"));
    }

    @Test
    void cancelTellsBothAndSaves() throws Exception {
        pair();
        assertEquals(List.of("[alice] [FFL] 已取消与 bob 的位置共享", "[bob] [FFL] alice 已取消与你的位置共享"),
                play("alice /ffl cancel bob"));
        assertFalse(pairsJson().contains(uuid("alice").toString()));
    }

    @Test
    void listNamesPartnersEvenOffline() {
        assertEquals(List.of("[alice] [FFL] 你还没有任何共享好友"), play("alice /ffl list"));
        pair();
        // Once bob has quit, his name still comes from the server's record of players seen since
        // start.
        play("quit bob");
        assertEquals(List.of("[alice] [FFL] ===== 你的共享好友 (1) =====", "[alice] [FFL]   - bob (" + LocalDate.now() + ")"),
                play("alice /ffl list"));
    }

    @Test
    void locateTellsWhereAndWhichWayToTurn() {
        pair();
        // Bob is straight ahead of alice along +z at her height, so the turn is 0 and the distance
        // is 10.
        assertEquals(List.of("[alice] [FFL] bob 在 world (0, 64, 10)，距离你 10 格，你正对着目标玩家！，对方与你同层"),
                play("move bob 0 64 10", "alice /ffl locate bob"));
        // yaw 0 faces +z; a partner to the west (-x) is a clockwise turn away, to the east counter-clockwise
        assertTrue(play("move bob -10 70 0", "alice /ffl locate bob").get(0).endsWith("你需要顺时针转 90°，对方在你上方 6 格"));
        // Bob at 10 60 0 gives atan2(-10, 0) = -90°, a counter-clockwise turn of 90, and 4 blocks
        // below.
        assertTrue(play("move bob 10 60 0", "alice /ffl locate bob").get(0).endsWith("你需要逆时针转 90°，对方在你下方 4 格"));
        // the turn is taken the short way round
        assertTrue(play("move alice 0 64 0 170", "move bob 1 64 -10", "alice /ffl locate bob").get(0).endsWith("你需要顺时针转 16°，对方与你同层"));
    }

    @Test
    void banKeepsAPlayerFromSharingUntilUnbanned() {
        // Making alice an operator is what gives her ffl.admin here; bob, without it, gets no
        // reply from the admin subcommands in errorPaths.
        play("op alice");
        assertEquals(List.of("[alice] [FFL] 已封禁 bob 的 FFL 功能"), play("alice /ffl ban bob"));
        assertEquals(List.of("[bob] [FFL] 你已被禁止使用 FellowFinderLight 功能"), play("bob /ffl share alice"));
        assertEquals(List.of("[alice] [FFL] 对方已被禁止使用 FellowFinderLight 功能"), play("alice /ffl share bob"));
        assertEquals(List.of("[alice] [FFL] 已解封 bob 的 FFL 功能"), play("alice /ffl unban bob"));
        // Two lines, one to each player, show that bob's request goes through again.
        assertEquals(2, play("bob /ffl share alice").size());
    }

    @Test
    void reloadReadsConfigAgain() throws Exception {
        Path config = new File(folder, "plugins/FFL/config.yml").toPath();
        // Turning cat mode on in the file and then reloading shows that the reload reply is
        // already worded in the new mode.
        Files.writeString(config, Files.readString(config).replace("cat-mode: false", "cat-mode: true"));
        assertEquals(List.of("[CONSOLE] [FFL] 配置重新加载完成喵~"), play("/ffl reload"));
    }

    @Test
    void catTogglesTheWording() {
        play("op alice");
        // Switching cat mode on prints nothing; the cat wording appears only in later messages.
        assertEquals(List.of(), play("alice /ffl cat"));
        assertEquals(List.of("[alice] [FFL] 你还没有共享好友喵……快去邀请别人叭"), play("alice /ffl list"));
        assertEquals(List.of("[alice] [FFL] 猫娘模式已关闭"), play("alice /ffl cat"));
    }

    @Test
    void errorPaths() {
        assertEquals(List.of(NOT_FOUND), play("alice /ffl share nobody"));
        // Accepting a request that was never sent prints nothing.
        assertEquals(List.of(), play("alice /ffl accept bob"));
        assertEquals(List.of(NOT_FOUND), play("alice /ffl locate bob"));
        pair();
        assertEquals(List.of("[alice] [FFL] bob 已经是你的共享好友了"), play("alice /ffl share bob"));
        // without ffl.admin nothing happens
        assertEquals(List.of(), play("bob /ffl ban alice", "bob /ffl cat", "bob /ffl reload"));
    }

    @Test
    void unansweredRequestExpiresAfterSixtySeconds() throws Exception {
        play("alice /ffl share bob");
        // The timeout is measured in real time, so the test has to wait past sixty seconds; ticks
        // alone would not make the request expire.
        Thread.sleep(60_100);
        // The test expects both timeout messages to appear within one run of the 40-tick broadcast
        // task.
        List<String> printed = play("tick 40");
        assertTrue(printed.get(0).matches("\\[alice] \\[FFL] 你在 \\d\\d:\\d\\d:\\d\\d 对 bob 发送的共享申请未及时回应，已超时，请重新发起"), printed.get(0));
        assertTrue(printed.get(1).startsWith("[bob] [FFL] 你未对 alice 在 "), printed.get(1));
        assertEquals(List.of(), play("bob /ffl accept alice"));
    }

    @Test
    void pairsAndBansSurviveARestart() throws Exception {
        pair();
        // carol is banned from the console, which needs no player sender for ban.
        play("join carol", "/ffl ban carol");
        stop();
        start();
        // The restarted server starts with no one online, so the players join again.
        play("join alice", "join carol");
        assertEquals("[alice] [FFL] ===== 你的共享好友 (1) =====", play("alice /ffl list").get(0));
        assertEquals(List.of("[carol] [FFL] 你已被禁止使用 FellowFinderLight 功能"), play("carol /ffl share alice"));
    }
}
