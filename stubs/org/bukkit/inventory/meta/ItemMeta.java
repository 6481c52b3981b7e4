// Stand-in for Bukkit's item meta: display name, lore and a skull texture.
package org.bukkit.inventory.meta;

import java.util.List;

import lombok.Data;

@Data
public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private String texture;
}
