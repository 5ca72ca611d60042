package org.bukkit.command;

/** Stand-in for a plug-in's command, handing what is typed to its executor. */
public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Not in the real API: what the server does when the command is typed. */
    public void execute(CommandSender sender, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, getName(), args)) {
            sender.sendMessage(usage);
        }
    }
}
