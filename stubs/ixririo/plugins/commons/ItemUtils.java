// Replacement for the maker's commons item helpers: name, lore and texture kept on the item's meta.
package ixririo.plugins.commons;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemUtils {
    public static ItemStack getItem(Material type, String name, String[] lore) {
        return getItem(type, 0, name, lore);
    }

    public static ItemStack getItem(Material type, int data, String name, String[] lore) {
        ItemStack item = new ItemStack(type, data);
        item.getItemMeta().setDisplayName(name);
        item.getItemMeta().setLore(new ArrayList<>(Arrays.asList(lore)));
        return item;
    }

    public static ItemStack appendLore(ItemStack item, String[] lore) {
        item.getItemMeta().getLore().addAll(Arrays.asList(lore));
        return item;
    }

    public static ItemStack assignTexture(ItemStack item, String texture) {
        item.getItemMeta().setTexture(texture);
        return item;
    }
}
