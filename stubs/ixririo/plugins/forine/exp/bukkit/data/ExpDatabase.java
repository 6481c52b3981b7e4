// Replacement for the experience plug-in's storage: exp per player, in memory.
package ixririo.plugins.forine.exp.bukkit.data;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ExpDatabase {
    public static final Map<UUID, Integer> EXP = new ConcurrentHashMap<>();

    public static PlayerExp getExp(UUID uuid, String name) {
        return new PlayerExp(uuid, name);
    }

    public static void saveExp(PlayerExp exp) {
        int total = EXP.merge(exp.uuid, exp.given, Integer::sum);
        exp.given = 0;
        System.out.println("[exp] " + exp.name + " " + total);
    }
}
