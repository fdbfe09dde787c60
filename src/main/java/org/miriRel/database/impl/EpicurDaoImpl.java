package org.miriRel.database.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.miriRel.database.DataAccessException;

/**
 * Opens and closes JDBC connections to the EPICUR database. The JDBC url, user and password are
 * set as bean properties.
 */
public class EpicurDaoImpl {

    private String url;
    private String user;
    private String password;

    /**
     * Opens a new connection.
     *
     * @param autoCommit whether each statement on the connection commits at once
     */
    public Connection getConnection(final boolean autoCommit) throws DataAccessException {
        try {
            // Each call opens a new connection, which the caller owns and must close, for instance
            // with closeConnection. The setters must have been called first.
            Connection connection = DriverManager.getConnection(url, user, password);
            connection.setAutoCommit(autoCommit);
            return connection;
        } catch (SQLException e) {
            // The message holds the JDBC url but neither user nor password.
            throw new DataAccessException("Can not connect to " + url, e);
        }
    }

    /**
     * Closes the connection; a null connection is left alone.
     */
    public static void closeConnection(final Connection connection) throws DataAccessException {
        // Allows a finally block to call this even when opening the connection failed.
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            throw new DataAccessException("Can not close the connection", e);
        }
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setUser(final String user) {
        this.user = user;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
