package taska.commons.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Shows a caller's use of a {@link BasicConnectionManager} on an H2 database in memory.
 *
 */
public class Example {

    /**
     * Writes rows on one pooled connection, reads them on another, prints the pool counts and
     * shuts the pool down.
     * @param args not used.
     * @throws SQLException If the database fails.
     */
    public static void main(String[] args) throws SQLException {
        ConnectionManager manager = new BasicConnectionManager("jdbc:h2:mem:example", "sa", "",
                org.h2.Driver.class, 4, 2, 0);
        // The writer stays open until the end so the in-memory database and its rows outlive the
        // read on the other connection.
        Connection writer = manager.getConnection();
        writer.createStatement().execute("CREATE TABLE city (id INT PRIMARY KEY, name VARCHAR(40))");
        PreparedStatement insert = writer.prepareStatement("INSERT INTO city VALUES (?, ?)");
        String[] names = {"Lisbon", "Oslo", "Quito"};
        for (int i = 0; i < names.length; i++) {
            // Ids run from 1, so the rows are 1 Lisbon, 2 Oslo, 3 Quito.
            insert.setInt(1, i + 1);
            insert.setString(2, names[i]);
            insert.executeUpdate();
        }
        Connection reader = manager.getConnection();
        ResultSet rows = reader.createStatement().executeQuery("SELECT id, name FROM city ORDER BY id");
        while (rows.next()) {
            System.out.println(rows.getInt(1) + " " + rows.getString(2));
        }
        // The three prints show the active count falling as each connection is closed.
        printCounts(manager);
        reader.close();
        printCounts(manager);
        writer.close();
        printCounts(manager);
        manager.shutdown();
    }

    private static void printCounts(ConnectionManager manager) {
        System.out.println("active " + manager.getNumActive() + ", idle " + manager.getNumIdle());
    }
}
