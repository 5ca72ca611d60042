package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server's console, not part of the Paper API. It loads one plug-in through the
 * plugin.yml that a class loader holds, gives it the data folder plugins/NAME/, enables it, then
 * plays typed lines as players and the server's console would act:
 * join NAME, quit NAME, move NAME X Y Z [YAW] [WORLD], set NAME sneaking|invisible|spectator
 * true|false, op NAME, tps VALUE, tick [N], NAME /COMMAND ARGS and /COMMAND ARGS.
 * Run as "Console PLUGIN.jar" in the server folder; end of input stops the server.
 */
public class Console {
    private static final List<String> output = new ArrayList<>();

    private final JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender sender = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Starts a fresh server in the given folder and enables the plug-in. */
    @SuppressWarnings("unchecked")
    public Console(File folder, ClassLoader loader) throws Exception {
        Bukkit.reset();
        output.clear();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, properties) ->
                commands.put(name, new PluginCommand(name, String.valueOf(properties.get("usage")))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + description.get("name")), commands);
        plugin.onEnable();
    }

    public static void print(String line) {
        output.add(line);
    }

    /** Plays one line and returns what it printed; a line that cannot be played says why. */
    public List<String> handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> {
                    Player player = Bukkit.known.computeIfAbsent(UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1])
                            .getBytes(StandardCharsets.UTF_8)), uuid -> new Player(uuid, words[1]));
                    Bukkit.online.put(player.getUniqueId(), player);
                    Bukkit.pluginManager.callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    Player player = player(words[1]);
                    Bukkit.pluginManager.callEvent(new PlayerQuitEvent(player));
                    Bukkit.online.remove(player.getUniqueId());
                }
                case "move" -> {
                    Player player = player(words[1]);
                    Location at = player.getLocation();
                    player.teleport(new Location(words.length > 6 ? new World(words[6]) : at.getWorld(),
                            Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                            words.length > 5 ? Float.parseFloat(words[5]) : at.getYaw()));
                    // The event is fired after teleport has already moved the player and carries
                    // only the player, so handlers read the new position from getLocation();
                    // Paper's PlayerMoveEvent is fired before the move is applied, carries from
                    // and to locations and can be cancelled, and while it runs getLocation() still
                    // gives the old position.
                    Bukkit.pluginManager.callEvent(new PlayerMoveEvent(player));
                }
                case "set" -> {
                    Player player = player(words[1]);
                    boolean on = Boolean.parseBoolean(words[3]);
                    switch (words[2]) {
                        case "sneaking" -> player.setSneaking(on);
                        case "invisible" -> player.setInvisible(on);
                        case "spectator" -> player.setGameMode(on ? GameMode.SPECTATOR : GameMode.SURVIVAL);
                        default -> throw new IllegalArgumentException("unknown state " + words[2]);
                    }
                }
                case "op" -> player(words[1]).setOp(true);
                case "tps" -> Bukkit.tps = Double.parseDouble(words[1]);
                case "tick" -> Bukkit.scheduler.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                default -> {
                    if (words[0].startsWith("/")) command(sender, words, 0);
                    else if (words.length > 1 && words[1].startsWith("/")) command(player(words[0]), words, 1);
                    else throw new IllegalArgumentException("unknown line");
                }
            }
        } catch (RuntimeException e) {
            print("Cannot play \"" + line + "\": " + e);
        }
        List<String> printed = List.copyOf(output);
        output.clear();
        return printed;
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void command(CommandSender by, String[] words, int at) {
        PluginCommand command = commands.get(words[at].substring(1));
        if (command == null) throw new IllegalArgumentException("unknown command");
        command.execute(by, Arrays.copyOfRange(words, at + 1, words.length));
    }

    public void close() {
        plugin.onDisable();
    }

    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()},
                Console.class.getClassLoader());
        Console console = new Console(new File("."), loader);
        System.out.println("Server started; type lines, end of input stops it.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            console.handle(line).forEach(System.out::println);
        }
        console.close();
    }
}
