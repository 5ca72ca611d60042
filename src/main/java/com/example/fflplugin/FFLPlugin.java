package com.example.fflplugin;

import com.example.fflplugin.command.FFLCommand;
import com.example.fflplugin.manager.BroadcastManager;
import com.example.fflplugin.manager.MessageUtil;
import com.example.fflplugin.manager.ShareManager;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in class that plugin.yml names. It wires the managers together, schedules the
 * broadcast, hands player events to it and registers /ffl.
 */
public class FFLPlugin extends JavaPlugin implements Listener {
    private BroadcastManager broadcastManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        ShareManager shareManager = new ShareManager(getDataFolder());
        broadcastManager = new BroadcastManager(this, shareManager);
        reload();
        // The interval is read once; a reload changes it only after a restart.
        long interval = getConfig().getInt("broadcast-interval", 40);
        Bukkit.getScheduler().runTaskTimer(this, broadcastManager, interval, interval);
        Bukkit.getPluginManager().registerEvents(this, this);
        getCommand("ffl").setExecutor(new FFLCommand(this, shareManager));
    }

    /**
     * Reads config.yml and messages.yml again and hands them on.
     */
    public void reload() {
        reloadConfig();
        MessageUtil.init(getDataFolder());
        MessageUtil.setCatMode(getConfig().getBoolean("cat-mode", false));
        broadcastManager.loadConfig(getConfig());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        broadcastManager.onPlayerJoin(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        broadcastManager.onPlayerQuit(event.getPlayer());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        broadcastManager.onPlayerMove(event.getPlayer());
    }
}
