// Stand-in for Bukkit's plug-in base class: data folder and config.yml, set up by the console host.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private static JavaPlugin provider;
    private File dataFolder;
    private FileConfiguration config;

    /** Called by the console host before onEnable, as a server's loader would. */
    public final void init(File dataFolder) {
        this.dataFolder = dataFolder;
        provider = this;
    }

    /**
     * Ignores the class and gives the last plugin initialised; Bukkit finds it by class loader.
     */
    public static JavaPlugin getProvidingPlugin(Class<?> type) {
        return provider;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    // Copies the bundled config.yml into the data folder when it is not there.
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");

        if (file.exists())
            return;

        dataFolder.mkdirs();

        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    // Read from the data folder, or from the bundled config.yml while that has none.
    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");

            try (InputStream in = file.exists() ? new FileInputStream(file) : getClass().getResourceAsStream("/config.yml")) {
                config = new FileConfiguration(new Yaml().load(in));
            }
            catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return config;
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
