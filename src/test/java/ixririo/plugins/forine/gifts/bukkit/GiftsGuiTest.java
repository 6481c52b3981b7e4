/*
 * Drives the /gifts chest GUI as players would, through the console host: each player joins with
 * chosen permissions, opens the GUI and clicks slots, and the tests read the slot texts, the
 * tables and the in-memory maps of experience, coins and cases. Covered are rank gifts given once,
 * a failed load, a closed GUI that stops updating, vote claims with a chest every fifth, vote
 * links and the 10K case.
 */
package ixririo.plugins.forine.gifts.bukkit;

import static ixririo.plugins.forine.gifts.bukkit.TestServer.await;
import static ixririo.plugins.forine.gifts.bukkit.TestServer.click;
import static ixririo.plugins.forine.gifts.bukkit.TestServer.openGifts;
import static ixririo.plugins.forine.gifts.bukkit.TestServer.query;
import static ixririo.plugins.forine.gifts.bukkit.TestServer.slot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixririo.plugins.forine.cases.ForineCases;
import ixririo.plugins.forine.eco.bukkit.data.BalanceType;
import ixririo.plugins.forine.eco.bukkit.data.database.EcoDatabase;
import ixririo.plugins.forine.exp.bukkit.data.ExpDatabase;
import ixririo.plugins.forine.gifts.bukkit.data.gifts.GiftsDatabase;
import ixririo.plugins.forine.gifts.bukkit.data.votes.PlayerVotes;
import ixririo.plugins.forine.gifts.bukkit.data.votes.VotesDatabase;
import ixririo.plugins.forine.sql.api.SQLConnectionAPI;
import standin.StandInServer;

class GiftsGuiTest {

    /**
     * Slots are row * 9 + column: the rank gifts sit in row 1, the five vote slots fill 22 to 26
     * in row 2, and the 10K head is at row 4, column 2.
     */
    static final int VIP = 11, LEGEND = 15, VOTE1 = 22, VOTE2 = 23, VOTE5 = 26, HEAD = 38;

    static ForineGifts plugin;

    @BeforeAll
    static void start() throws Exception {
        plugin = TestServer.start();
    }

    static int exp(Player player) {
        return ExpDatabase.EXP.getOrDefault(player.getUniqueId(), 0);
    }

    @Test
    void aGiftIsGivenOncePerRankThePlayerHas() throws Exception {
        Player player = openGifts("Gifted", "forine.vip", "forine.legend");
        // Slots fill only after the player's data has loaded, so the test waits; a
        // STORAGE_MINECART marks a gift still to be taken.
        await("gifts drawn", () -> String.valueOf(slot(player, VIP)).startsWith("STORAGE_MINECART"));
        assertTrue(slot(player, VIP - 1).contains("приобретите услугу §fИгрок"), slot(player, VIP - 1));

        click(player, VIP);
        // The VIP gift brings 150 experience and 250 of every balance type.
        await("rewards", () -> exp(player) == 150 && EcoDatabase.BALANCES.containsKey(player.getUniqueId()));
        for (BalanceType type : BalanceType.values())
            assertEquals(250, EcoDatabase.BALANCES.get(player.getUniqueId()).get(type));
        await("opened saved", () -> "[VIP]".equals(query("SELECT `opened` FROM `gifts` WHERE `name`='Gifted';")));
        await("opened shown", () -> slot(player, VIP).startsWith("MINECART §cНедоступно [§7Вы уже получили эту награду, §7До получения новой награды §f"));

        // A second VIP click must give nothing, while the LEGEND gift adds one default case and
        // 250 experience; the pause after the await shows that no late reward lifts the total past
        // 400.
        click(player, VIP);
        click(player, LEGEND);
        await("legend case", () -> ForineCases.GIVEN.getOrDefault("Gifted default", 0) == 1 && exp(player) == 400);
        Thread.sleep(300L);
        assertEquals(400, exp(player));
    }

    @Test
    void aFailedLoadClosesTheGui() throws Exception {
        // Without the gifts table the load fails, and the GUI is expected to close and send the
        // error text as the player's first message.
        TestServer.update("DROP TABLE `gifts`;");
        Player player = openGifts("Failed");

        await("closed", () -> player.getOpenInventory() == null);
        assertEquals("§cПроизошла ошибка, попробуйте ещё раз", player.messages.get(0));
        GiftsDatabase.setConnection(SQLConnectionAPI.getConnection(plugin));
    }

