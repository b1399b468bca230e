/*
 * Stores the parties of wars in the party table, one row per party, tied to its war through the
 * WAR column. Reads by account, by a list of wars, by one war, or by war and side all end in
 * createDTO, which reuses cached objects by ID and refreshes the cache. Writes flatten each color
 * into one int and both plunder and debris into four resource columns each, with zeros when a cost
 * is missing. findUnique selects the party for a war and side and reduces the matches through
 * getFirst.
 */
package drarevan.persistence.dao;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import drarevan.components.Cost;
import drarevan.persistence.Party;
import drarevan.persistence.War;

public class PartyDao extends BaseDao<Party> {

	public PartyDao() {
		super(1000);
	}

	public final static String table = "party";
	/**
	 * The subquery gathers the IDs of the account's wars, so parties are counted across all of
	 * them.
	 */
	private final String COUNTBYACCOUNT = "SELECT COUNT(*) FROM party WHERE WAR IN ( SELECT war.ID FROM war WHERE ACCOUNT = ? )";
	/**
	 * find completes this prefix with a parenthesised placeholder list.
	 */
	private final String FINDBYWARS = "SELECT * FROM party WHERE WAR IN ";
	private final String FINDBYWAR = "SELECT * FROM party WHERE WAR = ? ";
	/**
	 * War and side identify the party that findUnique looks for.
	 */
	private final String FINDUNIQUE = "SELECT * FROM party WHERE WAR = ? AND SIDE = ? ";

	@Override
	public long countByAccount(final Long account) throws SQLException {
		// get count of parties
		final PreparedStatement statement = getConnection().prepareStatement(
				COUNTBYACCOUNT);
		long count = 0;
		statement.setLong(1, account);
		final ResultSet resultSet = statement.executeQuery();
		if (resultSet.next()) {
			// COUNT(*) returns one row. count stays 0 only when no row is read.
			count = resultSet.getLong(1);
		}
		resultSet.close();
		statement.close();
		return count;
	}

