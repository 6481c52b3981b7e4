// Stand-in for the Minecraft server: loads the plug-in from plugin.yml and runs console lines on the main thread.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import ixririo.plugins.commons.Sched;
import ixririo.plugins.forine.cases.Forine10KCase;

/**
 * Console lines: join NAME [PERMISSION..], NAME /COMMAND [ARGS..], click NAME SLOT, close NAME, inv NAME,
 * quit NAME, 10k on|off, wait MS.
 */
public class StandInServer {
    private static Map<String, Object> description;
    private static JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        start();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        for (String line; (line = console.readLine()) != null; )
            if (!line.trim().isEmpty())
                run(line);
    }

    /** Creates the main class of plugin.yml with plugins/NAME/ as its data folder, and enables it. */
    public static JavaPlugin start() throws ReflectiveOperationException {
        description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File("plugins", (String) description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    // The UUID a server in offline mode gives the name.
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one console line on the main thread and waits for it; "wait MS" waits here. */
    public static void run(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");

        if (words[0].equals("wait")) {
            Thread.sleep(Long.parseLong(words[1]));
            return;
        }

        try {
            CompletableFuture.runAsync(() -> execute(words), Sched::sync).join();
        }
        catch (CompletionException ex) {
            ex.getCause().printStackTrace();
        }
    }

    private static void execute(String[] words) {
        String name = words.length > 1 && !words[1].startsWith("/") ? words[1] : words[0];
        UUID uuid = uuid(name);
        Player player = Bukkit.getPlayer(uuid);

        if (words[0].equals("10k")) {
            Forine10KCase.setEnabled(words[1].equals("on"));
        }
        else if (words[0].equals("join")) {
            // No join event is called, unlike a real server, so listeners learn of the player only
            // through later lines.
            Bukkit.PLAYERS.put(uuid, new Player(uuid, name, Arrays.asList(words).subList(2, words.length)));
            System.out.println(name + " joined");
        }
        else if (player == null || words.length < 2) {
            System.out.println("No such player or line: " + String.join(" ", words));
        }
        else if (words[1].startsWith("/")) {
            String command = words[1].substring(1);

            // Only command names are matched, not plugin.yml aliases, and the result of onCommand
            // is dropped, while a real server sends the command's usage when it returns false.
            if (((Map<?, ?>) description.get("commands")).containsKey(command))
                plugin.onCommand(player, new Command(command), command, Arrays.copyOfRange(words, 2, words.length));
            else
                System.out.println("Unknown command: " + command);
        }
        else if (words[0].equals("click")) {
            Bukkit.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[2])));
        }
        else if (words[0].equals("close") || words[0].equals("quit")) {
            player.closeInventory();

            // Quitting calls no quit event, unlike a real server; the only event here comes from
            // closeInventory.
            if (words[0].equals("quit"))
                Bukkit.PLAYERS.remove(uuid);
        }
        else if (words[0].equals("inv")) {
            Inventory inventory = player.getOpenInventory();
            System.out.println(inventory == null ? name + " has no inventory open" : inventory.getTitle());

            for (int slot = 0; inventory != null && slot < inventory.getSize(); slot++) {
                ItemStack item = inventory.getItem(slot);

                if (item != null)
                    System.out.println(slot + " " + item.getType() + " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
            }
        }
        else {
            System.out.println("Unknown line: " + String.join(" ", words));
        }
    }
}
