/*
 * Loads the shipped schema with Init into a fresh in-memory database and checks the seven tables
 * it creates. It also checks that later loads leave those tables and their rows standing, and that
 * DAO lookups find players by name expressions. Each test gets its own temp directory, and so its
 * own database.
 */
package drarevan.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarevan.TestDatabase;
import drarevan.components.Side;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.Player;
import drarevan.persistence.War;
import drarevan.persistence.dao.AccountDao;
import drarevan.persistence.dao.PartyDao;
import drarevan.persistence.dao.PlayerDao;
import drarevan.persistence.dao.WarDao;

class InitTest {

	/**
	 * Names of the tables in Derby's APP schema, kept sorted; Derby reports unquoted names in
	 * upper case.
	 */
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
		// Committed and closed before the loads below run the schema again.
		DatabaseFactory.close();

		// a second load fails on the first table and rolls back; with "y" it goes on past errors
		Init.main(new String[] { "sql/derby.sql" });
		Init.main(new String[] { "sql/derby.sql", "y" });
		DatabaseFactory.open();
		// After both loads the set of tables is unchanged, and the account saved before them
		// survives with its id and language.
		assertEquals(new TreeSet<String>(expected), tables());
		Account read = DatabaseFactory.getDao(AccountDao.class).find("Tester");
		assertEquals(account.getId(), read.getId());
		assertEquals(Language.english, read.getLanguage());
	}

	@Test
	void playersAreFoundByNameThroughTheirPartysWarAndNoWarsGiveNoParties(@TempDir Path dir) throws Exception {
		TestDatabase.create(dir);
		DatabaseFactory.open();
		Account account = new Account("Tester", true);
		account.setLanguage(Language.english);
		DatabaseFactory.getDao(AccountDao.class).save(account);
		// an account without wars yet has no parties
		assertEquals(List.of(), DatabaseFactory.getDao(PartyDao.class).find(List.of()));
		War war = new War();
		war.setAccount(account.getId());
		war.setName("Spring");
		DatabaseFactory.getDao(WarDao.class).save(war);
		Party red = new Party();
		red.setWar(war.getId());
		red.setSide(Side.Red);
		red.setLowerColor(Color.RED);
		red.setUpperColor(Color.RED);
		DatabaseFactory.getDao(PartyDao.class).save(red);
		Player player = new Player();
		player.setParty(red.getId());
		player.setName("Tom Smith");
		DatabaseFactory.getDao(PlayerDao.class).save(player);

		PlayerDao players = DatabaseFactory.getDao(PlayerDao.class);
		// The * wildcard matches any rest of the name, and case is ignored: "tom*" matches by
		// prefix, and "*SMITH" matches by suffix in another case.
		assertEquals(List.of(player.getId()), players.findIdByNameExpr(account.getId(), "tom*"));
		assertEquals(List.of(player), players.findByNameExpr(account.getId(), "*SMITH"));
		// Matches stay within the given account's wars, so another account id finds nothing.
		assertEquals(List.of(), players.findIdByNameExpr(account.getId() + 1, "tom*"));
	}
}