	/**
	 * Builds one placeholder per war. For example, three wars give "WAR IN ( ?, ?, ? )". Values
	 * are bound in list order. No wars give an empty list, since "IN ( )" is no valid SQL.
	 */
	public List<Party> find(final List<War> wars) throws SQLException {
		if (wars.isEmpty()) {
			return new ArrayList<Party>();
		}
		final StringBuilder builder = new StringBuilder();
		builder.append(FINDBYWARS);
		builder.append("( ");
		// set the query placeholders
		for (int i = 0; i < wars.size(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			builder.append("?");
		}
		builder.append(" )");
		final PreparedStatement prepareStatement = getConnection()
				.prepareStatement(builder.toString(),
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
		// JDBC parameters start at 1. For wars with IDs 7 and 9, parameter 1 gets 7 and parameter
		// 2 gets 9, matching the placeholder order built above.
		int current = 1;
		for (final War war : wars) {
			prepareStatement.setLong(current++, war.getId());
		}
		final ResultSet resultSet = prepareStatement.executeQuery();
		final List<Party> ret = createDTO(resultSet);
		resultSet.close();
		prepareStatement.close();
		return ret;
	}

	/**
	 * war is a war ID, and every party row with that WAR value is returned.
	 */
	public List<Party> findByWar(final long war) throws SQLException {
		final PreparedStatement prepareStatement = getConnection()
				.prepareStatement(FINDBYWAR,
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
		prepareStatement.setLong(1, war);
		final ResultSet resultSet = prepareStatement.executeQuery();
		final List<Party> ret = createDTO(resultSet);
		resultSet.close();
		prepareStatement.close();
		return ret;
	}

	@Override
	protected PreparedStatement createStatement(final Party party)
			throws SQLException {
		final PreparedStatement statement = getConnection()
				.prepareStatement(
						"INSERT INTO "
								+ getTable()
								+ " ( WAR, NAME, SIDE, KILLEDUNITS, LOWERCOLOR, UPPERCOLOR, IRON, METAL, "
								+ "KRYPTONITE, SPICE, TF_IRON, TF_METAL, TF_KRYPTONITE, TF_SPICE ) "
								+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS);
		statement.setLong(1, party.getWar());
		statement.setString(2, party.getName());
		// The side is written through getSide, which createDTO also uses to turn the stored string
		// back into a side.
		statement.setString(3, getSide(party.getSide()));
		statement.setLong(4, party.getKilledUnits());
		// getRGB packs alpha and RGB into one int, for example opaque red 0xFFFF0000 is stored as
		// -65536. createDTO rebuilds it with Color(int, true), so the alpha survives the round
		// trip.
		statement.setInt(5, party.getLowerColor().getRGB());
		statement.setInt(6, party.getUpperColor().getRGB());
		// A null plunder leaves all four resource columns at 0.
		final Cost plunder = party.getPlunder();
		long iron = 0, metal = 0, kryptonite = 0, spice = 0;
		if (plunder != null) {
			iron = plunder.getIron();
			metal = plunder.getMetal();
			kryptonite = plunder.getKryptonite();
			spice = plunder.getSpice();
		}
		statement.setLong(7, iron);
		statement.setLong(8, metal);
		statement.setLong(9, kryptonite);
		statement.setLong(10, spice);
		// Debris uses the TF_ columns with the same zero default.
		final Cost debris = party.getDebris();
		long tf_iron = 0, tf_metal = 0, tf_kryptonite = 0, tf_spice = 0;
		if (debris != null) {
			tf_iron = debris.getIron();
			tf_metal = debris.getMetal();
			tf_kryptonite = debris.getKryptonite();
			tf_spice = debris.getSpice();
		}
		statement.setLong(11, tf_iron);
		statement.setLong(12, tf_metal);
		statement.setLong(13, tf_kryptonite);
		statement.setLong(14, tf_spice);
		return statement;
	}

	@Override
	protected Party findUnique(final Party party) throws SQLException {
		final PreparedStatement prepareStatement = getConnection()
				.prepareStatement(FINDUNIQUE,
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
		prepareStatement.setLong(1, party.getWar());
		// Here the side is bound by its name(), not through getSide as in the write statements.
		prepareStatement.setString(2, party.getSide().name());
		final ResultSet resultSet = prepareStatement.executeQuery();
		final List<Party> ret = createDTO(resultSet);
		resultSet.close();
		prepareStatement.close();
		// getFirst reduces the list of matches to the single party that is returned.
		return getFirst(ret);
	}

	@Override
	protected List<Party> createDTO(final ResultSet resultSet)
			throws SQLException {
		final List<Party> ret = new ArrayList<Party>();
		while (resultSet.next()) {
			// create and fill the DTO queried
			Party dto;
			final Long key = resultSet.getLong("ID");
			dto = readCache(key);
			// On a cache hit none of the columns is read, and the cached party is added as it is.
			if (dto == null) {
				dto = new Party();
				dto.setId(key);
				dto.setName(resultSet.getString("NAME"));
				dto.setWar(resultSet.getLong("WAR"));
				dto.setSide(getSide(resultSet.getString("SIDE")));
				dto.setKilledUnits(resultSet.getLong("KILLEDUNITS"));
				// The true flag reads the top byte as alpha, undoing the packing done by getRGB.
				dto.setLowerColor(new Color(resultSet.getInt("LOWERCOLOR"),
						true));
				dto.setUpperColor(new Color(resultSet.getInt("UPPERCOLOR"),
						true));
				// Plunder and debris are set from four longs each, so the party gets both values
				// even when every column is zero.
				dto.setPlunder(resultSet.getLong("IRON"),
						resultSet.getLong("METAL"),
						resultSet.getLong("KRYPTONITE"),
						resultSet.getLong("SPICE"));
				dto.setDebris(resultSet.getLong("TF_IRON"),
						resultSet.getLong("TF_METAL"),
						resultSet.getLong("TF_KRYPTONITE"),
						resultSet.getLong("TF_SPICE"));
			}
			ret.add(dto);
			updateCache(dto);
		}
		return ret;
	}

	@Override
	protected String getTable() {
		return table;
	}

	@Override
	protected PreparedStatement updateStatement(final Party party)
			throws SQLException {
		// Binds the same fourteen values in the same order as createStatement, then the ID as
		// parameter 15 for the WHERE clause.
		final PreparedStatement statement = getConnection()
				.prepareStatement(
						"UPDATE "
								+ getTable()
								+ " SET WAR = ?, NAME = ?, SIDE = ?, KILLEDUNITS = ?, LOWERCOLOR = ?, "
								+ "UPPERCOLOR = ?, IRON = ?, METAL = ?, KRYPTONITE = ?, SPICE = ?, "
								+ "TF_IRON = ?, TF_METAL = ?, TF_KRYPTONITE = ?, TF_SPICE = ? WHERE ID = ?");
		statement.setLong(1, party.getWar());
		statement.setString(2, party.getName());
		statement.setString(3, getSide(party.getSide()));
		statement.setLong(4, party.getKilledUnits());
		statement.setInt(5, party.getLowerColor().getRGB());
		statement.setInt(6, party.getUpperColor().getRGB());
		final Cost plunder = party.getPlunder();
		long iron = 0, metal = 0, kryptonite = 0, spice = 0;
		if (plunder != null) {
			iron = plunder.getIron();
			metal = plunder.getMetal();
			kryptonite = plunder.getKryptonite();
			spice = plunder.getSpice();
		}
		statement.setLong(7, iron);
		statement.setLong(8, metal);
		statement.setLong(9, kryptonite);
		statement.setLong(10, spice);
		final Cost debris = party.getDebris();
		long tf_iron = 0, tf_metal = 0, tf_kryptonite = 0, tf_spice = 0;
		if (debris != null) {
			tf_iron = debris.getIron();
			tf_metal = debris.getMetal();
			tf_kryptonite = debris.getKryptonite();
			tf_spice = debris.getSpice();
		}
		statement.setLong(11, tf_iron);
		statement.setLong(12, tf_metal);
		statement.setLong(13, tf_kryptonite);
		statement.setLong(14, tf_spice);
		statement.setLong(15, party.getId());
		return statement;
	}

}
