/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.sql.DataSource;

/** The current transaction's connection: one per thread until the host ends the transaction. */
public class DBUtil {
    @Inject private DataSource ds;
    private final ThreadLocal<Connection> current = new ThreadLocal<>();

    public Connection getConnection() throws SQLException {
        Connection conn = current.get();
        if (conn == null) {
            conn = ds.getConnection();
            current.set(conn);
        }
        return conn;
    }

    /** Ends the thread's transaction: commits or rolls back, and closes its connection. */
    public void end(boolean commit) throws SQLException {
        Connection conn = current.get();
        if (conn == null)
            return;
        current.remove();
        try {
            if (commit)
                conn.commit();
            else
                conn.rollback();
        } finally {
            conn.close();
        }
    }
}
