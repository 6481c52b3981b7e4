// Stand-in for Bukkit's handler lists: the registered listeners, which the plug-in manager calls.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HandlerList {
    public static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void unregisterAll(Listener listener) {
        LISTENERS.remove(listener);
    }
}
