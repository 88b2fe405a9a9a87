/*
 * Connects one configured anti-cheat plugin to the FlagStore by listening for its flag events
 * without compiling against it. hook resolves the config name to a Spec and checks that the plugin
 * is enabled. It then loads candidate event classes through that plugin's class loader: the pinned
 * config class if set, else the known names, else a jar scan. Every class found is registered at
 * MONITOR priority with handle as the executor. handle pulls the player, check and detail off each
 * event through call, and describeCheck and pretty turn the check into a label before it is
 * stored.
 */
package fun.pelrarel.susmenu;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Bridges one anti-cheat to the plugin's flag store. Each plugin exposes its
 * flag as its own event class, so we register a listener reflectively and read
 * the player and check with plain reflection. If no known class is found, the
 * anti-cheat jar is scanned for anything that looks like a flag event, and an
 * event class can also be pinned in config.
 */
final class AntiCheatHook implements Listener {

    /** Known flag event class names per anti-cheat. */
    private record Spec(String plugin, List<String> events) {}

    /**
     * Insertion-ordered map keyed by the lowercase config name. The value pairs the Bukkit plugin
     * name used for lookup with event class names tried in the listed order. Every listed name
     * that loads is registered, not just the first.
     */
    private static final Map<String, Spec> SPECS = new LinkedHashMap<>();

    static {
        SPECS.put("grim", new Spec("GrimAC", List.of(
                "ac.grim.grimac.api.event.events.FlagEvent",
                "ac.grim.grimac.api.events.FlagEvent")));
        SPECS.put("vulcan", new Spec("Vulcan", List.of(
                "me.frep.vulcan.api.event.VulcanFlagEvent")));
        SPECS.put("matrix", new Spec("Matrix", List.of(
                "me.rerere.matrix.api.events.PlayerViolationEvent")));
        SPECS.put("spartan", new Spec("Spartan", List.of(
                "me.vagdedes.spartan.api.PlayerViolationEvent")));
    }

    private final SusMenu plugin;
    private final FlagStore store;

    AntiCheatHook(SusMenu plugin, FlagStore store) {
        this.plugin = plugin;
        this.store = store;
    }

    /** Look for the anti-cheat's flag event and listen. Returns true if it worked. */
    boolean hook(String name, String forcedClass) {
        // A null name falls back to grim. Trimming and Locale.ROOT lower-casing let " Vulcan "
        // match the vulcan key whatever the server's default locale is.
        String key = name == null ? "grim" : name.trim().toLowerCase(Locale.ROOT);
        Spec spec = SPECS.get(key);
        if (spec == null) {
            plugin.getLogger().warning("Unknown anti-cheat '" + name
                    + "'. Use grim, vulcan, matrix or spartan.");
            return false;
        }

        // Lookup uses the Spec's plugin name, which differs in case from the config key, e.g.
        // vulcan becomes Vulcan.
        Plugin ac = Bukkit.getPluginManager().getPlugin(spec.plugin());
        if (ac == null || !ac.isEnabled()) {
            plugin.getLogger().warning(spec.plugin() + " is not installed or not enabled,"
                    + " so no flags will be tracked.");
            return false;
        }

        // Event classes are resolved through the anti-cheat's own class loader because they belong
        // to its jar, not to this plugin's classpath.
        ClassLoader loader = ac.getClass().getClassLoader();
        // Only a non-blank event-class counts as pinned. A pinned class replaces the known list
        // entirely and also turns off the jar scan below.
        boolean forced = forcedClass != null && !forcedClass.isBlank();
        List<Class<? extends Event>> found = new ArrayList<>();

        // candidates: config override, otherwise the known list
        List<String> names = new ArrayList<>();
        if (forced) names.add(forcedClass.trim());
        else names.addAll(spec.events());

        // Names that fail to load or aren't concrete Event subclasses are skipped silently; only a
        // completely empty result is reported.
        for (String n : names) {
            Class<? extends Event> c = load(loader, n);
            if (c != null) found.add(c);
        }

        // last resort: scan the anti-cheat jar for anything that looks like a flag
        // event. Only when the user did not pin an exact class.
        if (found.isEmpty() && !forced) {
            found.addAll(scan(ac, loader));
        }

        if (found.isEmpty()) {
            plugin.getLogger().warning("Couldn't find " + spec.plugin() + "'s flag event."
                    + " Flags won't be tracked. Set 'event-class' in config.yml if you"
                    + " know the class name.");
            return false;
        }

        // Each class gets its own registration with this object as the listener, which is what
        // lets reloadAll remove them all with HandlerList.unregisterAll(hook). ignoreCancelled is
        // false, so flags carried by cancelled events are recorded too, and MONITOR means handle
        // sees each event after other handlers.
        for (Class<? extends Event> c : found) {
            Bukkit.getPluginManager().registerEvent(c, this, EventPriority.MONITOR,
                    (l, e) -> handle(e), plugin, false);
            plugin.getLogger().info("Hooked into " + spec.plugin() + " via " + c.getName());
        }
        return true;
    }

