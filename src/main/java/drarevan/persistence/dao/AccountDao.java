/*
 * Maps the account table to Account objects for BaseDao. Rows are turned into accounts by
 * createDTO, which prefers cached instances, and both finders sort by SEQUENCE. Name is the unique
 * key save uses for accounts without an id. The insert statement asks for generated keys so
 * BaseDao.create can set the new ID.
 */
package drarevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import drarevan.MainFrame;
import drarevan.persistence.Account;

public class AccountDao extends BaseDao<Account> {
	public final static String table = "account";

	public AccountDao() {
		// The cache holds up to 10 accounts.
		super(10);
	}

	@Override
	protected List<Account> createDTO(ResultSet resultSet) throws SQLException {
		List<Account> result = new ArrayList<Account>();

		while (resultSet.next()) {
			Long id = Long.valueOf(resultSet.getLong("ID"));

			Account account = this.readCache(id);

			if (account == null) {
				account = new Account();
				account.setId(id);
				account.setName(resultSet.getString("NAME"));
				account.setDefault(resultSet.getBoolean("ISDEFAULT"));
				account.setIndex(resultSet.getInt("SEQUENCE"));
				// The language and version text columns are parsed by MainFrame helpers; the
				// insert and update statements write them back with name().
				account.setLanguage(MainFrame
						.parseLanguageAttribute(resultSet.getString("LANGUAGE")));
				account.setVersion(MainFrame
						.parseVersionAttribute(resultSet.getString("VERSION")));
			}

			result.add(account);

			this.updateCache(account);
		}

		return result;
	}

	@Override
	protected String getTable() {
		return table;
	}

	@Override
	protected PreparedStatement createStatement(Account o) throws SQLException {
		PreparedStatement createStatement;
		// RETURN_GENERATED_KEYS lets BaseDao.create read the new row's ID and set it on the
		// account.
		createStatement = this
				.getConnection()
				.prepareStatement(
						"INSERT INTO "
								+ getTable()
								+ " (NAME, ISDEFAULT, SEQUENCE, LANGUAGE, VERSION) values (?, ?, ?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS);
		createStatement.setString(1, o.getName());
		createStatement.setBoolean(2, o.isDefault());
		createStatement.setInt(3, o.getIndex());
		// Language and version must be non-null, since name() is called on both.
		createStatement.setString(4, o.getLanguage().name());
		createStatement.setString(5, o.getVersion().name());
		return createStatement;
	}

	/**
	 * Overrides the base find to return all accounts ordered by SEQUENCE.
	 */
	public List<Account> find() throws SQLException {
		PreparedStatement findStatement = this.getConnection()
				.prepareStatement("SELECT * FROM " + getTable()
						+ " ORDER BY SEQUENCE ASC");
		try {
			ResultSet resultSet = findStatement.executeQuery();
			List<Account> result = createDTO(resultSet);
			resultSet.close();
			return result;
		} finally {
			findStatement.close();
		}
	}

	/**
	 * Returns the first account with that name, or null when none matches.
	 */
	public Account find(String key) throws SQLException {
		PreparedStatement findStatement = this.getConnection().prepareStatement(
				"SELECT * FROM " + getTable()
				+ " WHERE NAME=? ORDER BY SEQUENCE ASC",
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			findStatement.setString(1, key);
			ResultSet resultSet = findStatement.executeQuery();
			List<Account> result = createDTO(resultSet);
			resultSet.close();
			return getFirst(result);
		} finally {
			findStatement.close();
		}
	}

	@Override
	protected Account findUnique(Account o) throws SQLException {
		// Accounts are unique by name, so saving an account without an id updates the row with the
		// same name if one exists, and inserts otherwise.
		return this.find(o.getName());
	}

	@Override
	protected PreparedStatement updateStatement(Account o) throws SQLException {
		PreparedStatement updateStatement;
		updateStatement = this
				.getConnection()
				.prepareStatement(
						"UPDATE "
								+ getTable()
								+ " SET NAME = ?, ISDEFAULT = ?, SEQUENCE = ?, LANGUAGE = ?, VERSION = ? WHERE ID = ?");
		updateStatement.setString(1, o.getName());
		updateStatement.setBoolean(2, o.isDefault());
		updateStatement.setInt(3, o.getIndex());
		updateStatement.setString(4, o.getLanguage().name());
		updateStatement.setString(5, o.getVersion().name());
		// ID is bound last to match the WHERE ID = ? placeholder.
		updateStatement.setLong(6, o.getId());
		return updateStatement;
	}
}
