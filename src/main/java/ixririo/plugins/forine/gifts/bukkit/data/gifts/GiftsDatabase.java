/*
 * Loads and stores per-player gift state in the `gifts` table, with a UUID-keyed in-memory cache
 * that a repeating task prunes of offline players. setConnection must run first: it stores the
 * connection, clears the cache and creates the table. getGifts checks the cache, then queries by
 * UUID or by name. saveGifts writes asynchronously, while resetAllGifts clears every row's opened
 * list on the calling thread.
 */
package ixririo.plugins.forine.gifts.bukkit.data.gifts;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ixririo.commons.sql.SQLBoilerplate;
import ixririo.plugins.commons.Sched;
import ixririo.plugins.commons.db.SQLConnection;

public class GiftsDatabase {

    /**
     * Keyed by player UUID; entries for players who are no longer online are removed by the static
     * pruning task.
     */
    private static final Map<UUID, PlayerGifts> CACHE = new HashMap<>();
    private static SQLConnection connection;

    static {
        // Unload offline players.
        Sched.repeat(() -> CACHE.keySet().removeIf(uuid -> {
            Player player = Bukkit.getPlayer(uuid);

            return player == null || !player.isOnline();
        }), 20L);
    }

    public static void setConnection(SQLConnection connection) {
        GiftsDatabase.connection = connection;
        // Cleared so objects read through an earlier connection are not returned once a new one is
        // set.
        CACHE.clear();

        String sql = SQLBoilerplate.getCreateTableQuery(PlayerGifts.class);

        try (
                PreparedStatement statement = connection.getConnection().prepareStatement(sql)
        ) {
            statement.executeUpdate();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public static PlayerGifts getGifts(UUID uuid, String name) {
        PlayerGifts gifts = CACHE.get(uuid);
        if (gifts != null)
            return gifts;

        // The column is picked by whether a UUID was given, but the value is still bound as a
        // parameter rather than pasted into the SQL.
        String sql = "SELECT * FROM `gifts` WHERE " + (uuid != null ? "`uuid`=?" : "`name`=?") + ";";

        try (
                PreparedStatement statement = connection.getConnection().prepareStatement(sql)
        ) {
            statement.setString(1, uuid != null ? uuid.toString() : name);

            try (
                    ResultSet rows = statement.executeQuery()
            ) {
                if (rows.next())
                    return new PlayerGifts(rows);
                else {
                    // A lookup by name alone cannot create a record, since new records need a UUID
                    // key, so it returns null.
                    if (uuid == null)
                        return null;

                    // The new player object is returned without being written. It reaches the
                    // table only when saveGifts is called.
                    return new PlayerGifts(uuid, name);
                }
            }
        }
        catch (SQLException ex) {
            // SQL errors are only printed, and null is returned, so callers must handle a null
            // result.
            ex.printStackTrace();

            return null;
        }
    }

    public static void saveGifts(PlayerGifts gifts) {
        // The statement is built on the calling thread, so it captures the object's values at call
        // time even though it runs later.
        String sql = SQLBoilerplate.getInsertOrUpdateQuery(gifts);

        Sched.async(() -> {
            try (
                    PreparedStatement statement = connection.getConnection().prepareStatement(sql)
            ) {
                statement.executeUpdate();
            }
            catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    public static void resetAllGifts() {
        System.out.println("Resetting gifts...");

        // Only the `opened` column is reset to an empty list in its stored text form.
        String sql = "UPDATE `gifts` SET `opened`='[]';";

        try (
                PreparedStatement statement = connection.getConnection().prepareStatement(sql)
        ) {
            statement.executeUpdate();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

}
