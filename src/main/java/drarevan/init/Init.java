/*
 * Runs an SQL script against the application database from the command line. The first argument
 * names the script, and an optional second argument decides whether failing statements are
 * skipped. The database is opened, one statement object is reused for every command the parser
 * returns, and the whole run is committed at the end. Any SQL failure that is not skipped rolls
 * back the run, and the database is closed in every case.
 */
package drarevan.init;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.SQLParser;

public class Init {
    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("Init <filename> [ignoreSQLErrors]");
        } else {
            boolean ignoreErrors = false;

            if (args.length > 1) {
                // The flag is on when the second argument is exactly "ignoreSQLErrors" or starts
                // with 'y' or 'Y', so "yes" turns it on and "no" leaves it off.
                ignoreErrors = "ignoreSQLErrors".equals(args[1]) ||
                               'y' == args[1].charAt(0) ||
                               'Y' == args[1].charAt(0);
            }

            try {
                DatabaseFactory.open();

                Statement stmt = DatabaseFactory.getConnection()
                                                .createStatement();
                SQLParser parser = new SQLParser(args[0]);
                String sql = null;

                while ((sql = parser.getNextStatement()) != null) {
                    System.out.println("executing " + sql);

                    try {
                        stmt.execute(sql);
                    } catch (SQLException e) {
                        if (ignoreErrors) {
                            System.out.println("SQLException " +
                                               e.getMessage() +
                                               " ignored");
                        } else {
                            // Rethrowing leaves the loop, so the outer handler rolls back every
                            // statement run so far and the commit below is skipped.
                            throw e;
                        }
                    }
                }

                DatabaseFactory.commit();
            } catch (SQLException e) {
                e.printStackTrace(System.err);

                try {
                    DatabaseFactory.rollback();
                } catch (SQLException e2) {
                    e2.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                System.err.println("cannot open file " + args[0]);
            } catch (IOException e) {
                e.printStackTrace(System.err);
            } finally {
                DatabaseFactory.close();
            }
        }
    }
}
