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
        // A new map replaces the old one whole, so a reader never sees it half given.
        Map<BalanceType, Integer> coins = EcoDatabase.BALANCES.compute(uuid, (key, old) -> {
            Map<BalanceType, Integer> sum = new EnumMap<>(BalanceType.class);

            if (old != null)
                sum.putAll(old);

            given.forEach((type, amount) -> sum.merge(type, amount, Integer::sum));
            return sum;
        });

        System.out.println("[eco] " + name + " " + coins);
        given.clear();
    }
}
