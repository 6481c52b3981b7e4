/*
 * Stores vote records in the `votes` table, with no cache. setConnection must run first, as it
 * stores the connection and creates the table. getVotes fetches a record by UUID or by name, and
 * for an unknown UUID it creates an empty record and schedules it to be saved. saveVotes writes
 * asynchronously. resetAllVotes zeroes the five statuses in every row but leaves the timestamps
 * and case counters.
 */
package ixririo.plugins.forine.gifts.bukkit.data.votes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import ixririo.commons.sql.SQLBoilerplate;
import ixririo.plugins.commons.Sched;
import ixririo.plugins.commons.db.SQLConnection;

public class VotesDatabase {

    private static SQLConnection connection;

    public static void setConnection(SQLConnection connection) {
        VotesDatabase.connection = connection;

        String sql = SQLBoilerplate.getCreateTableQuery(PlayerVotes.class);

        try (
                PreparedStatement statement = connection.getConnection().prepareStatement(sql)
        ) {
            statement.executeUpdate();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public static PlayerVotes getVotes(UUID uuid, String name) {
        // The column is picked by whether a UUID was given, and the value is bound as a parameter.
        String sql = "SELECT * FROM `votes` WHERE " + (uuid != null ? "`uuid`=?" : "`name`=?") + ";";

        try (
                PreparedStatement statement = connection.getConnection().prepareStatement(sql)
        ) {
            statement.setString(1, uuid != null ? uuid.toString() : name);

            try (
                    ResultSet rows = statement.executeQuery()
            ) {
                if (rows.next())
                    return new PlayerVotes(rows);
                else {
                    // Without a UUID no record can be created, so a name that is not found returns
                    // null.
                    if (uuid == null)
                        return null;

                    PlayerVotes votes = new PlayerVotes(uuid, name);

                    // The empty record is queued for writing at once; it appears in the table once
                    // the async write completes.
                    saveVotes(votes);

                    return votes;
                }
            }
        }
        catch (SQLException ex) {
            // Errors are printed and null is returned, so callers must check for null.
            ex.printStackTrace();

            return null;
        }
    }

    public static void saveVotes(PlayerVotes votes) {
        // The statement text is built now, capturing the current values, and run later off the
        // calling thread.
        String sql = SQLBoilerplate.getInsertOrUpdateQuery(votes);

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

    public static void resetAllVotes() {
        System.out.println("Resetting votes...");

        // The timestamps are not cleared, so canVoteAgain still enforces the one-day gap after a
        // reset.
        String sql = "UPDATE `votes` SET `vote1`=0,`vote2`=0,`vote3`=0,`vote4`=0,`vote5`=0;";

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
