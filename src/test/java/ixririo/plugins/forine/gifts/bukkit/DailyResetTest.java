/*
 * Checks that the daily reset, run at the configured recalculation hour, empties a saved
 * opened-gifts set and sets every vote status to zero while the case counter and vote timestamps
 * keep their values. The default time zone is shifted so that the hour comes five seconds after
 * now, then one player's rows are saved, awaited and read again after the reset.
 */
package ixririo.plugins.forine.gifts.bukkit;

import static ixririo.plugins.forine.gifts.bukkit.TestServer.await;
import static ixririo.plugins.forine.gifts.bukkit.TestServer.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import ixririo.plugins.forine.gifts.bukkit.data.GiftRank;
import ixririo.plugins.forine.gifts.bukkit.data.gifts.PlayerGifts;
import ixririo.plugins.forine.gifts.bukkit.data.gifts.GiftsDatabase;
import ixririo.plugins.forine.gifts.bukkit.data.votes.PlayerVotes;
import ixririo.plugins.forine.gifts.bukkit.data.votes.VotesDatabase;

class DailyResetTest {

    @Test
    void theSchedulerResetsGiftsAndStatusesAtTheConfiguredHour() throws Exception {
        // A time zone in which the configured hour comes in five seconds.
        int hour = new FileConfiguration(new Yaml().load(getClass().getResourceAsStream("/config.yml"))).getInt("recalculation.hour");
        long day = TimeUnit.DAYS.toMillis(1L);
        // Local time of day is (now + offset) mod one day, so this offset puts the clock five
        // seconds before the hour: with hour 4 at 10:00:00 UTC, 4h - 5s - 10h wraps to 17:59:55,
        // and 10:00:00 plus that is 03:59:55.
        long offset = Math.floorMod(TimeUnit.HOURS.toMillis(hour) - 5000L - System.currentTimeMillis(), day);
        // An offset of half a day or more loses one day, so 17:59:55 becomes -6:00:05 with the
        // same local time; the zone is set before start so the reset is scheduled in it.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "Reset"));

        TestServer.start();

        UUID uuid = UUID.randomUUID();
        PlayerGifts gifts = new PlayerGifts(uuid, "Reset");
        gifts.getOpened().add(GiftRank.VIP);
        GiftsDatabase.saveGifts(gifts);

        PlayerVotes votes = new PlayerVotes(uuid, "Reset");
        votes.setVoteStatus(0, PlayerVotes.TAKEN);
        votes.setVoteStatus(4, PlayerVotes.VOTED);
        votes.setCaseCounter(3);
        votes.getTimestamps().put(0, 1000L);
        VotesDatabase.saveVotes(votes);

        String where = " FROM `votes` WHERE `uuid`='" + uuid + "';";
        // Both rows must be stored first, so the later "[]" comes from the reset and not from a
        // row that was never written.
        await("rows saved", () -> "[VIP]".equals(query("SELECT `opened` FROM `gifts` WHERE `uuid`='" + uuid + "';"))
                && "1".equals(query("SELECT `vote5`" + where)));
        await("reset", () -> "[]".equals(query("SELECT `opened` FROM `gifts` WHERE `uuid`='" + uuid + "';")));

        assertEquals("0", query("SELECT `vote1` + `vote2` + `vote3` + `vote4` + `vote5`" + where));
        assertEquals("3 {0=1000}", query("SELECT CONCAT(`caseCounter`, ' ', `timestamps`)" + where));
    }
}
