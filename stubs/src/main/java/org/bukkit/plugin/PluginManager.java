// Stand-in for Bukkit's PluginManager.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.event.*;

public class PluginManager {
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new CopyOnWriteArrayList<>();

    public void enablePlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public boolean isPluginEnabled(String name) { return plugins.containsKey(name); }

    /**
     * Only public methods count, and the plugin argument is ignored; Bukkit also registers
     * non-public handlers and orders them by priority.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class))
                handlers.add(Map.entry(listener, method));
    }

    public void callEvent(Object event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            try {
                if (handler.getValue().getParameterTypes()[0].isInstance(event))
                    handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }
}
