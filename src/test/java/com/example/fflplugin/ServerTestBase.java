package com.example.fflplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import org.bukkit.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in on the stand-in server, loaded through plugin.yml as the server loads it. */
abstract class ServerTestBase {
    @TempDir
    File folder;
    Console server;

    @BeforeEach
    void start() throws Exception {
        server = new Console(folder, getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /** Plays the console lines and returns all they printed. */
    List<String> play(String... lines) {
        List<String> printed = new ArrayList<>();
        for (String line : lines) printed.addAll(server.handle(line));
        return printed;
    }

    /** The UUID the stand-in gives a player of that name. */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Restarts the server on this pairs.json. */
    void restartWith(String pairsJson) throws Exception {
        stop();
        Files.writeString(new File(folder, "plugins/FFL/pairs.json").toPath(), pairsJson);
        start();
    }

    /** The last ffl:position message the player got, to be read in its layout. */
    static DataInputStream packet(List<String> printed, String player) {
        List<String> packets = printed.stream().filter(l -> l.startsWith("[" + player + "] ffl:position ")).toList();
        assertFalse(packets.isEmpty(), "no packet to " + player + " in " + printed);
        String last = packets.get(packets.size() - 1);
        String hex = last.substring(last.lastIndexOf(' ') + 1);
        return new DataInputStream(new ByteArrayInputStream(HexFormat.of().parseHex(hex)));
    }

    static long count(List<String> printed, String prefix) {
        return printed.stream().filter(l -> l.startsWith(prefix)).count();
    }
}
