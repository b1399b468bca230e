package drarevan.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarevan.TestDatabase;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.dao.AccountDao;

class InitTest {

	private static Set<String> tables() throws SQLException {
		Set<String> names = new TreeSet<String>();
		ResultSet rs = DatabaseFactory.getConnection().getMetaData().getTables(null, "APP", null, new String[] { "TABLE" });
		while (rs.next()) {
			names.add(rs.getString("TABLE_NAME"));
		}
		rs.close();
		return names;
	}

	@Test
	void schemaCreatesTablesOnceAndDaoReadsBack(@TempDir Path dir) throws Exception {
		TestDatabase.create(dir);
		DatabaseFactory.open();
		Set<String> expected = Set.of("ACCOUNT", "CONFIGURATION", "WAR", "PARTY", "PLAYER", "BATTLEREPORT", "RECYCLINGREPORT");
		assertEquals(new TreeSet<String>(expected), tables());

		Account account = new Account("Tester", true);
		account.setLanguage(Language.english);
		DatabaseFactory.getDao(AccountDao.class).save(account);
		DatabaseFactory.commit();
		DatabaseFactory.close();

		// a second load fails on the first table and rolls back; with "y" it goes on past errors
		Init.main(new String[] { "sql/derby.sql" });
		Init.main(new String[] { "sql/derby.sql", "y" });
		DatabaseFactory.open();
		assertEquals(new TreeSet<String>(expected), tables());
		Account read = DatabaseFactory.getDao(AccountDao.class).find("Tester");
		assertEquals(account.getId(), read.getId());
		assertEquals(Language.english, read.getLanguage());
	}
}
