/*
 * Stand-in for the server's console. It starts the stand-in server with the stand-in anti-cheat,
 * loads the jars in plugins/, then carries out typed lines, one action each, and prints what the
 * players and the log would show. Tests drive the same server through exec.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ac.grim.grimac.api.event.events.FlagEvent;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public final class Console {

    public final Server server;
    private final File plugins;
    /** The console as a command sender: it holds every permission. */
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { server.print("[CONSOLE] gets: " + message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    /** Starts the server in dir and enables the anti-cheat under the name given. */
    public Console(File dir, String antiCheat, boolean folia) {
        server = new Server(folia);
        plugins = new File(dir, "plugins");
        new AntiCheat().enable(antiCheat, new File(plugins, antiCheat), Map.of());
    }

    /** Loads a plugin jar, or a folder of classes, as the server loads the jars in plugins/. */
    public void load(File source) throws Exception {
        JavaPlugin.load(source, plugins);
    }

    public static void main(String[] args) throws Exception {
        List<String> a = List.of(args);
        int named = a.indexOf("--anticheat");
        Console c = new Console(new File("."), named < 0 ? "GrimAC" : a.get(named + 1), a.contains("--folia"));
        File[] jars = c.plugins.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) for (File jar : jars) c.load(jar);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) c.exec(line);
    }

    /** Carries out one typed line, then the tasks it scheduled; a line it can't read is an error. */
    public void exec(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> {
                    Player p = new Player(w[1], new Location(Double.parseDouble(w[2]),
                            Double.parseDouble(w[3]), Double.parseDouble(w[4])), w.length > 5 && w[5].equals("op"));
                    server.players.put(p.getUniqueId(), p);
                    server.print("[" + p.getName() + "] joins at " + p.getLocation());
                }
                case "quit" -> {
                    server.players.remove(player(w[1]).getUniqueId());
                    server.print("[" + w[1] + "] quits");
                }
                case "flag" -> server.getPluginManager().callEvent(new FlagEvent(player(w[1]), w[2],
                        String.join(" ", Arrays.copyOfRange(w, 3, w.length))));
                case "tab" -> server.print("[" + w[1] + "] tab: " + command(w[2]).tabComplete(player(w[1]),
                        w[2].substring(1), w.length > 3 ? Arrays.copyOfRange(w, 3, w.length) : new String[] {""}));
                case "click" -> {
                    Player p = player(w[1]);
                    Inventory menu = menu(p);
                    int slot = Integer.parseInt(w[2]);
                    // A slot past the menu's end is in the player's own inventory below it.
                    fire(p, new InventoryClickEvent(menu, slot < menu.getSize() ? menu : null, p, slot), "click " + slot);
                }
                case "drag" -> {
                    Player p = player(w[1]);
                    fire(p, new InventoryDragEvent(menu(p), p), "drag");
                }
                default -> {
                    if (w[0].startsWith("/")) dispatch(console, w, 0);
                    else if (w.length > 1 && w[1].startsWith("/")) dispatch(player(w[0]), w, 1);
                    else throw new IllegalArgumentException("no such action");
                }
            }
            server.tick();
        } catch (Exception e) {
            server.print("error: '" + line + "': " + e);
        }
    }

    private void dispatch(CommandSender sender, String[] w, int at) {
        command(w[at]).execute(sender, w[at].substring(1), Arrays.copyOfRange(w, at + 1, w.length));
    }

    private void fire(Player p, InventoryInteractEvent e, String what) {
        server.getPluginManager().callEvent(e);
        server.print("[" + p.getName() + "] " + what + (e.isCancelled() ? " cancelled" : " allowed"));
    }

    private PluginCommand command(String typed) {
        PluginCommand c = server.commands.get(typed.substring(1));
        if (c == null) throw new IllegalArgumentException("unknown command " + typed);
        return c;
    }

    private Player player(String name) {
        return server.players.values().stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name + " online"));
    }

    private static Inventory menu(Player p) {
        Inventory menu = p.getOpenInventory();
        if (menu == null) throw new IllegalArgumentException(p.getName() + " has no menu open");
        return menu;
    }
}
