package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server console as a command sender: it holds every permission and keeps what
 * it was sent until it is read.
 */
public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    /** The messages sent since the last call. */
    public List<String> takeMessages() {
        List<String> taken = new ArrayList<>(messages);
        messages.clear();
        return taken;
    }
}
