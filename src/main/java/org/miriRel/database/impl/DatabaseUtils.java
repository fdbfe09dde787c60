/*
 * Maps rows of the urn, url, institution, namespace and namespace_institution tables into the
 * model beans. Every public lookup goes through query, which binds the parameters in order, maps
 * each row with a RowMapper lambda and closes statement and result set before returning.
 * Single-row lookups then take the first element through first. The caller owns the Connection:
 * nothing here opens, commits or closes it. getActiveURLs, getFrontpage and getArchive share
 * getURLs, which adds an extra SQL condition to the active-URL query and appends that condition's
 * bind values after the urn id and status.
 */
package org.miriRel.database.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.miriRel.database.model.TableINSTITUTION;
import org.miriRel.database.model.TableNAMESPACE;
import org.miriRel.database.model.TableURL;
import org.miriRel.database.model.TableURN;

/**
 * Read-only lookups in the EPICUR database (see schema.sql). Every lookup gives null, 0 or an
 * empty list when nothing is found.
 */
public class DatabaseUtils {

    /**
     * URL status of an active URL.
     */
    public static final int URL_STATUS_ACTIVE = 1;

    /**
     * URL origin that marks an archive copy.
     */
    public static final int ORIGIN_ARCHIVE = 2;

    /**
     * Turns the current row of a result set into one object. query calls it once per row, after
     * rs.next() has moved to that row, so a mapper must not move the cursor itself.
     */
    private interface RowMapper<T> {
        T map(ResultSet rs) throws SQLException;
    }

