package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's plug-in manager: loads plug-ins from their plugin.yml descriptions,
 * enables them with their depend and softdepend plug-ins first, disables them, finds them by name,
 * and calls every @EventHandler method of every registration for an event, so a listener
 * registered twice is called twice. A handler that throws is logged, as on the real server.
 */
public class PluginManager {
    private final File pluginsFolder;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private record Registration(Listener listener, Plugin plugin) {
    }

    public PluginManager(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Makes the description's main class, with the data folder named after the plug-in. */
    public JavaPlugin loadPlugin(Map<?, ?> description) {
        String name = String.valueOf(description.get("name"));
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")))
                    .getDeclaredConstructor().newInstance();
            plugin.init(name, new File(pluginsFolder, name), description);
            plugins.put(name, plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load plug-in " + name, e);
        }
    }

    public void enablePlugins() {
        Set<String> visited = new HashSet<>();
        for (String name : new ArrayList<>(plugins.keySet())) {
            enableAfterDependencies(name, visited);
        }
    }

    private void enableAfterDependencies(String name, Set<String> visited) {
        JavaPlugin plugin = plugins.get(name);
        // A dependency that was never loaded is skipped here, while Bukkit refuses to load a
        // plug-in whose depend entry is missing; this stub also handles softdepend and depend
        // alike.
        if (plugin == null || !visited.add(name)) {
            return;
        }
        for (String dependency : plugin.getDependencies()) {
            enableAfterDependencies(dependency, visited);
        }
        if (!plugin.isEnabled()) {
            plugin.setEnabled(true);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            registrations.removeIf(registration -> registration.plugin() == plugin);
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        registrations.add(new Registration(listener, plugin));
    }

    /** Removes every registration of the listener. */
    public void unregisterEvents(Listener listener) {
        registrations.removeIf(registration -> registration.listener() == listener);
    }

    public void callEvent(Object event) {
        for (Registration registration : new ArrayList<>(registrations)) {
            Listener listener = registration.listener();
            // Only public methods are found and handlers run in registration order, unlike Bukkit,
            // which also registers the listener class's own private handler methods and orders
            // calls by EventPriority.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        Logger.getLogger("Server").log(Level.SEVERE, "Could not pass "
                                + event.getClass().getSimpleName() + " to " + listener.getClass().getName(), e.getCause());
                    }
                }
            }
        }
    }
}
