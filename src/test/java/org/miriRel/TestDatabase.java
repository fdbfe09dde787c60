/*
 * Sets up test rows through a connection in auto-commit mode, so each insert is visible at once
 * without a commit. The constructor reads the JDBC settings and removes rows left from an earlier
 * run. It then inserts the institution, the namespace and the link between them. urn, url and
 * insert add further rows, which close deletes by the same name patterns. Each test should create
 * one instance and close it afterwards.
 */
package org.miriRel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.miriRel.database.impl.EpicurDaoImpl;

/**
 * Rows that a test puts into the database of database.properties: the institution "Test Library",
 * the namespace urn:nbn:de:test that it owns, and the URNs and URLs the test adds. close() removes
 * them again; rows of others are left alone.
 */
public class TestDatabase implements AutoCloseable {

    /**
     * Public so that a test can hand the same configured dao to the code under test.
     */
    public final EpicurDaoImpl dao = new EpicurDaoImpl();
    public final int institutionId;
    public final int nsId;
    private final Connection connection;

    public TestDatabase() throws Exception {
        Properties properties = new Properties();
        properties.load(getClass().getResourceAsStream("/database.properties"));
        dao.setUrl(properties.getProperty("jdbc.url"));
        dao.setUser(properties.getProperty("jdbc.user"));
        dao.setPassword(properties.getProperty("jdbc.password"));
        connection = dao.getConnection(true);
        // Removes rows that a run which never reached close() left behind, before new ones are
        // inserted.
        clear();
        institutionId = (int) insert("INSERT INTO institution (name, sign, city, country)"
                + " VALUES ('Test Library', '1234-5', 'Leipzig', 'Germany') RETURNING institution_id");
        nsId = (int) insert("INSERT INTO namespace (name, country) VALUES ('urn:nbn:de:test', 'Germany') RETURNING ns_id");
        // RETURNING is there so that insert, which reads a result row, can run this statement too.
        insert("INSERT INTO namespace_institution VALUES (?, ?) RETURNING ns_id", nsId, institutionId);
    }

    public long urn(final String urn, final int active) throws Exception {
        // Each URN belongs to the test namespace; active is stored as given, for example 0, 1 or 2
        // in the resolver tests.
        return insert("INSERT INTO urn (urn, ns_id, active) VALUES (?, ?, ?) RETURNING urn_id", urn, nsId, active);
    }

    public long url(final long urnId, final String url, final int priority) throws Exception {
        // Each URL belongs to the test institution.
        return insert("INSERT INTO url (urn_id, url, institution_id, priority) VALUES (?, ?, ?, ?) RETURNING url_id",
                urnId, url, institutionId, priority);
    }

    /**
     * Runs a statement that returns one number, such as an INSERT ... RETURNING, and gives it.
     */
    public long insert(final String sql, final Object... parameters) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                // Reads the first column of the first row, so the statement must give at least one
                // row.
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    private void clear() throws Exception {
        // Deletes by name pattern, so only rows made under the test names are hit; URNs go first,
        // before the namespace they refer to.
        connection.createStatement().executeUpdate("DELETE FROM urn WHERE urn LIKE 'urn:nbn:de:test%'");
        connection.createStatement().executeUpdate("DELETE FROM namespace WHERE name = 'urn:nbn:de:test'");
        connection.createStatement().executeUpdate("DELETE FROM institution WHERE name = 'Test Library'");
    }

    @Override
    public void close() throws Exception {
        // Removes the rows before closing, because clear needs the open connection.
        clear();
        connection.close();
    }
}
