// Stand-in for a player on the server: permissions given at join, messages printed, one open inventory.
package org.bukkit.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {
    private final UUID uniqueId;
    private final String name;
    private final Set<String> permissions;
    /** Messages sent to the player, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private volatile Inventory openInventory;

    public Player(UUID uniqueId, String name, Collection<String> permissions) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.permissions = new HashSet<>(permissions);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        // Only permissions given at join count here; Bukkit also grants them to operators and
        // grants permissions whose default is true.
        return permissions.contains(permission);
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) == this;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
    }

    public void closeInventory() {
        Inventory inventory = openInventory;
        openInventory = null;

        if (inventory != null)
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(inventory));
    }
}