    @Test
    void closingTheGuiStopsItsRedrawsAndListener() throws Exception {
        Player player = openGifts("Closer", "forine.vip");
        await("drawn", () -> slot(player, VIP) != null && slot(player, VOTE1) != null);
        Inventory[] closed = {player.getOpenInventory(), null};
        int[] slots = {VIP, VOTE1, HEAD};

        // Closer's GUI closes after it was drawn, and Early's closes before its loads can get past
        // the locks, which last until the try block closes this connection.
        StandInServer.run("close Closer");
        // Closed while the tables, locked here, hold its loads back
        try (Connection connection = SQLConnectionAPI.getConnection(null).getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("LOCK TABLES `gifts` WRITE, `votes` WRITE;");
            closed[1] = openGifts("Early", "forine.vip").getOpenInventory();
            StandInServer.run("close Early");
        }
        // Once the loads have had time to finish, the watched slots are emptied; turning the 10K
        // case on for 1.5 s fires its status event, and any GUI still listening or redrawing would
        // fill them again.
        Thread.sleep(500L);
        for (Inventory inventory : closed)
            for (int slot : slots)
                inventory.setItem(slot, null);
        StandInServer.run("10k on");
        Thread.sleep(1500L);
        StandInServer.run("10k off");

        for (Inventory inventory : closed)
            for (int slot : slots)
                assertNull(inventory.getItem(slot));
    }

    @Test
    void votedSlotsAreClaimedOnceAndEveryFifthBringsAChest() throws Exception {
        PlayerVotes votes = VotesDatabase.getVotes(StandInServer.uuid("Voter"), "Voter");
        await("row inserted", () -> query("SELECT `name` FROM `votes` WHERE `name`='Voter';") != null);
        // The fifth vote slot gets status 7, neither VOTED nor TAKEN, and the GUI leaves that slot
        // empty.
        votes.setVoteStatus(0, PlayerVotes.VOTED);
        votes.setVoteStatus(1, PlayerVotes.VOTED);
        votes.setVoteStatus(4, 7);
        votes.setCaseCounter(3);
        VotesDatabase.saveVotes(votes);
        await("votes saved", () -> "3".equals(query("SELECT `caseCounter` FROM `votes` WHERE `name`='Voter';")));

        Player player = openGifts("Voter");
        // With the counter at 3 and a chest on the fifth claim, two more votes are needed.
        await("votes drawn", () -> String.valueOf(slot(player, VOTE1)).contains("§7Проголосуйте еще 2 раза,"));
        assertNull(slot(player, VOTE5));

        // Two clicks claim only once: vote1 becomes 2 and the counter 4, so the next claim, on
        // VOTE2, promises a chest.
        click(player, VOTE1);
        click(player, VOTE1);
        await("claimed", () -> "2 4".equals(query("SELECT CONCAT(`vote1`, ' ', `caseCounter`) FROM `votes` WHERE `name`='Voter';")));
        await("chest promised", () -> slot(player, VOTE2).endsWith("§7и один сундук удачи]"));

        // That claim reaches five, gives one case of either type and puts the counter back to 0;
        // the two claims together bring 2000 experience.
        click(player, VOTE2);
        await("chest", () -> ForineCases.GIVEN.getOrDefault("Voter default", 0) + ForineCases.GIVEN.getOrDefault("Voter new", 0) == 1);
        await("claimed with chest", () -> "2 0".equals(query("SELECT CONCAT(`vote2`, ' ', `caseCounter`) FROM `votes` WHERE `name`='Voter';")));
        await("exp", () -> exp(player) == 2000);
        assertTrue(slot(player, VOTE1).startsWith("MINECART §fНаграда получена"));
        Thread.sleep(300L);
        assertEquals(2000, exp(player));
    }

    @Test
    void notVotedSlotSendsItsLink() throws Exception {
        Player player = openGifts("Linker");
        await("votes drawn", () -> slot(player, VOTE2) != null);

        click(player, VOTE2);

        // A slot that was not voted closes the GUI and sends the voteLinks.l1 link from the
        // config.
        assertNull(player.getOpenInventory());
        assertTrue(player.messages.get(0).contains("§b" + plugin.getConfig().getString("voteLinks.l1") + "\n"));
    }

    @Test
    void theTenKCaseIsGivenOnceWhileEnabled() throws Exception {
        Player player = openGifts("Header");
        // While the 10K case is off, the head slot shows a placeholder.
        await("placeholder", () -> String.valueOf(slot(player, HEAD)).contains("Скоро"));

        StandInServer.run("10k on");
        // Turning the case on redraws the open GUI with no click and no reopening.
        await("head", () -> slot(player, HEAD).startsWith("SKULL_ITEM"));
        click(player, HEAD);
        click(player, HEAD);

        await("received", () -> slot(player, HEAD).contains("уже получен"));
        // Two clicks give the case only once.
        assertEquals(1, ForineCases.GIVEN.get("Header forine10k"));
        // The enabled flag is static, so it is turned off again for the tests that follow.
        StandInServer.run("10k off");
    }
}
