// Stand-in for Bukkit's item: a type, its data value and its meta.
package org.bukkit.inventory;

import lombok.Data;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

@Data
public class ItemStack {
    private final Material type;
    private final int data;
    private final ItemMeta itemMeta = new ItemMeta();
}
