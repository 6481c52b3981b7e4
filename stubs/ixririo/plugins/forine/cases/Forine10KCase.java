// Replacement for the cases plug-in's 10K case: whether it is on and who has got it, in memory.
package ixririo.plugins.forine.cases;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ixririo.plugins.forine.cases.events.Forine10KStatusUpdatedEvent;

public class Forine10KCase {
    private static volatile boolean enabled;
    private static final Set<UUID> GIVEN = ConcurrentHashMap.newKeySet();

    public static boolean isEnabled() {
        return enabled;
    }

    /** The console's "10k on|off". */
    public static void setEnabled(boolean enabled) {
        Forine10KCase.enabled = enabled;
        Bukkit.getPluginManager().callEvent(new Forine10KStatusUpdatedEvent());
    }

    // True while the player has not got it yet.
    public static boolean checkGivenSync(Player player) {
        return !GIVEN.contains(player.getUniqueId());
    }

    // True when the player gets it now.
    public static boolean setGivenSync(Player player) {
        return GIVEN.add(player.getUniqueId());
    }
}
