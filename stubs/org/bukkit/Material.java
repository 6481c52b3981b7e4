// Stand-in for Bukkit's item types: the ones the plug-in shows.
package org.bukkit;

public enum Material {
    MINECART, STORAGE_MINECART, EXPLOSIVE_MINECART, SKULL_ITEM
}
