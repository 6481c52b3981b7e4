/*
 * Helpers that the test classes share: start clears what an earlier run left behind and returns
 * the plug-in; update and query run SQL on a connection of their own; openGifts, click and slot
 * drive a player through console commands and read the open GUI; await polls a condition wherever
 * a result comes later.
 */
package ixririo.plugins.forine.gifts.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ixririo.plugins.forine.sql.api.SQLConnectionAPI;
import standin.StandInServer;

/**
 * The plug-in started by the console host on a new server: no data folder, no tables.
 */
final class TestServer {

    static ForineGifts start() throws Exception {
        // Deleting the config and dropping the tables makes the plug-in write the file and create
        // the tables afresh on start.
        new File("plugins/ForineGifts/config.yml").delete();
        update("DROP TABLE IF EXISTS `gifts`, `votes`;");

        return (ForineGifts) StandInServer.start();
    }

    static void update(String sql) throws SQLException {
        try (Connection connection = SQLConnectionAPI.getConnection(null).getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    /** First column of the first row, or null without rows. */
    static String query(String sql) {
        try (Connection connection = SQLConnectionAPI.getConnection(null).getConnection(); Statement statement = connection.createStatement();
                ResultSet rows = statement.executeQuery(sql)) {
            return rows.next() ? rows.getString(1) : null;
        }
        catch (SQLException ex) {
            // An SQL error comes back as its message, so a polled condition just stays false and
            // await keeps trying instead of failing at once.
            return ex.getMessage();
        }
    }

    /** Joins with the given permissions and opens the GUI with /gifts, as the player would. */
    static Player openGifts(String name, String... permissions) throws InterruptedException {
        // openGifts("Gifted", "forine.vip", "forine.legend") sends "join Gifted forine.vip
        // forine.legend" and then "Gifted /gifts".
        StandInServer.run("join " + name + " " + String.join(" ", permissions));
        StandInServer.run(name + " /gifts");

        return Bukkit.getPlayer(StandInServer.uuid(name));
    }

    static void click(Player player, int slot) throws InterruptedException {
        StandInServer.run("click " + player.getName() + " " + slot);
    }

    static String slot(Player player, int slot) {
        ItemStack item = player.getOpenInventory().getItem(slot);

        // The text is "TYPE name [lore lines]", which is why the tests match the type at the start
        // and the lore's closing bracket at the end.
        return item == null ? null : item.getType() + " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000L;

        // Checks every 50 ms for up to 15 s and then once more, so a condition met right at the
        // deadline still passes, and a failure reports what.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
            Thread.sleep(50L);

        assertTrue(condition.getAsBoolean(), what);
    }
}
