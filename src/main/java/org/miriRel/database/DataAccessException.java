package org.miriRel.database;

/**
 * Thrown when the database can not be reached or a connection can not be closed.
 */
public class DataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause keeps the driver's SQLException.
     */
    public DataAccessException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
