/*
 * One row of the `votes` table: a status for each of five vote resources (not voted, voted,
 * taken), the last vote time per resource, and a case counter. Objects are either created empty
 * for a new player or read from a query row. Each status is held twice, in the vote1..vote5 fields
 * that map to columns and in the votes array used for counting. setVoteStatus writes both, so
 * statuses should be changed through it.
 */
package ixririo.plugins.forine.gifts.bukkit.data.votes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import ixririo.commons.sql.annotations.DataField;
import ixririo.commons.sql.annotations.DataTable;

/**
 * Player votes for gifts.
 */
@DataTable(name = "votes")
@Data
public class PlayerVotes {

    /**
     * Votes count.
     */
    public static final int VOTES_COUNT = 5;

    /**
     * Vote status: NOT VOTED.
     */
    public static final int NOT_VOTED = 0;

    /**
     * Vote status: VOTED.
     */
    public static final int VOTED = 1;

    /**
     * Vote status: TAKEN.
     */
    public static final int TAKEN = 2;

    // Data
    @DataField(sqlType = "CHAR(37) PRIMARY KEY")
    private final UUID uuid;
    /**
     * Player name column, up to 40 characters.
     */
    @DataField(sqlType = "VARCHAR(40)")
    private final String name;

    @DataField(sqlType = "INT")
    private int vote1, vote2, vote3, vote4, vote5;

    /**
     * Resource index mapped to the time of the last vote in epoch milliseconds; the reading
     * constructor parses it from text of the form "{0=123, 3=456}".
     */
    @DataField(sqlType = "TEXT")
    private Map<Integer, Long> timestamps = new HashMap<>();

    /**
     * Counts upward from 0 and wraps back to 0 when it reaches 5 in incCaseCounter.
     */
    @DataField(sqlType = "INT")
    private int caseCounter;

    // Non-serialized
    private int[] votes;

    // Create new votes object.
    public PlayerVotes(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;

        // The int fields are still 0 here, so every resource starts as NOT_VOTED.
        this.votes = new int[] {vote1, vote2, vote3, vote4, vote5};
    }

    // Deserialize
    public PlayerVotes(ResultSet set) throws SQLException {
        this.uuid = UUID.fromString(set.getString("uuid"));
        this.name = set.getString("name");

        // The array must exist before the setVoteStatus calls below write into it.
        this.votes = new int[] {vote1, vote2, vote3, vote4, vote5};

        this.setVoteStatus(0, set.getInt("vote1"));
        this.setVoteStatus(1, set.getInt("vote2"));
        this.setVoteStatus(2, set.getInt("vote3"));
        this.setVoteStatus(3, set.getInt("vote4"));
        this.setVoteStatus(4, set.getInt("vote5"));

        this.caseCounter = set.getInt("caseCounter");

        String timestamps = set.getString("timestamps");

        // A length over 2 skips null and the empty "{}". For example, "{0=100, 2=200}" loses its
        // braces, is split on ", ", and each part is split on "=" into key 0→100 and 2→200.
        if (timestamps != null && timestamps.length() > 2) {
            timestamps = timestamps.substring(1, timestamps.length() - 1);

            String[] split = timestamps.split(", ");

            for (String entry : split) {
                String[] entrySplit = entry.split("=");

                this.timestamps.put(Integer.valueOf(entrySplit[0]), Long.valueOf(entrySplit[1]));
            }
        }
    }

    /**
     * Increase case counter. If case counter becomes 5, set it to 0 and run callback {@code onOverflow}.
     */
    public void incCaseCounter(Runnable onOverflow) {
        // Example: the counter goes from 4 to 5, is reset to 0, and only then is the callback run.
        this.caseCounter++;

        if (this.caseCounter == 5) {
            this.caseCounter = 0;

            onOverflow.run();
        }
    }

    /**
     * True if the resource was never voted on, or if its last vote is strictly more than
     * 86,400,000 ms old; exactly one day later still gives false.
     */
    public boolean canVoteAgain(int resource) {
        Long timestamp = this.timestamps.get(resource);

        return timestamp == null || timestamp + TimeUnit.DAYS.toMillis(1L) < System.currentTimeMillis();
    }

    /**
     * Set status in votes for resource.
     */
    public void setVoteStatus(int resource, int status) {
        // A resource outside 0 to 4 throws on this array write before the switch runs, so no field
        // is changed.
        this.votes[resource] = status;

        switch (resource) {
            case 0: this.vote1 = status; break;
            case 1: this.vote2 = status; break;
            case 2: this.vote3 = status; break;
            case 3: this.vote4 = status; break;
            case 4: this.vote5 = status; break;
        }
    }

    /**
     * Returns the number of votes made.
     */
    public int getVotedCount() {
        // Both VOTED and TAKEN count, because any nonzero status is counted.
        int count = 0;

        for (int vote : this.votes)
            if (vote != NOT_VOTED)
                count++;

        return count;
    }

}
