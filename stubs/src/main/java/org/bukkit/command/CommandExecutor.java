package org.bukkit.command;

/** Stand-in: a false return makes the server send the command's usage. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
