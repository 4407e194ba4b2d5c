// Stand-in for Bukkit's PluginManager: enabled plug-ins by name, and @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new CopyOnWriteArrayList<>();

    public void enablePlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public boolean isPluginEnabled(String name) { return plugins.containsKey(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class))
                handlers.add(Map.entry(listener, method));
    }

    // A handler's exception is printed and the others still run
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
