/*
 * Stores battle reports as rows of the battlereport table through JDBC prepared statements and
 * supplies the SQL pieces the base DAO asks for: insert and update statements, row-to-object
 * conversion and a duplicate check. Every query here turns its rows into objects through
 * createDTO, which reuses a cached object by ID and refreshes the cache for each row. findUnique
 * does not load an existing report. It counts reports with the same account, creation time and
 * position, throws AlreadyExistsException on any match and otherwise returns null. Plunder is
 * flattened into four resource columns.
 */
package drarevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import drarevan.MainFrame;
import drarevan.components.Cost;
import drarevan.persistence.AlreadyExistsException;
import drarevan.persistence.BattleReport;

public class BattleReportDao extends BaseDao<BattleReport> {

	/**
	 * getTable returns this constant, so the query strings below are built from it.
	 */
	public final static String table = "battlereport";
	/**
	 * Appended to FINDBYSIDEID so matching reports come back oldest first.
	 */
	protected final static String ORDERBYCREATIONTIMEASC = " ORDER BY CREATETIME ASC";
	/**
	 * getTable only returns the static constant, so calling it from a field initializer already
	 * gives the table name while the instance is being built.
	 */
	private final String FINDBYSIDEID = "SELECT * FROM " + getTable()
			+ " WHERE DEFENDER IN ( ?, ? )"
			+ ORDERBYCREATIONTIMEASC;
	private final String FINDBYNAME = "SELECT * FROM " + getTable()
			+ " WHERE ATTACKERNAMES LIKE ? OR DEFENDERNAME = ?";
	/**
	 * These three columns are the identity that findUnique checks through count before a report is
	 * stored.
	 */
	private final String COUNTBYACCOUNTPOSITIONANDCREATIONTIME = "SELECT COUNT(*) FROM " + getTable()
			+ " WHERE ACCOUNT = ? AND CREATETIME = ? AND POSITION = ?";

	public BattleReportDao() {
		super(500);
	}

