/*
 * Tests the plug-in on a server started once for the class: the config file, tables and reset time
 * that start leaves behind, the period text, when each table gets written, and the PlayerVotes
 * rules with a round trip through the votes table. Tests that write rows use their own random
 * player, so rows left by other tests do not matter.
 */
package ixririo.plugins.forine.gifts.bukkit;

import static ixririo.plugins.forine.gifts.bukkit.TestServer.await;
import static ixririo.plugins.forine.gifts.bukkit.TestServer.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixririo.plugins.forine.gifts.bukkit.data.GiftRank;
import ixririo.plugins.forine.gifts.bukkit.data.gifts.GiftsDatabase;
import ixririo.plugins.forine.gifts.bukkit.data.gifts.PlayerGifts;
import ixririo.plugins.forine.gifts.bukkit.data.votes.PlayerVotes;
import ixririo.plugins.forine.gifts.bukkit.data.votes.VotesDatabase;

class ForineGiftsTest {

    static ForineGifts plugin;

    @BeforeAll
    static void start() throws Exception {
        plugin = TestServer.start();
    }

    @Test
    void startWritesConfigCreatesTablesAndSchedulesTheReset() {
        assertTrue(new File("plugins/ForineGifts/config.yml").isFile());
        assertEquals("gifts", query("SHOW TABLES LIKE 'gifts';"));
        assertEquals("votes", query("SHOW TABLES LIKE 'votes';"));

        Calendar reset = Calendar.getInstance();
        reset.setTimeInMillis(plugin.getRecalculationDate());
        long ahead = plugin.getRecalculationDate() - System.currentTimeMillis();

        assertEquals(plugin.getConfig().getInt("recalculation.hour"), reset.get(Calendar.HOUR_OF_DAY));
        // Neither field is ever negative, so a zero sum means the reset falls exactly on the hour.
        assertEquals(0, reset.get(Calendar.MINUTE) + reset.get(Calendar.SECOND));
        // The reset lies ahead of now by at most one day.
        assertTrue(ahead > 0 && ahead <= TimeUnit.DAYS.toMillis(1L), "within the next day: " + ahead);
    }

    @Test
    void periodToString() {
        assertEquals("00:00:00", ForineGifts.periodToString(0L));
        // A negative period prints as zero.
        assertEquals("00:00:00", ForineGifts.periodToString(-5000L));
        // Leftover milliseconds are dropped, so 59999 ms shows 59 seconds.
        assertEquals("00:00:59", ForineGifts.periodToString(59999L));
        // 90061000 ms is 25 h plus 61 s, that is 1 min 1 s, and the hours go past 24 rather than
        // wrapping.
        assertEquals("25:01:01", ForineGifts.periodToString(90061000L));
    }

    @Test
    void storageWritesVotesAtOnceAndGiftsOnSave() throws Exception {
        UUID uuid = UUID.randomUUID();
        // Asking for a new player's votes inserts the row with no save, while asking for gifts
        // does not; the await and the null check below tell the two apart.
        VotesDatabase.getVotes(uuid, "Stored");
        PlayerGifts gifts = GiftsDatabase.getGifts(uuid, "Stored");

        await("new votes row", () -> "Stored".equals(query("SELECT `name` FROM `votes` WHERE `uuid`='" + uuid + "';")));
        assertNull(query("SELECT `name` FROM `gifts` WHERE `uuid`='" + uuid + "';"));

        gifts.getOpened().add(GiftRank.LEGEND);
        gifts.getOpened().add(GiftRank.VIP);
        GiftsDatabase.saveGifts(gifts);

        // LEGEND was added first, yet VIP comes first, because an EnumSet keeps the enum's order
        // and the column holds its toString.
        await("gifts saved", () -> "[VIP, LEGEND]".equals(query("SELECT `opened` FROM `gifts` WHERE `uuid`='" + uuid + "';")));
        // Lookup works by name alone with a null UUID, and an unknown name gives null for both
        // tables.
        assertEquals(EnumSet.of(GiftRank.VIP, GiftRank.LEGEND), GiftsDatabase.getGifts(null, "Stored").getOpened());
        assertNull(GiftsDatabase.getGifts(null, "Nobody"));
        assertNull(VotesDatabase.getVotes(null, "Nobody"));
    }

    @Test
    void playerVotesRules() throws Exception {
        UUID uuid = UUID.randomUUID();
        PlayerVotes votes = new PlayerVotes(uuid, "Rules");
        AtomicInteger chests = new AtomicInteger();

        for (int i = 0; i < 9; i++)
            votes.incCaseCounter(chests::incrementAndGet);

        // Nine steps bring one chest and leave 4, as expected of a counter that calls back and
        // starts over on its fifth step: steps one to five give the chest, and steps six to nine
        // leave 4.
        assertEquals(1, chests.get());
        assertEquals(4, votes.getCaseCounter());

        long now = System.currentTimeMillis();
        votes.getTimestamps().put(0, now - TimeUnit.HOURS.toMillis(23L));
        votes.getTimestamps().put(1, now - TimeUnit.HOURS.toMillis(25L));
        votes.setVoteStatus(0, PlayerVotes.TAKEN);
        votes.setVoteStatus(3, PlayerVotes.VOTED);

        // The slot timestamped 23 hours ago cannot be voted again, but the one from 25 hours ago
        // and the one with no timestamp can; the TAKEN and the VOTED slot both count as voted.
        assertFalse(votes.canVoteAgain(0));
        assertTrue(votes.canVoteAgain(1));
        assertTrue(votes.canVoteAgain(2));
        assertEquals(2, votes.getVotedCount());

        VotesDatabase.saveVotes(votes);
        // The VOTED fourth slot is stored as 1 in column vote4, since the column names are
        // one-based.
        await("votes saved", () -> "1".equals(query("SELECT `vote4` FROM `votes` WHERE `uuid`='" + uuid + "';")));

        PlayerVotes read = VotesDatabase.getVotes(uuid, "Rules");
        assertEquals(votes.getTimestamps(), read.getTimestamps());
        assertEquals(2, read.getVotedCount());
        assertEquals(4, read.getCaseCounter());
        assertEquals(PlayerVotes.TAKEN, read.getVote1());
    }
}
