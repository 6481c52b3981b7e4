// Replacement for the maker's commons chest GUI: an inventory opened for one player, a click handler per slot.
package ixririo.plugins.commons.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Gui implements Listener {
    protected final Player player;
    private final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new ConcurrentHashMap<>();

    public Gui(Player player, String title, int rows) {
        this.player = player;
        this.inventory = Bukkit.createInventory(player, rows * 9, title);

        Bukkit.getPluginManager().registerEvents(this, JavaPlugin.getProvidingPlugin(Gui.class));
        player.openInventory(inventory);
    }

    public void add(ItemStack item, int slot) {
        add(item, slot, null);
    }

    /** Puts the item in the slot; a null handler leaves the slot with none. */
    public void add(ItemStack item, int slot, Consumer<InventoryClickEvent> handler) {
        inventory.setItem(slot, item);

        if (handler == null)
            handlers.remove(slot);
        else
            handlers.put(slot, handler);
    }

    public int toSlot(int row, int column) {
        return row * 9 + column;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getInventory() != inventory)
            return;

        event.setCancelled(true);
        Consumer<InventoryClickEvent> handler = handlers.get(event.getSlot());

        if (handler != null)
            handler.accept(event);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory() == inventory) {
            HandlerList.unregisterAll(this);
            onClose();
        }
    }

    protected void onClose() {
    }
}
