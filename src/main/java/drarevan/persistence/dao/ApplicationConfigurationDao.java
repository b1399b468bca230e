/*
 * Keeps the application configuration, the main frame size and the clipboard flag, as a single row
 * of the configuration table. get ignores ids and the cache and returns the first row read, or
 * null on an empty table. save is replaced by an insert-or-update on that row. The create, update
 * and unique-lookup hooks return null; only BaseDao.save reaches them, and it is overridden here.
 */
package drarevan.persistence.dao;

import java.awt.Dimension;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import drarevan.persistence.ApplicationConfiguration;

public class ApplicationConfigurationDao extends
		BaseDao<ApplicationConfiguration> {
	public final static String table = "configuration";

	public ApplicationConfigurationDao() throws SQLException {
		// there is only a single configuration row, so a small cache suffices
		super(3);
	}

	@Override
	protected List<ApplicationConfiguration> createDTO(ResultSet resultSet)
			throws SQLException {
		List<ApplicationConfiguration> result = new ArrayList<ApplicationConfiguration>();

		// Every row becomes a configuration object; no ID is read and nothing is put into the
		// cache.
		while (resultSet.next()) {
			ApplicationConfiguration applicationConfiguration = new ApplicationConfiguration();
			// The width and height columns are combined into one Dimension for the main frame
			// size.
			Dimension d = new Dimension();
			d.width = resultSet.getInt("MAINFRAMEWIDTH");
			d.height = resultSet.getInt("MAINFRAMEHEIGHT");
			applicationConfiguration.setMainFrameSize(d);
			applicationConfiguration.setMessWithClipboard(resultSet
					.getBoolean("USECLIPBOARD"));
			result.add(applicationConfiguration);
		}

		return result;
	}

	@Override
	public ApplicationConfiguration get(Long id) throws SQLException {
		// we just ignore the id parameter
		return this.get();
	}

	/**
	 * Queries on each call without using the cache, and returns null if the table is empty.
	 */
	public ApplicationConfiguration get() throws SQLException {
		PreparedStatement getStatement = this.getConnection()
				.prepareStatement("SELECT * FROM " + getTable(),
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ResultSet resultSet = getStatement.executeQuery();
		List<ApplicationConfiguration> list = createDTO(resultSet);
		resultSet.close();
		getStatement.close();
		return getFirst(list);
	}

	@Override
	protected String getTable() {
		return table;
	}

	@Override
	protected PreparedStatement createStatement(ApplicationConfiguration o)
			throws SQLException {
		// we have no real create
		return null;
	}

	@Override
	protected ApplicationConfiguration findUnique(ApplicationConfiguration o)
			throws SQLException {
		// we have no unique
		return null;
	}

	@Override
	protected PreparedStatement updateStatement(ApplicationConfiguration o)
			throws SQLException {
		// we have no update
		return null;
	}

	@Override
	public ApplicationConfiguration save(ApplicationConfiguration o)
			throws SQLException {

		// inserts the single row if the table is empty, otherwise updates it
		PreparedStatement prepareStatement = null;

		// On the first save the table is empty, so the row is inserted; later saves update it.
		if (this.count() == 0) {
			prepareStatement = getConnection()
					.prepareStatement(
							"INSERT INTO "
									+ getTable()
									+ " (MAINFRAMEWIDTH, MAINFRAMEHEIGHT, USECLIPBOARD) values (?, ?, ?)");
		} else {
			// The UPDATE has no WHERE clause, so it rewrites every row, which keeps the single row
			// current.
			prepareStatement = getConnection()
					.prepareStatement(
							"UPDATE "
									+ getTable()
									+ " SET MAINFRAMEWIDTH = ?, MAINFRAMEHEIGHT = ?,USECLIPBOARD = ?");
		}

		// The main frame size must be non-null here.
		Dimension mainFrameSize = o.getMainFrameSize();
		prepareStatement.setInt(1, mainFrameSize.width);
		prepareStatement.setInt(2, mainFrameSize.height);
		prepareStatement.setBoolean(3, o.isMessWithClipboard());
		prepareStatement.executeUpdate();
		prepareStatement.close();

		// Returns o unchanged: no id is assigned and the cache is not updated.
		return o;
	}
}
