/*
 * Handles /pkc for senders with the bending reload permission. "pkc reload" reloads ProjectKorra's
 * config and language files, then refreshes the annotated fields from the cached files. Running
 * pkc with no argument shows usage.
 */
package me.velranor.pk.configapi.pkconfigapi;

import com.projectkorra.projectkorra.configuration.ConfigManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class PKConfigCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("pkc")) {
            if (sender.hasPermission("bending.command.reload")) {
                // Any first argument other than "reload" sends no reply.
                if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("reload")) {
                        ConfigManager.defaultConfig.reload();
                        ConfigManager.languageConfig.reload();
                        // Relies on PKConfigApi.manager having been created by the delayed startup
                        // task.
                        PKConfigApi.manager.refreshConfigValues();
                        sender.sendMessage(ChatColor.BLUE + ConfigManager.languageConfig.get().getString("Commands.Reload.SuccessfullyReloaded"));
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + ConfigManager.languageConfig.get().getString("Commands.Help.Usage") + "/pkc reload");
                }
            } else {
                sender.sendMessage(ChatColor.BLUE + ConfigManager.languageConfig.get().getString("Commands.NoPermission"));
            }
        }
        // Always returns true, so Bukkit never prints the usage text from plugin.yml.
        return true;
    }
}
