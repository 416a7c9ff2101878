package taska.commons.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface representing a connection manager for database access.
 *
 */
public interface ConnectionManager {

    /**
     * Returns a connection to the database.
     * @return A connection to the database.
     * @throws SQLException
     */
    Connection getConnection() throws SQLException;

    /**
     * Returns the number of currently active connections.
     * @return The number of currently active connections.
     */
    int getNumActive();

    /**
     * Returns the number of idle connections.
     * @return The number of idle connections.
     */
    int getNumIdle();

    /**
     * Reclaim all resources.
     * @throws SQLException If an error happens shuting down.
     */
    void shutdown() throws SQLException;
}
