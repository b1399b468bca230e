package drarevan.persistence;

import java.sql.SQLException;

/**
 * Application specific exception that is thrown if a database retrieval,
 * update, or delete action failed.
 */
public class DatabaseException extends SQLException {

    /** serial */
    private static final long serialVersionUID = 7196454903878741002L;

    /**
     * Creates a DatabaseException instance.
     */
    public DatabaseException() {
    }

    /**
     * Creates a DatabaseException instance.
     * @param reason String
     */
    public DatabaseException(String reason) {
        // open rethrows this type unchanged, so the message given here reaches the caller as is.
        super(reason);
    }

    /**
     * Creates a DatabaseException instance.
     * @param cause Throwable
     */
    public DatabaseException(Throwable cause) {
        // With only a cause, SQLException takes the cause's toString as the message.
        super(cause);
    }

    /**
     * Creates a DatabaseException instance.
     * @param reason String
     * @param sqlState String
     */
    public DatabaseException(String reason, String sqlState) {
        super(reason, sqlState);
    }

    /**
     * Creates a DatabaseException instance.
     * @param reason String
     * @param cause Throwable
     */
    public DatabaseException(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * Creates a DatabaseException instance.
     * @param reason String
     * @param sqlState String
     * @param vendorCode int
     */
    public DatabaseException(String reason, String sqlState, int vendorCode) {
        // vendorCode is returned by getErrorCode; the constructors without it leave it at 0.
        super(reason, sqlState, vendorCode);
    }

    /**
     * Creates a DatabaseException instance.
     * @param reason String
     * @param sqlState String
     * @param cause Throwable
     */
    public DatabaseException(String reason, String sqlState, Throwable cause) {
        super(reason, sqlState, cause);
    }

    /**
     * Creates a DatabaseException instance.
     * @param reason String
     * @param sqlState String
     * @param vendorCode int
     * @param cause Throwable
     */
    public DatabaseException(String reason, String sqlState, int vendorCode, Throwable cause) {
        // Full form: the message, SQLState, vendor code and cause are all kept.
        super(reason, sqlState, vendorCode, cause);
    }

}