	@Override
	protected PreparedStatement createStatement(final BattleReport battleReport)
			throws SQLException {
		// RETURN_GENERATED_KEYS lets the statement report the ID the database assigns. The fifteen
		// values are bound in the order of the column list.
		final PreparedStatement statement = getConnection().prepareStatement(
				"INSERT INTO " + getTable()
						+ " (ACCOUNT, LANGUAGE, CREATETIME, POSITION, ATTACKER, DEFENDER, " +
						"ATTACKERNAMES, DEFENDERNAME, ATTACKERKILLEDUNITS, " +
						"DEFENDERKILLEDUNITS, IRON, METAL, KRYPTONITE, SPICE, REPORTDATA) " +
						"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS);
		statement.setLong(1, battleReport.getAccount());
		// Language is stored as the string from name(), and createDTO turns it back through
		// MainFrame.parseLanguageAttribute.
		statement.setString(2, battleReport.getLanguage().name());
		statement.setLong(3, battleReport.getCreationTime());
		statement.setInt(4, battleReport.getPosition());
		statement.setLong(5, battleReport.getAttacker());
		statement.setLong(6, battleReport.getDefender());
		statement.setString(7, battleReport.getAttackerName());
		statement.setString(8, battleReport.getDefenderName());
		statement.setLong(9, battleReport.getLostAttackerUnits());
		statement.setLong(10, battleReport.getLostDefenderUnits());
		// Without plunder, all four resource columns get 0. createDTO later reads those zeros back
		// as a Cost of four zeros, so a report saved with no plunder is read back with a non-null
		// one.
		long iron = 0, metal = 0, kryptonite = 0, spice = 0;
		final Cost plunder = battleReport.getPlunder();
		if (plunder != null) {
			iron = plunder.getIron();
			metal = plunder.getMetal();
			kryptonite = plunder.getKryptonite();
			spice = plunder.getSpice();
		}
		statement.setLong(11, iron);
		statement.setLong(12, metal);
		statement.setLong(13, kryptonite);
		statement.setLong(14, spice);
		statement.setString(15, battleReport.getData());
		return statement;
	}

	@Override
	protected BattleReport findUnique(final BattleReport battleReport)
			throws SQLException {
		// Any count above zero refuses the report by throwing. A count of zero ends in the null
		// return.
		if (count(battleReport.getAccount(), battleReport.getCreationTime(),
				battleReport.getPosition()) > 0) {
			throw new AlreadyExistsException("Object already exists in DB");
		}
		return null;
	}

	/**
	 * Both arguments are bound into the one DEFENDER IN list, so a report matches when its
	 * defender equals either value.
	 */
	public List<BattleReport> findBySides(final long attacker, final long defender) throws SQLException {
		final PreparedStatement prepareStatement = getConnection().prepareStatement(
				FINDBYSIDEID, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		prepareStatement.setLong(1, attacker);
		prepareStatement.setLong(2, defender);
		final ResultSet resultSet = prepareStatement.executeQuery();
		final List<BattleReport> ret = createDTO(resultSet);
		resultSet.close();
		prepareStatement.close();
		return ret;
	}

	public boolean isReferencedName(String name) throws SQLException {
		final PreparedStatement prepareStatement = getConnection().prepareStatement(
				FINDBYNAME, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		// The % wildcards make the pattern match the name anywhere inside ATTACKERNAMES, while
		// DEFENDERNAME needs an exact match.
		prepareStatement.setString(1, "%" + name + "%");
		prepareStatement.setString(2, name);
		final ResultSet resultSet = prepareStatement.executeQuery();
		final List<BattleReport> reports = createDTO(resultSet);
		resultSet.close();
		prepareStatement.close();
		// The SQL only narrows the candidates. BattleReport.hasPlayer makes the final decision,
		// and the first report that passes ends the loop. For example, "Ann" as a pattern also
		// matches a row naming "Joanna", and hasPlayer then judges that row.
		boolean hasPlayer = false;
		for (BattleReport battleReport : reports) {
			if (battleReport.hasPlayer(name)) {
				hasPlayer = true;
				break;
			}
		}
		return hasPlayer;
	}

	protected long count(final Long account, final long creationTime, final int position)
			throws SQLException {
		final PreparedStatement prepareStatement = getConnection()
				.prepareStatement(COUNTBYACCOUNTPOSITIONANDCREATIONTIME, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
		prepareStatement.setLong(1, account);
		prepareStatement.setLong(2, creationTime);
		prepareStatement.setInt(3, position);
		// COUNT(*) returns a single row, so ret stays 0 only when no row comes back.
		long ret = 0;
		final ResultSet resultSet = prepareStatement.executeQuery();
		if (resultSet.next()) {
			ret = resultSet.getLong(1);
		}
		resultSet.close();
		prepareStatement.close();
		return ret;
	}

	@Override
	protected List<BattleReport> createDTO(final ResultSet resultSet)
			throws SQLException {
		final List<BattleReport> ret = new ArrayList<BattleReport>();
		// Each row adds one object. On a cache hit for the ID the cached object is added as it is
		// and no other column is read. updateCache runs for hits and misses alike.
		while (resultSet.next()) {
			BattleReport dto;
			final Long key = resultSet.getLong("ID");
			dto = readCache(key);
			if (dto == null) {
				dto = new BattleReport();
				dto.setId(key);
				dto.setAccount(resultSet.getLong("ACCOUNT"));
				dto.setLanguage(MainFrame.parseLanguageAttribute(resultSet.getString("LANGUAGE")));
				dto.setCreationTime(resultSet.getLong("CREATETIME"));
				dto.setPosition(resultSet.getInt("POSITION"));
				dto.setAttacker(resultSet.getLong("ATTACKER"));
				dto.setDefender(resultSet.getLong("DEFENDER"));
				dto.setAttackerName(resultSet.getString("ATTACKERNAMES"));
				dto.setDefenderName(resultSet.getString("DEFENDERNAME"));
				dto.setLostAttackerUnits(resultSet.getLong("ATTACKERKILLEDUNITS"));
				dto.setLostDefenderUnits(resultSet.getLong("DEFENDERKILLEDUNITS"));
				final long iron = resultSet.getLong("IRON");
				final long metal = resultSet.getLong("METAL");
				final long kryptonite = resultSet.getLong("KRYPTONITE");
				final long spice = resultSet.getLong("SPICE");
				// Plunder is always set on read. Zero columns become Cost(0, 0, 0, 0) rather than
				// null.
				dto.setPlunder(new Cost(iron, metal, kryptonite, spice));
				dto.setData(resultSet.getString("REPORTDATA"));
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
	protected PreparedStatement updateStatement(final BattleReport battleReport)
			throws SQLException {
		// The first fifteen values are bound exactly as in createStatement, and the ID goes last
		// for the WHERE clause. Both methods have to stay in step with the column lists.
		final PreparedStatement statement = getConnection()
				.prepareStatement(
						"UPDATE "
								+ getTable()
								+ " SET ACCOUNT = ?, LANGUAGE=?, CREATETIME = ?, POSITION = ?, " +
								"ATTACKER = ?, DEFENDER = ? , ATTACKERNAMES = ?, DEFENDERNAME = ?, " +
								"ATTACKERKILLEDUNITS = ?, DEFENDERKILLEDUNITS = ?, IRON = ?, " +
								"METAL = ?, KRYPTONITE = ?, SPICE = ?, REPORTDATA = ? WHERE ID = ?");
		statement.setLong(1, battleReport.getAccount());
		statement.setString(2, battleReport.getLanguage().name());
		statement.setLong(3, battleReport.getCreationTime());
		statement.setInt(4, battleReport.getPosition());
		statement.setLong(5, battleReport.getAttacker());
		statement.setLong(6, battleReport.getDefender());
		statement.setString(7, battleReport.getAttackerName());
		statement.setString(8, battleReport.getDefenderName());
		statement.setLong(9, battleReport.getLostAttackerUnits());
		statement.setLong(10, battleReport.getLostDefenderUnits());
		long iron = 0, metal = 0, kryptonite = 0, spice = 0;
		final Cost plunder = battleReport.getPlunder();
		if (plunder != null) {
			iron = plunder.getIron();
			metal = plunder.getMetal();
			kryptonite = plunder.getKryptonite();
			spice = plunder.getSpice();
		}
		statement.setLong(11, iron);
		statement.setLong(12, metal);
		statement.setLong(13, kryptonite);
		statement.setLong(14, spice);
		statement.setString(15, battleReport.getData());
		statement.setLong(16, battleReport.getId());
		return statement;
	}

}
