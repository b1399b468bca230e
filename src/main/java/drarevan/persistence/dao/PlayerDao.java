/*
 * Stores players in the player table, each linked to a party through the PARTY column. Queries
 * scoped to an account go through nested subqueries from player to party to war to account. Name
 * searches pass the expression through sqlSubstitute, lower-case it and match it with LIKE against
 * LOWER(NAME), so letter case does not matter. Rows become objects in createDTO, which reuses
 * cached players by ID. findUnique looks a player up by party and exact name.
 */
package drarevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import drarevan.persistence.DatabaseException;
import drarevan.persistence.Player;

public class PlayerDao extends BaseDao<Player> {

	public final static String table = "player";
	/**
	 * Counts the players in every party of every war that belongs to the account.
	 */
	private final String COUNTBYACCOUNT = "SELECT COUNT(*) FROM player WHERE PARTY IN ( SELECT party.ID FROM party WHERE WAR IN ( SELECT war.ID FROM war WHERE ACCOUNT = ? ) )";
	private final String FIND = "SELECT * FROM player WHERE PARTY = ?";
	/**
	 * Adds an exact-name condition to FIND.
	 */
	private final String FINDBYNAME = FIND + " AND NAME = ?";
	/**
	 * Same filter as FINDBYNAMEXPR, but it returns only IDs and never builds Player objects.
	 */
	private final String FINDIDBYNAMEXPR = "SELECT ID FROM player WHERE PARTY IN ( SELECT party.ID FROM party WHERE WAR IN ( SELECT war.ID FROM war WHERE ACCOUNT = ? ) ) AND LOWER(NAME) LIKE ?";
	private final String FINDBYNAMEXPR = "SELECT * FROM player WHERE PARTY IN ( SELECT party.ID FROM party WHERE WAR IN ( SELECT war.ID FROM war WHERE ACCOUNT = ? ) ) AND LOWER(NAME) LIKE ?";
	private final String FINDBYSIDEID = "SELECT * FROM " + getTable()
			+ " WHERE PARTY = ?";
	private final String FINDBYSIDES = "SELECT * FROM " + getTable()
			+ " WHERE PARTY IN ( ?, ? )";
	private final String CREATE = "INSERT INTO player (PARTY, NAME, ALLIANCE) values (?, ?, ?)";
	private final String UPDATE = "UPDATE player SET PARTY = ?, NAME = ?, ALLIANCE = ? WHERE ID = ?";

	public PlayerDao() {
		super(5000);
	}

	@Override
	public long countByAccount(final Long account) throws SQLException {
		final PreparedStatement statement = getConnection().prepareStatement(
				COUNTBYACCOUNT);
		long count = 0;
		// setLong takes a primitive, so a null account throws NullPointerException on unboxing.
		statement.setLong(1, account);
		final ResultSet resultSet = statement.executeQuery();
		if (resultSet.next()) {
			count = resultSet.getLong(1);
		}
		resultSet.close();
		statement.close();
		return count;
	}

