/*
 * Starts a fresh console server in a temporary folder for each test, ticks it, and checks the
 * bound static fields, the YAML files under each plugin's data folder, the sender's chat messages
 * and the PKConfigApi log. Static state is reset before each test: fields go back to the code
 * values captured once, and the manager's maps and PKConfigApi.manager are emptied, so no
 * registration carries over between servers. The tests expect binding at the tenth tick after
 * start, again ten ticks after /bending reload, and at once on a permitted /pkc reload.
 */
package me.velranor.pk.configapi.pkconfigapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.projectkorra.projectkorra.Element;
import com.projectkorra.projectkorra.ability.CoreAbility;

import consoleserver.ConsoleServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.velranor.pk.configapi.example.AirDash;
import me.velranor.pk.configapi.example.LightningStrike;
import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigAbility;
import me.velranor.pk.configapi.pkconfigapi.annotations.ConfigValue;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ProjectKorra's stand-in and PKConfigApi on the console server from an empty data folder,
 * with the example abilities, and with the abilities below where a case needs them.
 */
class PKConfigApiTest {

    /**
     * Records of this logger are copied into LOG by the handler added in keepCodeValues; the tests
     * match their exact text.
     */
    private static final Logger LOGGER = Logger.getLogger("PKConfigApi");
    private static final List<String> LOG = new ArrayList<>();
    /**
     * Initial values of the static non-final fields of LightningStrike, AirDash and Fields, taken
     * before any server binds them; clear writes them back.
     */
    private static final Map<Field, Object> CODE_VALUES = new HashMap<>();

