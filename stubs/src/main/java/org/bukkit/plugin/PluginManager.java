/*
 * Stand-in for the Paper API's PluginManager: the enabled plugins by name, and the listeners'
 * registrations, through which a fired event reaches every listener of its class in priority order.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Registration(Class<? extends Event> type, Listener listener,
                                EventPriority priority, EventExecutor executor) {}

    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        registrations.add(new Registration(type, listener, priority, executor));
    }

    /** Registers each @EventHandler method of the listener for the event class it takes. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            registerEvent(m.getParameterTypes()[0].asSubclass(Event.class), listener, h.priority(),
                    (l, e) -> {
                        try {
                            m.invoke(l, e);
                        } catch (IllegalAccessException | InvocationTargetException x) {
                            throw new IllegalStateException(x.getCause() == null ? x : x.getCause());
                        }
                    }, plugin, false);
        }
    }

    public void unregisterAll(Listener listener) {
        registrations.removeIf(r -> r.listener() == listener);
    }

    public void callEvent(Event event) {
        // A copy sorted by priority, so that a listener may register or unregister while it runs.
        registrations.stream().filter(r -> r.type().isInstance(event))
                .sorted(Comparator.comparing(Registration::priority)).toList()
                .forEach(r -> r.executor().execute(r.listener(), event));
    }
}
