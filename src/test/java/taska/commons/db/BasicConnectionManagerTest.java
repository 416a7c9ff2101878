/*
 * Tests BasicConnectionManager against H2 in-memory databases, each test naming its own database
 * so that tables and credentials from one test never reach another. Each test gets connections
 * through the ConnectionManager interface, checks what those connections see or whether a request
 * blocks, then closes its connections and calls shutdown last.
 */
package taska.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Tests {@link BasicConnectionManager} on H2 databases in memory, one database a test.
 *
 */
public class BasicConnectionManagerTest {

    @Test
    public void nextConnectionReadsWhatOneWrote() throws Exception {
        ConnectionManager manager = new BasicConnectionManager("jdbc:h2:mem:connection", "sa", "",
                org.h2.Driver.class);
        Connection writer = manager.getConnection();
        writer.createStatement().execute("CREATE TABLE t (v INT); INSERT INTO t VALUES (42)");
        // Writer stays open until the end, which keeps the named in-memory database alive while
        // reader opens a second connection to it.
        Connection reader = manager.getConnection();
        ResultSet rows = reader.createStatement().executeQuery("SELECT v FROM t");
        assertTrue(rows.next());
        assertEquals(42, rows.getInt(1));
        reader.close();
        writer.close();
        manager.shutdown();
    }

    @Test
    public void poolKeepsItsLimitsAndCounts() throws Exception {
        final ConnectionManager manager = new BasicConnectionManager("jdbc:h2:mem:limits", "sa", "",
                org.h2.Driver.class, 2, 1, 0);
        Connection first = manager.getConnection();
        Connection second = manager.getConnection();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The third request runs on another thread because, with both connections out, the test
        // expects it to block.
        Future<Connection> third = executor.submit(manager::getConnection);
        // Gives that thread time to reach getConnection, so the isDone check shows it is waiting
        // rather than not yet started.
        Thread.sleep(300);
        assertFalse(third.isDone());
        assertEquals(2, manager.getNumActive());
        first.close();
        // Closing first should hand its slot to the waiting request, and the timeout makes a lost
        // wakeup fail the test instead of hanging it.
        Connection got = third.get(10, TimeUnit.SECONDS);
        assertNotNull(got);
        got.close();
        second.close();
        assertEquals(0, manager.getNumActive());
        assertEquals(1, manager.getNumIdle());
        executor.shutdown();
        manager.shutdown();
    }

    @Test(expected = SQLException.class)
    public void shutdownPoolRefusesConnections() throws Exception {
        ConnectionManager manager = new BasicConnectionManager("jdbc:h2:mem:shutdown", "sa", "",
                org.h2.Driver.class);
        // The pool is used once before shutdown, so the expected refusal comes from shutdown and
        // not from a pool that was never used.
        manager.getConnection().close();
        manager.shutdown();
        manager.getConnection();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String url = "jdbc:h2:mem:password";
        ConnectionManager owner = new BasicConnectionManager(url, "sa", "secret", org.h2.Driver.class);
        // Holding this connection keeps the database, created with the owner's password, alive
        // while the second manager tries another password against it.
        Connection open = owner.getConnection();
        ConnectionManager intruder = new BasicConnectionManager(url, "sa", "wrong", org.h2.Driver.class);
        try {
            intruder.getConnection();
            throw new AssertionError("a wrong password gave a connection");
        } catch (SQLException expected) {
            // refused, as it should be
        } finally {
            open.close();
            owner.shutdown();
        }
    }
}