    /**
     * Runs a SELECT and gives all mapped rows in result order, or an empty list when none match.
     * parameters bind to the placeholders by position, parameters[0] to the first ?, so their
     * count and order must match the SQL.
     */
    private static <T> ArrayList<T> query(final Connection connection, final String sql,
            final RowMapper<T> mapper, final Object... parameters) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameter indexes start at 1, hence i + 1.
                statement.setObject(i + 1, parameters[i]);
            }
            // try-with-resources closes both the result set and the statement even when a mapper
            // throws, and the SQLException goes on to the caller.
            try (ResultSet rs = statement.executeQuery()) {
                ArrayList<T> rows = new ArrayList<T>();
                while (rs.next()) {
                    rows.add(mapper.map(rs));
                }
                return rows;
            }
        }
    }

    /**
     * Gives the first row, or null for an empty list; for a query on a unique column that row is
     * the one match. The single-object lookups use it so that no match gives null instead of an
     * exception.
     */
    private static <T> T first(final ArrayList<T> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * @param extended whether the creation and modification dates are read too
     */
    public static TableURN getURNInfo(final Connection connection, final String urn, final boolean extended)
            throws SQLException {
        // Without extended, created and last_modified stay null in the returned TableURN. A NULL
        // newer_version comes back as 0 through getLong.
        return first(query(connection, "SELECT * FROM urn WHERE urn = ?", rs -> {
            TableURN t = new TableURN();
            t.setUrn_id(rs.getLong("urn_id"));
            t.setUrn(rs.getString("urn"));
            t.setNs_id(rs.getInt("ns_id"));
            t.setActive(rs.getInt("active"));
            t.setNewer_version(rs.getLong("newer_version"));
            if (extended) {
                t.setCreated(rs.getTimestamp("created"));
                t.setLast_modified(rs.getTimestamp("last_modified"));
            }
            return t;
        }, urn));
    }

    public static String getURNasString(final Connection connection, final long urnId) throws SQLException {
        // Gives null when no URN has that id.
        return first(query(connection, "SELECT urn FROM urn WHERE urn_id = ?", rs -> rs.getString(1), urnId));
    }

    public static long getURNidForURL(final Connection connection, final String url) throws SQLException {
        // first gives null when no url row matches, and that null is turned into 0, so a caller
        // reads 0 as "no URN for this URL".
        Long urnId = first(query(connection, "SELECT urn_id FROM url WHERE url = ?", rs -> rs.getLong(1), url));
        return urnId == null ? 0 : urnId;
    }

    public static ArrayList<Integer> getInstitutionIdsForNamespace(final Connection connection, final int nsId)
            throws SQLException {
        // A namespace can be linked to several institutions; the ids come in ascending order, and
        // an empty list means no link.
        return query(connection, "SELECT institution_id FROM namespace_institution WHERE ns_id = ? ORDER BY institution_id",
                rs -> rs.getInt(1), nsId);
    }

    /**
     * @param extended whether the creation and modification dates are read too
     */
    public static TableINSTITUTION getInstitution(final Connection connection, final int institutionId,
            final boolean extended) throws SQLException {
        // Shares toInstitution with getInstitutionList, so both map the same columns.
        return first(query(connection, "SELECT * FROM institution WHERE institution_id = ?",
                rs -> toInstitution(rs, extended), institutionId));
    }

    public static ArrayList<TableINSTITUTION> getInstitutionList(final Connection connection) throws SQLException {
        // Always reads the dates (extended true), unlike getInstitution, where the caller decides.
        return query(connection, "SELECT * FROM institution ORDER BY institution_id", rs -> toInstitution(rs, true));
    }

    /**
     * The active URLs of a URN, highest priority first.
     */
    public static ArrayList<String> getURLsAsString(final Connection connection, final long urnId)
            throws SQLException {
        // Only status 1 rows are selected. For priorities 5 and 1 the 5 comes first; URLs of equal
        // priority fall back to the lower url_id first.
        return query(connection, "SELECT url FROM url WHERE urn_id = ? AND status = ? ORDER BY priority DESC, url_id",
                rs -> rs.getString(1), urnId, URL_STATUS_ACTIVE);
    }

    /**
     * @param byPriority whether the URLs come highest priority first, else in the order they were added
     * @param extended whether the creation and modification dates are read too
     */
    public static ArrayList<TableURL> getActiveURLs(final Connection connection, final long urnId,
            final boolean byPriority, final boolean extended) throws SQLException {
        // An empty condition leaves only the urn id and active-status filter.
        return getURLs(connection, "", urnId, byPriority, extended);
    }

    /**
     * The active URLs of a URN whose n2c flag marks them as its frontpage.
     */
    public static ArrayList<TableURL> getFrontpage(final Connection connection, final long urnId,
            final boolean byPriority, final boolean extended) throws SQLException {
        // n2c stands alone as a boolean term in the WHERE clause, so only rows where it is true
        // pass.
        return getURLs(connection, " AND n2c", urnId, byPriority, extended);
    }

    /**
     * The active URLs of a URN that are archive copies.
     */
    public static ArrayList<TableURL> getArchive(final Connection connection, final long urnId,
            final boolean byPriority, final boolean extended) throws SQLException {
        // ORIGIN_ARCHIVE binds to the added placeholder as the third parameter.
        return getURLs(connection, " AND origin = ?", urnId, byPriority, extended, ORIGIN_ARCHIVE);
    }

    /**
     * condition is appended to the SQL text as it is and must begin with " AND"; its placeholders
     * are filled from conditionValues.
     */
    private static ArrayList<TableURL> getURLs(final Connection connection, final String condition,
            final long urnId, final boolean byPriority, final boolean extended, final Object... conditionValues)
            throws SQLException {
        // Slots 0 and 1 hold the urn id and active status for the two fixed placeholders, and the
        // condition values follow from slot 2; getArchive, for example, gives [urnId, 1, 2].
        Object[] parameters = new Object[conditionValues.length + 2];
        parameters[0] = urnId;
        parameters[1] = URL_STATUS_ACTIVE;
        System.arraycopy(conditionValues, 0, parameters, 2, conditionValues.length);
        // url_id as the last sort key gives a fixed order when priorities are equal, and it is the
        // only key when byPriority is false.
        return query(connection, "SELECT * FROM url WHERE urn_id = ? AND status = ?" + condition
                + (byPriority ? " ORDER BY priority DESC, url_id" : " ORDER BY url_id"), rs -> {
            TableURL t = new TableURL();
            t.setUrl(rs.getString("url"));
            t.setInstitution_id(rs.getInt("institution_id"));
            t.setMimeType(rs.getString("mimetype"));
            t.setN2c(rs.getBoolean("n2c"));
            t.setOrigin(rs.getInt("origin"));
            t.setStatus(rs.getInt("status"));
            t.setFilesize(rs.getLong("filesize"));
            t.setChecksum_check(rs.getBoolean("checksum_check"));
            t.setChecksum(rs.getString("checksum"));
            t.setChecksum_error(rs.getBoolean("checksum_error"));
            t.setLast_checksum_check(rs.getTimestamp("last_checksum_check"));
            t.setBlocking_time(rs.getTimestamp("blocking_time"));
            // The dates stay null unless extended is set.
            if (extended) {
                t.setCreated(rs.getTimestamp("created"));
                t.setLast_modified(rs.getTimestamp("last_modified"));
            }
            return t;
        }, parameters);
    }

    public static ArrayList<TableNAMESPACE> getNamespaceList(final Connection connection) throws SQLException {
        // Namespaces are sorted by name, not by id, and their dates are always read.
        return query(connection, "SELECT * FROM namespace ORDER BY name", rs -> {
            TableNAMESPACE t = new TableNAMESPACE();
            t.setNs_id(rs.getInt("ns_id"));
            t.setName(rs.getString("name"));
            t.setCountry(rs.getString("country"));
            t.setNs_status(rs.getInt("ns_status"));
            t.setActive(rs.getBoolean("active"));
            t.setDig_signed(rs.getBoolean("dig_signed"));
            t.setPublic_key(rs.getString("public_key"));
            t.setCreated(rs.getTimestamp("created"));
            t.setLast_modified(rs.getTimestamp("last_modified"));
            return t;
        });
    }

    /**
     * Maps the current institution row; getInstitution and getInstitutionList both use it.
     */
    private static TableINSTITUTION toInstitution(final ResultSet rs, final boolean extended) throws SQLException {
        TableINSTITUTION t = new TableINSTITUTION();
        t.setInstitution_id(rs.getInt("institution_id"));
        t.setSign(rs.getString("sign"));
        t.setName(rs.getString("name"));
        t.setStreet(rs.getString("street"));
        t.setOffice_box(rs.getString("office_box"));
        t.setZip(rs.getString("zip"));
        t.setCity(rs.getString("city"));
        t.setCountry(rs.getString("country"));
        t.setCheck_checksum(rs.getBoolean("check_checksum"));
        t.setChecksum_algorithm(rs.getString("checksum_algorithm"));
        if (extended) {
            t.setCreated(rs.getTimestamp("created"));
            t.setLast_modified(rs.getTimestamp("last_modified"));
        }
        return t;
    }
}
