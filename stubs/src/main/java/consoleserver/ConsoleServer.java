package consoleserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server, with a console and no world: loads every plugin whose
 * plugin.yml is on the classpath, enables each after those it depends on, ticks the scheduler 20
 * times a second and runs console lines as commands.
 */
public class ConsoleServer {

    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Map<Long, List<Runnable>> tasks = new HashMap<>();
    private long tick;

    public final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }
    };

    /**
     * Each plugin's data folder is the folder given here, followed by the plugin's name.
     */
    @SuppressWarnings("unchecked")
    public ConsoleServer(File folder) throws Exception {
        Bukkit.setServer(this);
        folder.mkdirs();
        Map<JavaPlugin, List<String>> depends = new HashMap<>();
        List<JavaPlugin> loaded = new ArrayList<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            try (InputStream in = url.openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                String name = (String) description.get("name");
                JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
                plugin.init(name, new File(folder, name), ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet());
                pluginManager.addPlugin(name, plugin);
                depends.put(plugin, (List<String>) description.getOrDefault("depend", List.of()));
                loaded.add(plugin);
            }
        }
        for (boolean progress = true; progress; ) {
            progress = false;
            for (JavaPlugin plugin : loaded) {
                // Only the depend list orders enabling here; Bukkit also honours softdepend and
                // loadbefore.
                if (!enabled.contains(plugin) && enabled.stream().map(JavaPlugin::getName).toList().containsAll(depends.get(plugin))) {
                    plugin.getLogger().info("Enabling " + plugin.getName());
                    plugin.onEnable();
                    enabled.add(plugin);
                    progress = true;
                }
            }
        }
        // Such a plugin has still been constructed and added to the plugin manager, only not
        // enabled; Bukkit does not load a plugin with an unknown dependency at all.
        loaded.stream().filter(plugin -> !enabled.contains(plugin)).forEach(plugin -> plugin.getLogger().warning("Missing dependency " + depends.get(plugin)));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void schedule(Runnable task, long delay) {
        tasks.computeIfAbsent(tick + Math.max(1, delay), t -> new ArrayList<>()).add(task);
    }

    public void tick() {
        for (Runnable task : tasks.getOrDefault(++tick, List.of())) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        tasks.remove(tick);
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : enabled) {
            // Commands are found only by lower-cased name among enabled plugins; Bukkit also
            // matches aliases and the plugin:command form.
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                try {
                    // The executor runs with no permission or usage check; Bukkit's PluginCommand
                    // tests the command's permission first and sends its usage when the executor
                    // returns false.
                    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    public void stop() {
        for (int i = enabled.size() - 1; i >= 0; i--) {
            enabled.get(i).getLogger().info("Disabling " + enabled.get(i).getName());
            enabled.get(i).onDisable();
        }
        enabled.clear();
    }

    /**
     * Takes the server folder as its argument, target/server by default. "stop" or the end of
     * standard input stops it.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        ConsoleServer server = new ConsoleServer(new File(args.length > 0 ? args[0] : "target/server"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            Thread.sleep(50);
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    System.exit(0);
                } else if (!line.isBlank()) {
                    server.dispatch(server.console, line);
                }
            }
        }
    }
}
