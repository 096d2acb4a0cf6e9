package org.bukkit;

import consoleserver.ConsoleServer;

import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Bukkit's static entry point, backed by the console server.
 */
public final class Bukkit {

    private static ConsoleServer server;

    public static ConsoleServer getServer() {
        return server;
    }

    public static void setServer(ConsoleServer server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }
}
