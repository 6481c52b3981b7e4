// Stand-in for Bukkit's plug-in manager: registers listeners and calls their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        HandlerList.LISTENERS.add(listener);
    }

    /**
     * Handlers run in registration order, with no EventPriority or ignoreCancelled handling, both
     * of which Bukkit's plug-in manager honours.
     */
    public void callEvent(Event event) {
        for (Listener listener : HandlerList.LISTENERS)
            for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass())
                for (Method method : type.getDeclaredMethods())
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.setAccessible(true);
                            method.invoke(listener, event);
                        }
                        catch (ReflectiveOperationException ex) {
                            ex.printStackTrace();
                        }
                    }
    }
}
