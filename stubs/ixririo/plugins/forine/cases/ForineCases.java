// Replacement for the server's cases plug-in: cases given are counted in memory and printed.
package ixririo.plugins.forine.cases;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

import ixririo.plugins.commons.Sched;

public class ForineCases {
    private static final ForineCases INSTANCE = new ForineCases();
    /** Cases given, by "player type". */
    public static final Map<String, Integer> GIVEN = new ConcurrentHashMap<>();

    public static ForineCases getInstance() {
        return INSTANCE;
    }

    public static String getDefaultType() {
        return "default";
    }

    public void giveCaseAsync(Player player, String type) {
        Sched.async(() -> giveCaseSync(player, type, 1));
    }

    public void giveCaseSync(Player player, String type, int amount) {
        int count = GIVEN.merge(player.getName() + " " + type, amount, Integer::sum);
        System.out.println("[cases] " + player.getName() + " +" + amount + " " + type + " (" + count + ")");
    }
}
