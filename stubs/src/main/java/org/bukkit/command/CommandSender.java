package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Stand-in for whoever types commands: the console prints what it is sent as plain text. */
public interface CommandSender extends Audience {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    @Override
    default void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
