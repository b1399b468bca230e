package drarevan.persistence;

import java.sql.SQLException;

/**
 * Application specific exception that is thrown if an attempt is made to create a new Object that already exists.
 */
public class AlreadyExistsException extends SQLException {

    /** serial */
    private static final long serialVersionUID = 7196454903878741002L;

    /**
     * Creates an AlreadyExistsException instance.
     */
    public AlreadyExistsException() {
    }

    /**
     * Creates an AlreadyExistsException instance.
     * @param reason String
     */
    public AlreadyExistsException(String reason) {
        // As an SQLException, this is caught by any catch of SQLException unless a more specific
        // catch comes first.
        super(reason);
    }

    /**
     * Creates an AlreadyExistsException instance.
     * @param cause Throwable
     */
    public AlreadyExistsException(Throwable cause) {
        // With only a cause, SQLException takes the cause's toString as the message.
        super(cause);
    }

    /**
     * Creates an AlreadyExistsException instance.
     * @param reason String
     * @param sqlState String
     */
    public AlreadyExistsException(String reason, String sqlState) {
        // sqlState is kept as given and returned by getSQLState.
        super(reason, sqlState);
    }

    /**
     * Creates an AlreadyExistsException instance.
     * @param reason String
     * @param cause Throwable
     */
    public AlreadyExistsException(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * Creates an AlreadyExistsException instance.
     * @param reason String
     * @param sqlState String
     * @param cause Throwable
     */
    public AlreadyExistsException(String reason, String sqlState, Throwable cause) {
        super(reason, sqlState, cause);
    }

}
