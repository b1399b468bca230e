package drarevan;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import drarevan.init.Init;

/**
 * Points DatabaseFactory at a new in-memory Derby database and loads the shipped schema into it
 * through Init, as a user does before the first start.
 */
public class TestDatabase {

	public static void create(Path dir) throws IOException {
		Files.writeString(dir.resolve("datasource.properties"),
				"database.Driver=org.apache.derby.jdbc.EmbeddedDriver\n"
				+ "database.URL=jdbc:derby:memory:" + dir.getFileName() + ";create=true\n");
		System.setProperty("drarevan.configdir", dir.toString());
		Init.main(new String[] { "sql/derby.sql" });
	}
}
