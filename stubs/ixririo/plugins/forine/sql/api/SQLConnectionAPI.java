// Replacement for the server's SQL plug-in: a MariaDB connection from the forine.sql.* system properties.
package ixririo.plugins.forine.sql.api;

import org.bukkit.plugin.java.JavaPlugin;

import ixririo.plugins.commons.db.SQLConnection;

public class SQLConnectionAPI {
    public static SQLConnection getConnection(JavaPlugin plugin) {
        return new SQLConnection(System.getProperty("forine.sql.url", "jdbc:mariadb://localhost:3306/test"),
                System.getProperty("forine.sql.user", "root"), System.getProperty("forine.sql.password", ""));
    }
}
