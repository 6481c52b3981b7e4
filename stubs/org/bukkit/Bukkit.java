// Stand-in for the Minecraft server's Bukkit API: online players, the plug-in manager, inventories.
package org.bukkit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public class Bukkit {
    /** Online players; the console host adds them on join and removes them on quit. */
    public static final Map<UUID, Player> PLAYERS = new ConcurrentHashMap<>();
    private static final PluginManager PLUGIN_MANAGER = new PluginManager();

    public static Player getPlayer(UUID uuid) {
        return PLAYERS.get(uuid);
    }

    public static PluginManager getPluginManager() {
        return PLUGIN_MANAGER;
    }

    /**
     * The owner is dropped here; Bukkit keeps it as the inventory holder.
     */
    public static Inventory createInventory(Player owner, int size, String title) {
        return new Inventory(size, title);
    }
}
