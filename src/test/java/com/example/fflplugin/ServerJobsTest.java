package com.example.fflplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServerJobsTest extends ServerTestBase {
    private void pairAB() throws Exception {
        // An entry with only the two UUIDs is enough to be loaded as a pair.
        restartWith("{\"pairs\": [{\"uuid1\": \"" + uuid("a") + "\", \"uuid2\": \"" + uuid("b") + "\"}]}");
    }

    @Test
    void startWritesConfigAndMessages() throws Exception {
        String config = Files.readString(new File(folder, "plugins/FFL/config.yml").toPath());
        // The three TPS thresholds that lowTpsThinsOutOrStopsTheBroadcast depends on are among
        // these defaults.
        for (String key : List.of("broadcast-interval: 40", "afk-timeout: 60", "normal: 18.0", "reduced: 15.0",
                "minimal: 10.0", "cat-mode: false")) {
            assertTrue(config.contains(key), key);
        }
        assertTrue(new File(folder, "plugins/FFL/messages.yml").isFile());
    }

    @Test
    void broadcastSendsPartnerPositionInDocumentedLayout() throws Exception {
        pairAB();
        // Bob is sneaking, in spectator mode and in another world, so the name of the world and
        // the flags byte can both be checked in a's packet.
        DataInputStream in = packet(play("join a", "join b", "set b sneaking true", "set b spectator true",
                "move b 10 70 -5 0 world_nether", "tick 40"), "a");
        // The layout is the message type, the number of entries, then for each entry the UUID,
        // name, x, y and z as doubles, the world, a flags byte and a state string.
        assertEquals("update", in.readUTF());
        assertEquals(1, in.readInt());
        assertEquals(uuid("b").toString(), in.readUTF());
        assertEquals("b", in.readUTF());
        assertEquals(10.0, in.readDouble());
        assertEquals(70.0, in.readDouble());
        assertEquals(-5.0, in.readDouble());
        assertEquals("world_nether", in.readUTF());
        // The flags byte expected for sneaking plus spectator, with invisible left off.
        assertEquals(0x05, in.readByte());
        assertEquals("move", in.readUTF());
    }

    @Test
    void lowTpsThinsOutOrStopsTheBroadcast() throws Exception {
        pairAB();
        play("join a", "join b");
        // ten runs of the task at each TPS
        assertEquals(10, count(play("tick 400"), "[a] ffl:position"));
        // TPS 16 is below normal (18) but not below reduced (15), and half of the runs send; 12
        // gives two in ten, and 9, below minimal (10), gives none.
        assertEquals(5, count(play("tps 16", "tick 400"), "[a] ffl:position"));
        assertEquals(2, count(play("tps 12", "tick 400"), "[a] ffl:position"));
        assertEquals(0, count(play("tps 9", "tick 400"), "[a] ffl:position"));
    }

    @Test
    void loadSkipsBadEntriesAndBroadcastLeavesBannedOut() throws Exception {
        // The list holds a bare number, an entry without uuid2, a valid a-b pair and an a-c pair
        // in which c is banned.
        restartWith("{\"pairs\": [42, {\"uuid1\": \"" + uuid("a") + "\"}, {\"uuid1\": \"" + uuid("a")
                + "\", \"uuid2\": \"" + uuid("b") + "\"}, {\"uuid1\": \"" + uuid("a") + "\", \"uuid2\": \""
                + uuid("c") + "\"}], \"banned\": [\"" + uuid("c") + "\"]}");
        List<String> printed = play("join a", "join b", "join c", "tick 40");
        DataInputStream in = packet(printed, "a");
        in.readUTF();
        // Only b appears in a's packet, and c gets no packets at all.
        assertEquals(1, in.readInt());
        assertEquals(uuid("b").toString(), in.readUTF());
        assertEquals(0, count(printed, "[c] ffl:position"));
    }

    @Test
    void partnersHearOfJoinAfterFortyTicksAndOfQuit() throws Exception {
        pairAB();
        // The first run of the task comes at tick 40, so nothing is announced before it; the quit
        // notice below comes straight away, with no run needed.
        assertEquals(List.of(), play("join a", "join b", "tick 39"));
        assertTrue(play("tick 1").contains("[a] [FFL] 已与您配对的玩家 b 已上线，正在为您寻找对方位置"));
        assertEquals(List.of("[a] [FFL] 已和您配对的玩家 b 已离线，对方位置功能不可用"), play("quit b"));
    }

    private static String lastState(List<String> printed) throws Exception {
        DataInputStream in = packet(printed, "a");
        // The state string is the last field and is sent with readUTF's two-byte length, so "move"
        // and "stay" take 2 + 4 = 6 bytes.
        in.skipBytes(in.available() - 6);
        return in.readUTF();
    }

    @Test
    void partnerStillPastTheAfkTimeoutIsSentAsStay() throws Exception {
        pairAB();
        play("join a", "join b", "move b 1 64 1");
        // After 1240 ticks, 31 runs of the task, a partner who has not moved is still sent as
        // move; forty ticks later the state is stay, and moving again brings back move.
        assertEquals("move", lastState(play("tick 1240")));
        assertEquals("stay", lastState(play("tick 40")));
        play("move b 5 64 5");
        assertEquals("move", lastState(play("tick 40")));
    }
}