    /**
     * Loads with initialize set to false, so probing a name runs none of its static initializers.
     * Returns null for anything that isn't a concrete Event subclass and for any load or linkage
     * failure, Errors included, since Throwable is caught.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Event> load(ClassLoader loader, String name) {
        try {
            Class<?> c = Class.forName(name, false, loader);
            if (!Event.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())) return null;
            return (Class<? extends Event>) c;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Opens the jar the anti-cheat's main class came from and keeps every top-level class whose
     * simple name ends in FlagEvent or ViolationEvent, minus names containing Post, Command or
     * Punish. For example, me/x/api/PlayerViolationEvent.class becomes
     * me.x.api.PlayerViolationEvent, while PunishViolationEvent is dropped. Any failure logs one
     * warning and returns whatever was collected before it.
     */
    private List<Class<? extends Event>> scan(Plugin ac, ClassLoader loader) {
        List<Class<? extends Event>> out = new ArrayList<>();
        try {
            CodeSource cs = ac.getClass().getProtectionDomain().getCodeSource();
            // A null CodeSource leaves no jar to open, so the scan finds nothing.
            if (cs == null) return out;
            File file = new File(cs.getLocation().toURI());
            try (JarFile jar = new JarFile(file)) {
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                    String path = en.nextElement().getName();
                    // Skips non-class entries and nested classes, whose names contain $.
                    if (!path.endsWith(".class") || path.contains("$")) continue;
                    // The 6 is the length of ".class". For an entry in the jar root, lastIndexOf
                    // returns -1, so the name starts at 0.
                    String simple = path.substring(path.lastIndexOf('/') + 1, path.length() - 6);
                    if (!(simple.endsWith("FlagEvent") || simple.endsWith("ViolationEvent"))) continue;
                    if (simple.contains("Post") || simple.contains("Command") || simple.contains("Punish")) continue;
                    Class<? extends Event> c = load(loader, path.substring(0, path.length() - 6).replace('/', '.'));
                    if (c != null) out.add(c);
                }
            }
        } catch (Throwable t) {
            plugin.getLogger().warning("Couldn't scan " + ac.getName()
                    + " for its flag event: " + t.getMessage());
        }
        return out;
    }

    /** Read whatever we can off the event with reflection and stash it. */
    private void handle(Event e) {
        // The player is found by trying getPlayer, then getUser, then getOffender. A Bukkit Player
        // gives its UUID and name directly, and any other wrapper is probed for UUID and name
        // getters. Without a UUID the flag is dropped, but a missing name is allowed and passed on
        // as null.
        try {
            Object who = call(e, "getPlayer", "getUser", "getOffender");
            UUID id = null;
            String pname = null;
            if (who instanceof Player p) {
                id = p.getUniqueId();
                pname = p.getName();
            } else if (who != null) {
                Object u = call(who, "getUniqueId", "getUuid", "getUUID");
                Object n = call(who, "getName", "getUsername");
                // Only an actual UUID object is accepted. A getter returning the id as a String
                // leaves id null, and the flag is discarded.
                if (u instanceof UUID uuid) id = uuid;
                if (n != null) pname = n.toString();
            }
            if (id == null) return;

            String check = describeCheck(e);
            // call stops at the first non-null getter. If that value is blank, str turns it into
            // null rather than falling through to the next name.
            String info = str(call(e, "getVerbose", "getInfo", "getDetails", "getInformation", "getDebug"));
            store.add(id, pname, check, info);
        } catch (Throwable ignored) {
            // never let one weird event break the rest
        }
    }

    /**
     * Reduce whatever the check object is to a single display name. Some anti-cheats
     * hand us a name plus a type ("Breadbot" + "E"); a short type (up to three
     * characters) that differs from the name is appended to keep the label distinct.
     */
    private static String describeCheck(Event e) {
        // String and enum results are prettified directly. Anything else is treated as a check
        // object and asked for its own name and type. A type equal to the name ignoring case, such
        // as Reach and REACH, is not appended, and a type like Combat is too long (six characters)
        // and is dropped.
        Object c = call(e, "getCheck", "getCheckName", "getHackType", "getType", "getCheckType");
        if (c == null) return "Unknown";
        if (c instanceof String s) return pretty(s);
        if (c instanceof Enum<?> en) return pretty(en.name());
        // a check object carries its own names
        String name = str(call(c, "getCheckName", "getDisplayName", "getName", "name"));
        String type = str(call(c, "getType", "getCheckType"));
        // With no name getter, the check object's toString is used as the label.
        if (name == null) name = c.toString();
        if (type != null && type.length() <= 3 && !type.equalsIgnoreCase(name)) {
            name = name + " " + type;
        }
        return pretty(name);
    }

    /**
     * Underscores become spaces, and only all-uppercase text is title-cased word by word.
     * KILL_AURA becomes "Kill Aura", while KillAura is returned untouched. Empty words from
     * repeated spaces are skipped, so runs of spaces collapse in that path. Blank input becomes
     * "Unknown".
     */
    private static String pretty(String s) {
        String t = s.replace('_', ' ').trim();
        if (t.isEmpty()) return "Unknown";
        if (t.equals(t.toUpperCase(Locale.ROOT))) {
            StringBuilder sb = new StringBuilder();
            for (String w : t.toLowerCase(Locale.ROOT).split(" ")) {
                if (w.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
            return sb.toString();
        }
        return t;
    }

    private static String str(Object o) {
        if (o == null) return null;
        String s = o.toString();
        return s.isBlank() ? null : s;
    }

    /** Call the first no-arg method on obj that exists and returns non-null. */
    private static Object call(Object o, String... names) {
        // Uses getMethod, so only public methods, inherited ones included, are found. A missing
        // method, a throw or a null result moves on to the next name, which makes the argument
        // order a priority order.
        if (o == null) return null;
        for (String n : names) {
            try {
                Method m = o.getClass().getMethod(n);
                // setAccessible lets invoke reach a public method declared on a non-public class.
                // If it fails, the invoke is attempted anyway.
                try { m.setAccessible(true); } catch (Throwable ignored) { }
                Object r = m.invoke(o);
                if (r != null) return r;
            } catch (Throwable ignored) {
                // try the next name
            }
        }
        return null;
    }
}
