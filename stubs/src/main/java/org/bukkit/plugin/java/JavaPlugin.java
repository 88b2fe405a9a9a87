/*
 * Stand-in for the Paper API's JavaPlugin, with the server's part of it: load reads a plugin's
 * plugin.yml through a class loader of its own, creates the main class and enables it. The config
 * is the data folder's config.yml; the log lines go to the server's printer.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    /**
     * A plugin's own class loader. It looks in the plugin first, so the plugin's classes are its
     * own even where the server's class path holds them too (as in tests), and it hides the Folia
     * marker class unless the server runs as Folia.
     */
    private static final class PluginClassLoader extends URLClassLoader {

        PluginClassLoader(URL source) { super(new URL[] {source}, JavaPlugin.class.getClassLoader()); }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (name.equals("io.papermc.paper.threadedregions.RegionizedServer") && !Bukkit.getServer().folia) {
                throw new ClassNotFoundException(name);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                try {
                    return findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
        }
    }

    private final Logger logger = Logger.getAnonymousLogger();
    private String name;
    private File dataFolder;
    private boolean enabled;
    private FileConfiguration config;

    public void onEnable() {}

    /** Loads and enables the plugin in a jar or class folder, its data folder under pluginsDir. */
    public static JavaPlugin load(File source, File pluginsDir) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(source.toURI().toURL());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = Class.forName((String) yml.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        String name = (String) yml.get("name");
        @SuppressWarnings("unchecked")
        Map<String, ?> commands = (Map<String, ?>) yml.getOrDefault("commands", Map.of());
        plugin.enable(name, new File(pluginsDir, name), commands);
        return plugin;
    }

    /** What the server does on enable: name, data folder, commands, then onEnable. */
    public void enable(String name, File dataFolder, Map<String, ?> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                getServer().print("[" + name + "] " + r.getLevel() + ": " + r.getMessage());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        for (String c : commands.keySet()) getServer().commands.put(c, new PluginCommand(this));
        getServer().getPluginManager().addPlugin(this);
        enabled = true;
        onEnable();
    }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isEnabled() { return enabled; }

    public Server getServer() { return Bukkit.getServer(); }

    public Logger getLogger() { return logger; }

    /** The command the plugin's plugin.yml declares under that name, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand c = getServer().commands.get(name);
        return c != null && c.getPlugin() == this ? c : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = new FileConfiguration(new File(dataFolder, "config.yml")); }

    /** Copies the config.yml bundled with the plugin into its data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
