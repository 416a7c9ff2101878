package taska.commons.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * <p>A basic implementation of a {@link ConnectionManager}.</p>
 *
 */
public class BasicConnectionManager implements ConnectionManager {

    protected DataSource dataSource;

    /**
     * Constructs a ConnectionManager to access a specified database.
     * @param url the database URL.
     * @param username the access username.
     * @param password the access password.
     * @param driver the JDBC driver implementation.
     */
    public BasicConnectionManager(String url, String username,
            String password, Class driver) {

        // This is the class that manages pooling
        BasicDataSource ds = new BasicDataSource();
        // Only the class name is passed, so DBCP loads the driver itself when the first connection
        // is requested; a null driver fails here with a NullPointerException.
        ds.setDriverClassName(driver.getName());
        ds.setUsername(username);
        ds.setPassword(password);
        ds.setUrl(url);
        this.dataSource = ds;
    }

    /**
     * Constructs a ConnectionManager with underlying pool support
     * to access a specified database.
     * @param url the database URL.
     * @param username the access username.
     * @param password the access password.
     * @param driver the JDBC driver implementation.
     * @param maxActive the maximum number of connections that can be allocated
     * from this pool at the same time.
     * @param maxIdle the maximum number of connections that can sit idle in
     * this pool at the same time.
     * @param minIdle the minimum number of idle connections to maintain in this
     * pool.
     */
    public BasicConnectionManager(String url, String username,
            String password, Class driver, int maxActive,
            int maxIdle,
            int minIdle) {

        // Delegating first guarantees dataSource is a BasicDataSource before the pool limits are
        // cast and applied; the pool is created lazily, so these limits take effect as long as no
        // connection has been requested yet.
        this(url, username, password, driver);
        ((BasicDataSource) this.dataSource).setMaxActive(maxActive);
        ((BasicDataSource) this.dataSource).setMaxIdle(maxIdle);
        ((BasicDataSource) this.dataSource).setMinIdle(minIdle);
    }

    /**
     * {@inheritDoc}
     * @see ConnectionManager#getConnection()
     */
    public Connection getConnection() throws SQLException {
        // Each call borrows from the pool; callers must close the connection to return it,
        // otherwise active connections accumulate up to maxActive.
        return this.dataSource.getConnection();
    }

    /**
     * {@inheritDoc}
     * @see ConnectionManager#getNumActive()
     */
    public int getNumActive() {
        // The cast holds because both constructors assign a BasicDataSource; a subclass that
        // replaces dataSource with another DataSource type makes this and the other casts throw
        // ClassCastException.
        return ((BasicDataSource) this.dataSource).getNumActive();
    }

    /**
     * {@inheritDoc}
     * @see ConnectionManager#getNumIdle()
     */
    public int getNumIdle() {
        return ((BasicDataSource) this.dataSource).getNumIdle();
    }

    /**
     * {@inheritDoc}
     * @see ConnectionManager#shutdown()
     */
    public void shutdown() throws SQLException {
        ((BasicDataSource) this.dataSource).close();
    }
}