    /**
     * A new folder for each test, so every server starts with no files; ProjectKorra's data folder
     * is its ProjectKorra subfolder.
     */
    @TempDir
    File folder;
    private ConsoleServer server;
    /**
     * Kept so stop can put it back after start replaces it.
     */
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();
    /**
     * While false the sender holds no permission; while true it holds only bending.command.reload,
     * which the tests expect /pkc reload to need.
     */
    private boolean permitted = true;
    private final List<String> messages = new ArrayList<>();
    /**
     * Every message to this sender is kept in order, and one test compares the whole list.
     */
    private final CommandSender sender = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return permitted && permission.equals("bending.command.reload");
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }
    };

    /**
     * Runs once, before any server exists, so the fields still hold the values written in code;
     * private fields are made accessible here so clear can set them later.
     */
    @BeforeAll
    static void keepCodeValues() throws IllegalAccessException {
        LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                LOG.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        for (Class<?> type : List.of(LightningStrike.class, AirDash.class, Fields.class)) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    CODE_VALUES.put(field, field.get(null));
                }
            }
        }
    }

    /**
     * Must run before start: binding treats the fields' current values as defaults and logs
     * changes from them, such as damage 4 -> 7, so a value left by an earlier test would change
     * both.
     */
    @BeforeEach
    void clear() throws IllegalAccessException {
        for (Map.Entry<Field, Object> entry : CODE_VALUES.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // Without emptying these, a previous server's registrations would add to the field and
        // ability totals the tests check.
        AnnotationConfigManager.DATA_BY_CLASS.clear();
        AnnotationConfigManager.CUSTOM_CONFIGS_BY_FILE.clear();
        AnnotationConfigManager.CUSTOM_CONFIGS_BY_NAME.clear();
        PKConfigApi.manager = null;
        LOG.clear();
    }

    /**
     * Disables the plugins, then restores the saved loader so /test-abilities/ is off the class
     * path for later tests.
     */
    @AfterEach
    void stop() {
        server.stop();
        Thread.currentThread().setContextClassLoader(loader);
    }

    /**
     * Abilities are found through ServiceLoader.load, which uses the context class loader, so
     * setting it before the server is built lets the abilities listed under /test-abilities/
     * register too.
     */
    private void start(boolean withTestAbilities, int ticks) throws Exception {
        if (withTestAbilities) {
            URL abilities = getClass().getResource("/test-abilities/");
            Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {abilities}, loader));
        }
        server = new ConsoleServer(folder);
        // Tests pass 10 to reach the binding they expect at the tenth tick.
        tick(ticks);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private File file(String path) {
        // Relative to ProjectKorra's data folder; files in PKConfigApi's folder are read through
        // their own path.
        return new File(folder, "ProjectKorra/" + path);
    }

    private void write(String path, String yaml) throws IOException {
        file(path).getParentFile().mkdirs();
        Files.writeString(file(path).toPath(), yaml);
    }

    private Object read(String path, String key) {
        // Loads the file afresh on each call, so it shows what is on disk now; a missing key or
        // file gives null.
        return YamlConfiguration.loadConfiguration(file(path)).get(key);
    }

    private static Object value(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * With Damage 9 already in config.yml, nothing is bound after nine ticks; at the tenth the
     * file's 9 replaces the code's 4, and keys absent from the files are written with code values.
     * Five fields in two abilities is 2 from LightningStrike plus 3 from AirDash.
     */
    @Test
    void startBindsEveryFieldAndWritesTheDefaultsAtTheTenthTick() throws Exception {
        write("config.yml", "{Abilities: {Fire: {LightningStrike: {Damage: 9}}}}");
        start(false, 9);
        assertNotNull(PKConfigApi.plugin.getCommand("pkc"));
        assertNull(PKConfigApi.manager);
        assertEquals(4, value(LightningStrike.class, "damage"));

        tick(1);
        assertTrue(LOG.containsAll(List.of("Assigning ConfigValues", "Registered 5 fields in 2 abilities!")));
        assertEquals(9, value(LightningStrike.class, "damage"));
        assertEquals(1.5, value(AirDash.class, "speed"));
        assertEquals(true, value(AirDash.class, "enabled"));
        assertEquals(9, read("config.yml", "Abilities.Fire.LightningStrike.Damage"));
        // The file keeps the raw template; placeholders are filled only in the field, as the next
        // test checks.
        assertEquals("{name} is a {element} ability by {author}.", read("language.yml", "Abilities.Fire.LightningStrike.Description"));
        String addon = "ExtraAbilities.Example.Air.AirDash.";
        assertEquals(1.5, read("addons/AirDash.yml", addon + "Speed"));
        assertEquals(true, read("addons/AirDash.yml", addon + "Enabled"));
        assertEquals("{name} by {author}: a quick {element} dash.", read("addons/AirDash.yml", addon + "Description"));
    }

    @Test
    void languageValuesGetTheirPlaceholders() throws Exception {
        start(false, 10);
        assertEquals("LightningStrike is a Fire ability by {author}.", value(LightningStrike.class, "description"));
        assertEquals("AirDash by Example: a quick Air dash.", value(AirDash.class, "description"));
    }

    @Test
    void pkcReloadRereadsTheFilesForPermittedSenders() throws Exception {
        // fast can't fill the double speed, so the test expects a log line and speed to keep 1.5,
        // while Enabled false is bound.
        write("addons/AirDash.yml", "{ExtraAbilities: {Example: {Air: {AirDash: {Speed: fast, Enabled: false}}}}}");
        start(false, 10);
        assertTrue(LOG.contains("Field speed in AirDash can't hold fast, skipping!"));
        write("addons/AirDash.yml", "{ExtraAbilities: {Example: {Air: {AirDash: {Speed: 2.5}}}}}");
        write("config.yml", "{Abilities: {Fire: {LightningStrike: {Damage: 7}}}}");
        write("language.yml", "{Abilities: {Fire: {LightningStrike: {Description: '{name}!'}}}}");
        // Without permission the reload must change nothing, so speed still holds 1.5.
        permitted = false;
        server.dispatch(sender, "pkc reload");
        assertEquals(1.5, value(AirDash.class, "speed"));

        permitted = true;
        // The three messages are, in order, the refusal, the success and the usage for a bare
        // /pkc, each coloured and built on ProjectKorra's language keys: Usage: followed by /pkc
        // reload.
        server.dispatch(sender, "pkc reload");
        server.dispatch(sender, "pkc");
        assertEquals(List.of(ChatColor.BLUE + "You don't have permission to do that!", ChatColor.BLUE + "Configs reloaded!", ChatColor.RED + "Usage: /pkc reload"), messages);
        assertEquals(7, value(LightningStrike.class, "damage"));
        assertEquals("LightningStrike!", value(LightningStrike.class, "description"));
        assertEquals(2.5, value(AirDash.class, "speed"));
        // Enabled is no longer in the file, so reload sets the code value true again, logged as
        // false -> true.
        assertEquals(true, value(AirDash.class, "enabled"));
        assertTrue(LOG.containsAll(List.of("Field damage in LightningStrike (4 -> 7)", "Field speed in AirDash (1.5 -> 2.5)", "Field enabled in AirDash (false -> true)")));

        // A value that can't be an int still gives the success message, the fourth one, and damage
        // keeps the 7 from the last reload.
        write("config.yml", "{Abilities: {Fire: {LightningStrike: {Damage: lots}}}}");
        server.dispatch(sender, "pkc reload");
        assertEquals(ChatColor.BLUE + "Configs reloaded!", messages.get(3));
        assertEquals(7, value(LightningStrike.class, "damage"));
    }

    @Test
    void bendingReloadRescansTenTicksLater() throws Exception {
        start(false, 10);
        // An emptied config.yml is not refilled by /bending reload itself: the default 4 must be
        // absent after nine ticks and written at the tenth.
        write("config.yml", "{}");
        server.dispatch(sender, "bending reload");
        tick(9);
        assertNull(read("config.yml", "Abilities.Fire.LightningStrike.Damage"));

        tick(1);
        assertEquals(4, read("config.yml", "Abilities.Fire.LightningStrike.Damage"));
    }

    /**
     * NotLoaded is no plugin on this server, so Unloaded is logged and left out: the 4 abilities
     * are LightningStrike, AirDash, Fields and Other, and the 7 fields are 2 + 3 + 1 + 1. Its
     * Range is not written to ProjectKorra's config.yml either.
     */
    @Test
    void abilityOfAPluginThatIsNotLoadedIsSkipped() throws Exception {
        start(true, 10);
        assertTrue(LOG.containsAll(List.of("Config for Unloaded couldn't be loaded! Path: unloaded.yml Plugin: NotLoaded", "Registered 7 fields in 4 abilities!")));
        assertNull(read("config.yml", "Abilities.Fire.Unloaded.Range"));
        assertEquals(4, read("config.yml", "Abilities.Fire.LightningStrike.Damage"));
    }

    @Test
    void onlyStaticNonFinalFieldsWithACodeValueAreBoundInANestedFile() throws Exception {
        start(true, 10);
        assertTrue(LOG.contains("Field missing in Fields doesn't have a default value set in code!"));
        assertEquals(Map.of("Public", 1), read("deep/nested/fields.yml", "Abilities.Fire.Fields"));
        assertEquals(6, YamlConfiguration.loadConfiguration(new File(folder, "PKConfigApi/deep/nested/fields.yml")).get("Abilities.Fire.Other.Range"));
        assertFalse(new File(folder, "PKConfigApi/language.yml").exists());

        // A reload sets the public field from the rewritten file, 1 to 8.
        write("deep/nested/fields.yml", "{Abilities: {Fire: {Fields: {Public: 8}}}}");
        server.dispatch(sender, "pkc reload");
        assertEquals(8, Fields.publicValue);
    }

    @Test
    void deletedFileIsMadeAgainOnReload() throws Exception {
        start(false, 10);
        assertTrue(file("addons/AirDash.yml").delete());
        server.dispatch(sender, "pkc reload");
        assertTrue(LOG.contains("Config " + file("addons/AirDash.yml").getPath() + " has been deleted! Pleas use /bending reload to create it!"));
        assertTrue(file("addons/AirDash.yml").exists());

        server.dispatch(sender, "bending reload");
        tick(10);
        assertEquals(1.5, read("addons/AirDash.yml", "ExtraAbilities.Example.Air.AirDash.Speed"));
    }

    /**
     * A Fire ability named after its class.
     */
    public abstract static class TestAbility extends CoreAbility {

        /**
         * Gives Unloaded, Fields and Other their class names as ability names, which places their
         * keys under Fire.Unloaded, Fire.Fields and Fire.Other.
         */
        @Override
        public String getName() {
            return getClass().getSimpleName();
        }

        @Override
        public Element getElement() {
            return Element.FIRE;
        }
    }

    /**
     * Names a plugin this server never loads, so the test expects the whole ability to be skipped.
     */
    @ConfigAbility(value = "Abilities", languagePath = "unloaded.yml", plugin = "NotLoaded")
    public static class Unloaded extends TestAbility {

        @ConfigValue("Range")
        private static int range = 5;
    }

    /**
     * Shares its relative file path with Other, but resolves in ProjectKorra's data folder rather
     * than PKConfigApi's.
     */
    @ConfigAbility(value = "Abilities", configPath = "deep/nested/fields.yml")
    public static class Fields extends TestAbility {

        /**
         * Public fields are bound like private ones; of the four fields here only this one counts
         * toward the seven.
         */
        @ConfigValue("Public")
        public static int publicValue = 1;

        /**
         * No code value, so null; the test expects it logged and not written.
         */
        @ConfigValue("Missing")
        private static String missing;

        /**
         * Final, so it is not bound and doesn't appear in the file.
         */
        @ConfigValue("Final")
        private static final int FINAL = 2;

        /**
         * An instance field, so it is not bound.
         */
        @ConfigValue("Instance")
        private int instance = 3;
    }

    @ConfigAbility(value = "Abilities", configPath = "deep/nested/fields.yml", plugin = "PKConfigApi")
    public static class Other extends TestAbility {

        @ConfigValue("Range")
        private static int range = 6;
    }
}
