package drarevan.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DatabaseFactory is responsible for creating the datasource object, the
 * connection to the database and providing the Connection to the Daos.
 */
public class DatabaseFactory {

    // the name of the property file
    private static final String fileName = "datasource.properties";

    // string representations of databases
    private static final String derby = "jdbc:derby:";
    /**
     * A URL containing either prefix gets database.path inserted right after that prefix in
     * getDataBase.
     */
    private static final String sqlite = "jdbc:sqlite:";

    /**
     * Matches ${name} and captures name; the name cannot contain a closing brace.
     */
    private static final Pattern variablePattern = Pattern.compile("\\$\\{([^\\}]+)\\}");

    // contains the name of the config file
    private static String configFile = "<undefined>";

    // contains the connection to the database
    private static Connection connection = null;

    // contains the properties loaded from the datasource.properties file
    private static Properties properties = null;

    /**
     * Used to map between DAO-implementation and the implemented class
     */
    private static Map<Class<?>, Object> daos = new HashMap<Class<?>, Object>();

    /** This OutputStream ignores all log messages coming from the Derby database. */
    public static final OutputStream NO_DERBY_LOG = new OutputStream() {
        // Must stay public and static, because Derby finds it by name through
        // derby.stream.error.field, which open sets.
        @Override
        public void write(int b) {
        }
    };

    /**
     * Returns the existing database connection.
     * @return Connection
     */
    public static Connection getConnection() {
        // Returns null before open succeeds and after close.
        return connection;
    }

