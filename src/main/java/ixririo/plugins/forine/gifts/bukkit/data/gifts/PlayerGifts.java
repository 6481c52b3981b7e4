package ixririo.plugins.forine.gifts.bukkit.data.gifts;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import lombok.Data;
import ixririo.commons.sql.annotations.DataField;
import ixririo.commons.sql.annotations.DataTable;
import ixririo.plugins.forine.gifts.bukkit.data.GiftRank;

/**
 * Player gifts opened today.
 */
@DataTable(name = "gifts")
@Data
public class PlayerGifts {

    /**
     * The UUID's text form is 36 characters long, so it fits this column.
     */
    @DataField(sqlType = "CHAR(37) PRIMARY KEY")
    private final UUID uuid;

    @DataField(sqlType = "VARCHAR(40)")
    private final String name;

    /**
     * Stored in its toString form, e.g. "[VIP, LORD]".
     */
    @DataField(sqlType = "TEXT")
    private Set<GiftRank> opened = EnumSet.noneOf(GiftRank.class);

    // Create new gifts object.
    public PlayerGifts(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    // Deserialize
    public PlayerGifts(ResultSet set) throws SQLException {
        // UUID.fromString throws on a uuid value that is not in UUID text form.
        this.uuid = UUID.fromString(set.getString("uuid"));
        this.name = set.getString("name");

        String opened = set.getString("opened");

        // Parses the Set.toString form "[A, B]"; "[]" leaves the set empty.
        if (opened != null && opened.length() > 2) {
            // The split matches the ", " separator of Set.toString. A name with no GiftRank
            // constant makes valueOf throw IllegalArgumentException, so renaming a constant breaks
            // rows stored under the old name.
            for (String rank : opened.substring(1, opened.length() - 1).split(", "))
                this.opened.add(GiftRank.valueOf(rank));
        }
    }

}