	public List<Player> find(final Long party) throws SQLException {
		final PreparedStatement statement = getConnection().prepareStatement(
				FIND, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		statement.setLong(1, party);
		ResultSet resultSet = statement.executeQuery();
		final List<Player> ret = createDTO(resultSet);
		resultSet.close();
		statement.close();
		return ret;
	}

	/**
	 * Exact, case-sensitive name within one party. findUnique relies on it.
	 */
	protected Player find(final Long party, final String name)
			throws SQLException {
		final PreparedStatement statement = getConnection().prepareStatement(
				FINDBYNAME, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		statement.setLong(1, party);
		statement.setString(2, name);
		final ResultSet resultSet = statement.executeQuery();
		final List<Player> ret = createDTO(resultSet);
		resultSet.close();
		statement.close();
		return getFirst(ret);
	}

	public List<Long> findIdByNameExpr(final Long account, final String nameExpr)
			throws SQLException {
		final PreparedStatement statement = getConnection().prepareStatement(
				FINDIDBYNAMEXPR, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		statement.setLong(1, account);
		// Both sides are lower-cased, so an expression such as "Ann" also finds a stored "ANN".
		statement.setString(2, sqlSubstitute(nameExpr).toLowerCase());
		final ResultSet resultSet = statement.executeQuery();
		final List<Long> ids = new ArrayList<Long>();
		// IDs are gathered in result order without going through the cache.
		while (resultSet.next()) {
			ids.add(resultSet.getLong("ID"));
		}
		resultSet.close();
		statement.close();
		return ids;
	}

	public List<Player> findByNameExpr(final Long account, final String nameExpr)
			throws SQLException {
		final PreparedStatement statement = getConnection().prepareStatement(
				FINDBYNAMEXPR, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		statement.setLong(1, account);
		statement.setString(2, sqlSubstitute(nameExpr).toLowerCase());
		final ResultSet resultSet = statement.executeQuery();
		final List<Player> ret = createDTO(resultSet);
		resultSet.close();
		statement.close();
		return ret;
	}

	/**
	 * side is a party ID, matched against PARTY.
	 */
	public List<Player> findBySide(final long side) throws SQLException {
		final PreparedStatement prepareStatement = getConnection()
				.prepareStatement(FINDBYSIDEID, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
		prepareStatement.setLong(1, side);
		final ResultSet resultSet = prepareStatement.executeQuery();
		final List<Player> ret = createDTO(resultSet);
		resultSet.close();
		prepareStatement.close();
		return ret;
	}

	/**
	 * Returns the players of both parties in one query.
	 */
	public List<Player> findBySides(final long attacker, final long defender)
			throws SQLException {
		final PreparedStatement prepareStatement = getConnection()
				.prepareStatement(FINDBYSIDES, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
		prepareStatement.setLong(1, attacker);
		prepareStatement.setLong(2, defender);
		final ResultSet resultSet = prepareStatement.executeQuery();
		final List<Player> ret = createDTO(resultSet);
		resultSet.close();
		prepareStatement.close();
		return ret;
	}

	@Override
	protected String getTable() {
		return table;
	}

	@Override
	protected Player findUnique(final Player entity) throws SQLException {
		return find(entity.getParty(), entity.getName());
	}

	@Override
	protected PreparedStatement createStatement(final Player entity)
			throws SQLException {
		final PreparedStatement statement = getConnection().prepareStatement(
				"INSERT INTO player (PARTY, NAME, ALLIANCE) values (?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS);
		statement.setLong(1, entity.getParty());
		statement.setString(2, entity.getName());
		statement.setString(3, entity.getAlliance());
		return statement;
	}

	@Override
	protected PreparedStatement updateStatement(final Player entity)
			throws SQLException {
		final PreparedStatement statement = getConnection().prepareStatement(
				UPDATE);
		statement.setLong(1, entity.getParty());
		statement.setString(2, entity.getName());
		// A null alliance stops the update after the statement is prepared. The statement is
		// closed before the throw, so it is not left open.
		if (entity.getAlliance() == null) {
			statement.close();
			throw new DatabaseException("Invalid Alliance reference for Player '" + entity.getName() + "'");
		}
		statement.setString(3, entity.getAlliance());
		statement.setLong(4, entity.getId());
		return statement;
	}

	@Override
	protected List<Player> createDTO(final ResultSet resultSet)
			throws SQLException {
		final List<Player> ret = new ArrayList<Player>();
		while (resultSet.next()) {
			Player entity;
			// On a cache miss the ID column is read again for setId, and updateCache then stores
			// or refreshes the entry.
			entity = readCache(resultSet.getLong("ID"));
			if (entity == null) {
				entity = new Player();
				entity.setId(resultSet.getLong("ID"));
				entity.setParty(resultSet.getLong("PARTY"));
				entity.setName(resultSet.getString("NAME"));
				entity.setAlliance(resultSet.getString("ALLIANCE"));
			}
			ret.add(entity);
			updateCache(entity);
		}
		return ret;
	}

}