    /**
     * Closes the database connection.
     */
    public static void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Cleared even if close fails, so commit and rollback then do nothing.
            connection = null;
        }
    }

    /**
     * Commits the database transaction.
     * @throws SQLException
     */
    public static void commit() throws SQLException {
        // Needed because open turns auto-commit off; without a commit, changes are not made
        // permanent.
        if (connection != null) {
            connection.commit();
        }
    }

    /**
     * Rollbacks the database transaction.
     * @throws SQLException
     */
    public static void rollback() throws SQLException {
        if (connection != null) {
            connection.rollback();
        }
    }

    /**
     * Returns the properties
     * @return Properties
     */
    public static Properties getProperties() {
        return properties;
    }

    /**
     * Returns the name of the connected database.
     * @return String
     */
    public static String getConnectionName() {
        String name = null;
        // After open, this is the URL with database.path already inserted, because getDataBase
        // writes it back.
        if (properties != null)
            name = properties.getProperty("database.URL");
        return name;
    }

    /**
     * Returns the absolute path of the configuration file.
     * @return String
     */
    public static String getConfigFile() {
        return configFile;
    }

    /**
     * Returns the DAO for the given Class representing the DAO.
     * @param daoClass Class representing the DAO
     * @return a class that implements T that manages database access for the object of type T
     */
    public static <T> T getDao(Class<T> daoClass) {
        // One cached instance per DAO class, created on the first request through its no-arg
        // constructor.
        Object obj = daos.get(daoClass);
        if (obj == null) {
            try {
                obj = daoClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            daos.put(daoClass, obj);
        }
        return (T) obj;
    }

    /**
     * Opens the database.
     * @throws DatabaseException
     */
    public static void open() throws DatabaseException {
        String dbUrl = "";
        try {
            // Set before the driver loads, because Derby reads this property when it starts. It
            // names NO_DERBY_LOG by its full class name.
            System.setProperty("derby.stream.error.field", DatabaseFactory.class.getCanonicalName() + ".NO_DERBY_LOG");
            Properties properties = loadProperties();
            Driver driver = loadDriver(properties);
            dbUrl = getDataBase(properties);
            // Connects through the Driver instance directly. DriverManager only hands out drivers
            // visible to the caller's class loader, and this driver may come from a separate
            // URLClassLoader.
            connection = driver.connect(dbUrl, properties);
            // A driver returns null for a URL it does not accept.
            if (connection == null) {
                throw new DatabaseException("could not connect to database " + dbUrl);
            }
            System.out.println("Connected to database " + dbUrl);
            // With auto-commit off, every change needs commit or rollback through this class.
            connection.setAutoCommit(false);
            // Requests READ_UNCOMMITTED; a driver may use a stricter level it supports instead.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        } catch (FileNotFoundException e) {
            // Caught before IOException, which it extends, so it keeps its specific message. It
            // also fires when none of the three candidate files exist.
            throw new DatabaseException("cannot find datasource.properties", e);
        } catch (IOException e) {
            throw new DatabaseException("cannot read datasource.properties", e);
        } catch (DatabaseException e) {
            // Rethrown as is; without this clause, the SQLException clause below would wrap it a
            // second time.
            throw e;
        } catch (SQLException e) {
            throw new DatabaseException("could not connect to database " + dbUrl, e);
        }
    }

    /**
     * Goes through the given String and replaces variable references (like '${user.dir}') with their system property. If
     * the variable cannot be found, you get the unchanged variable reference.
     * @param text String
     * @return String - the text string with replaced variables
     */
    public static String expandVariables(String text) {
        StringBuffer buf = new StringBuffer();
        Matcher matcher = variablePattern.matcher(text);
        while (matcher.find()) {
            String var = matcher.group();
            String prop = matcher.group(1);
            if (prop != null) {
                // An unknown property leaves the ${...} reference unchanged.
                var = System.getProperty(prop, var);
                // appendReplacement treats \ and $ specially, so both are escaped. Otherwise a
                // Windows path or a kept ${x} would be misread.
                var = var.replace("\\", "\\\\").replace("$", "\\$");
                matcher.appendReplacement(buf, var);
            }
        }
        matcher.appendTail(buf);
        // The result always ends with a separator. Example: "${user.home}/db" with user.home
        // "/home/u" gives "/home/u/db/". text must be non-empty.
        int lastIndex = buf.length() - 1;
        if (buf.charAt(lastIndex) != File.separatorChar && buf.charAt(lastIndex) != '/')
            buf.append(File.separator);
        return buf.toString();
    }

    /**
     * Gets the name of the database according to the given system.
     * @param properties instance of Properties holding the necessary database information
     * @return String
     */
    private static String getDataBase(Properties properties) {
        String dbUrl = properties.getProperty("database.URL");
        String prefix = "";
        // indexOf lets the prefix sit anywhere in the URL. database.URL must be set.
        if (dbUrl.indexOf(derby) > -1)
            prefix = derby;
        else if (dbUrl.indexOf(sqlite) > -1)
            prefix = sqlite;
        if (prefix.length() > 0) {
            String dbPath = properties.getProperty("database.path");
            if (dbPath != null && dbPath.trim().length() > 0) {
                dbPath = expandVariables(dbPath);
                // Example: URL "jdbc:derby:drarevan" with path "/data" gives
                // "jdbc:derby:/data/drarevan", since expandVariables adds the trailing
                // separator.
                dbUrl = dbUrl.replace(prefix, prefix + dbPath);
                // Written back so that getConnectionName reports the expanded URL.
                properties.setProperty("database.URL", dbUrl);
            }
        }
        return dbUrl;
    }

    /**
     * Loads the properties for the database from datasource.properties.
     * @return Properties the properties that were loaded
     * @throws IOException
     */
    private static Properties loadProperties() throws IOException {
        // read the properties from the datasource-properties-file
        try (FileInputStream fis = new FileInputStream(findPropertyFile())) {
            // Also replaces the static field, so getProperties returns this same object.
            properties = new Properties();
            properties.load(fis);
        }
        return properties;
    }

    /**
     * Returns the property file.
     * @return File
     */
    private static File findPropertyFile() {
        // 1. try the drarevan.configdir
        String configDir = System.getProperty("drarevan.configdir");
        // If drarevan.configdir is unset, this path starts with "null" and normally does not
        // exist, so the search moves on.
        File propertyFile = new File(configDir + File.separator + fileName);
        if (!propertyFile.exists()) {
            // 2. try the working directory
            String workingDir = System.getProperty("user.dir");
            propertyFile = new File(workingDir + File.separator + fileName);
        }
        if (!propertyFile.exists()) {
            // 3. try the home directory
            String userHome = System.getProperty("user.home");
            // This last candidate is used even if missing; loadProperties then throws
            // FileNotFoundException.
            propertyFile = new File(userHome + File.separator + fileName);
        }
        // Records the chosen candidate for display, whether it exists or not.
        configFile = propertyFile.getAbsolutePath();
        System.out.print("properties file: ");
        System.out.println(configFile);
        return propertyFile;
    }

    /**
     * Loads the JDBC driver.
     * @param properties Properties the database properties
     * @return Driver the loaded driver instance
     * @throws DatabaseException
     */
    private static Driver loadDriver(Properties properties) throws DatabaseException {
        String jdbcDriver = properties.getProperty("database.Driver");
        if (jdbcDriver == null)
            throw new DatabaseException("database.Driver not defined");
        String jdbcLibrary = properties.getProperty("database.Library");
        URL[] urls;
        if (jdbcLibrary != null) {
            System.out.println("using library " + jdbcLibrary);
            File lib = new File(jdbcLibrary);
            if (!lib.exists())
                lib = new File(System.getProperty("user.dir") + File.separator + jdbcLibrary);
            if (!lib.exists())
                throw new DatabaseException("Could not find library " + jdbcLibrary + " or " + lib);
            URL url;
            try {
                url = lib.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new DatabaseException("Classpath element '" + lib + "' could not be used to create a valid file system URL");
            }
            urls = new URL[] { url };
        }
        else {
            urls = new URL[0];
        }
        try {
            // The system class loader is the parent, so a driver on the regular classpath also
            // loads. With no library, the URL list is empty.
            java.lang.ClassLoader jdbcLoader = new java.net.URLClassLoader(urls, ClassLoader.getSystemClassLoader());
            // forName with initialize set to true runs the driver's static initializer.
            // newInstance needs a public no-arg constructor.
            return (Driver) java.lang.Class.forName(jdbcDriver, true, jdbcLoader).newInstance();
        } catch (ClassNotFoundException e) {
            throw new DatabaseException("Unable to load the JDBC driver '" + jdbcDriver + "'. " + "Please check your CLASSPATH.", e);
        } catch (InstantiationException e) {
            throw new DatabaseException("Unable to instantiate the JDBC driver '" + jdbcDriver + "'.", e);
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Not allowed to access the JDBC driver '" + jdbcDriver + "'.", e);
        } catch (ClassCastException e) {
            // Raised when the class loads but does not implement java.sql.Driver.
            throw new DatabaseException("Not a JDBC driver: '" + jdbcDriver + "'.", e);
        }
    }
}
