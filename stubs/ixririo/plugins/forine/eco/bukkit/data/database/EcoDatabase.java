// Replacement for the economy plug-in's storage: coins per player and type, in memory.
package ixririo.plugins.forine.eco.bukkit.data.database;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ixririo.plugins.forine.eco.bukkit.data.BalanceType;
import ixririo.plugins.forine.eco.bukkit.data.PlayerBalance;

public class EcoDatabase {
    public static final Map<UUID, Map<BalanceType, Integer>> BALANCES = new ConcurrentHashMap<>();

    public static PlayerBalance loadSync(UUID uuid, String name) {
        return new PlayerBalance(uuid, name);
    }
}
