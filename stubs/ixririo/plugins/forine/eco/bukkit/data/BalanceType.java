// Replacement for the economy plug-in's balance types: one per minigame.
package ixririo.plugins.forine.eco.bukkit.data;

public enum BalanceType {
    BEDWARS, SKYWARS, DUELS
}
