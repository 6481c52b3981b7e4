// Replacement for the maker's commons SQL connection: one live JDBC connection, reopened when closed.
package ixririo.plugins.commons.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SQLConnection {
    private final String url, user, password;
    private Connection connection;

    public SQLConnection(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed())
            connection = DriverManager.getConnection(url, user, password);

        return connection;
    }
}
