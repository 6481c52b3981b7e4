// Replacement for the economy plug-in's balance: coins given here reach the store on save().
package ixririo.plugins.forine.eco.bukkit.data;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import ixririo.plugins.forine.eco.bukkit.data.database.EcoDatabase;

public class PlayerBalance {
    private final UUID uuid;
    private final String name;
    private final Map<BalanceType, Integer> given = new EnumMap<>(BalanceType.class);

    public PlayerBalance(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public void giveUnboosted(BalanceType type, int amount) {
        given.merge(type, amount, Integer::sum);
    }

    public void save() {
        Map<BalanceType, Integer> coins = EcoDatabase.BALANCES.computeIfAbsent(uuid, key -> new EnumMap<>(BalanceType.class));

        synchronized (coins) {
            given.forEach((type, amount) -> coins.merge(type, amount, Integer::sum));
            System.out.println("[eco] " + name + " " + coins);
        }

        given.clear();
    }
}
