// Replacement for the experience plug-in's player: exp given here reaches the store on save().
package ixririo.plugins.forine.exp.bukkit.data;

import java.util.UUID;

public class PlayerExp {
    final UUID uuid;
    final String name;
    int given;

    PlayerExp(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public void giveExp(int amount, String reason) {
        given += amount;
    }

    public void save() {
        ExpDatabase.saveExp(this);
    }
}
