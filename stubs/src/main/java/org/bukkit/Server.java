/*
 * Stand-in for the Paper/Folia server: the plugins, online players and commands, the tasks the
 * entity schedulers queue, and a printer for all that players and the log would show.
 */
package org.bukkit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {

    /** Whether plugins see the Folia marker class. */
    public final boolean folia;
    public final Map<UUID, Player> players = new LinkedHashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    /** Every line printed, kept so that tests can read what was shown. */
    public final List<String> printed = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    public Server(boolean folia) {
        this.folia = folia;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public Player getPlayer(UUID id) { return players.get(id); }

    public void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    public void schedule(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, and those they queue, as the next ticks would. */
    public void tick() {
        for (Runnable r; (r = tasks.poll()) != null;) r.run();
    }
}
