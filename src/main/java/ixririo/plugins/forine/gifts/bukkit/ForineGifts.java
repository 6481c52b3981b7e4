/*
 * Plugin entry point that wires the gift and vote storage to SQL and resets both on a daily
 * schedule. On enable it writes the default config if missing, then gives each database class its
 * own connection, which creates their tables. It then computes the next reset time. If
 * recalculation is enabled, a repeating task compares the clock with that time and, once it has
 * passed, runs both table resets off the main thread. The /gifts command only opens the GUI, and
 * the static helpers format the time left until the next reset.
 */
package ixririo.plugins.forine.gifts.bukkit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ixririo.plugins.commons.Sched;
import ixririo.plugins.forine.gifts.bukkit.data.gifts.GiftsDatabase;
import ixririo.plugins.forine.gifts.bukkit.data.votes.VotesDatabase;
import ixririo.plugins.forine.gifts.bukkit.gui.GiftsGui;
import ixririo.plugins.forine.sql.api.SQLConnectionAPI;

/**
 * Gifts and votes for Forine server.
 */
public class ForineGifts extends JavaPlugin {

    /**
     * Set in onEnable; the static helpers read it, so they must only be called after the plugin
     * has enabled.
     */
    private static ForineGifts instance;
    /**
     * Epoch milliseconds of the next reset, recomputed by updateRecalcDate each time a reset
     * fires.
     */
    private long recalculationDate;

    @Override
    public void onEnable() {
        instance = this;

        if (!new File(getDataFolder(), "config.yml").exists())
            saveDefaultConfig();

        VotesDatabase.setConnection(SQLConnectionAPI.getConnection(this));
        GiftsDatabase.setConnection(SQLConnectionAPI.getConnection(this));

        updateRecalcDate();

        if (getConfig().getBoolean("recalculation.enabled"))
            Sched.repeat(() -> {
                if (System.currentTimeMillis() > this.recalculationDate) {
                    // The target is moved forward before the async reset starts, so later polls
                    // see a future time and the reset runs once per day instead of on every poll
                    // until it finishes.
                    this.updateRecalcDate();

                    Sched.async(() -> {
                        System.out.println("--- RECALCULATING GIFTS ---'");
                        GiftsDatabase.resetAllGifts();
                        VotesDatabase.resetAllVotes();
                        System.out.println("--- END ---'");
                    });
                }
            }, 10L);
    }

    // The only command is /gifts: it opens the GUI for a player.
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player)
            new GiftsGui((Player) sender);

        return true;
    }

    /**
     * Builds the next occurrence of the configured hour at minute and second zero, e.g. hour 4 at
     * 10:30 gives 04:00:00 tomorrow, while at 02:15 it gives 04:00:00 today.
     */
    private void updateRecalcDate() {
        int hours = this.getConfig().getInt("recalculation.hour");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Add 1 day to current date if target time has already passed.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= hours)
            calendar.add(Calendar.MILLISECOND, (int) TimeUnit.DAYS.toMillis(1));

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // The X pattern letter prints the ISO zone offset, so the logged time shows which time
        // zone the hour was taken in.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss X", Locale.US);
        System.out.println("recalc date scheduled at " + format.format(calendar.getTime()));

        this.recalculationDate = calendar.getTime().getTime();
    }

    /**
     * Period until next gift recalculation in format "hh:mm:ss".
     */
    public static String remainsBeforeRecalc() {
        // After the target has passed the difference is negative, which periodToString shows as
        // "00:00:00".
        return periodToString(instance.recalculationDate - System.currentTimeMillis());
    }

    /**
     * Get string representation of period in format "hh:mm:ss".
     */
    public static String periodToString(long period) {
        // Peels off whole hours, then minutes, then seconds, and drops leftover milliseconds; e.g.
        // 3,725,000 ms gives 1 h, then 125,000 gives 2 min, then 5,000 gives 5 s, so "01:02:05".
        // Hours are not capped, so 100 hours prints as "100:00:00".
        StringBuilder result = new StringBuilder();

        long interval = period;

        if (interval <= 0)
            return "00:00:00";

        if (interval >= 3600000L) {
            long hours = interval / 3600000L;
            interval = interval % 3600000L;

            result.append(hours < 10L ? "0" + hours : hours).append(":");
        }
        else
            result.append("00:");

        if (interval >= 60000L) {
            long mins = interval / 60000L;
            interval = interval % 60000L;

            result.append(mins < 10L ? "0" + mins : mins).append(":");
        }
        else
            result.append("00:");

        if (interval >= 1000L) {
            long sec = interval / 1000L;

            result.append(sec < 10L ? "0" + sec : sec);
        }
        else
            result.append("00");

        return result.toString();
    }

    public static ForineGifts getInstance() {
        return instance;
    }

    public long getRecalculationDate() {
        return recalculationDate;
    }

}
