package drarevan.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import drarevan.MainFrame;
import drarevan.persistence.Player;

/**
 * This class provides a table model for the visualization of alliance names.
 * 
 */
public class AllianceTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -1405529512618782948L;

	/**
	 * Distinct, non-empty alliance names, in the order they were first seen.
	 */
	private List<String> data = new ArrayList<String>();
	/**
	 * All players given, including those without an alliance; the rows are rebuilt from this set.
	 */
	private Set<Player> players = new HashSet<Player>();

	protected MainFrame mainFrame;
	protected String columnName;

	/**
	 * Creates a new table model for alliance data.
	 * 
	 * @param mainFrame
	 *            the mainframe which is used for accessing the i18n file
	 *            handlers.
	 * @param columnName
	 *            the internationalized name of the single table column. The
	 *            name will used as key in the i18n data base.
	 */
	public AllianceTableModel(MainFrame mainFrame, String columnName) {
		this.mainFrame = mainFrame;
		this.columnName = columnName;
	}

	/**
	 * There is only one column using the i18n function
	 * {@link drarevan.DataManager#getI18nText(java.lang.String)} .
	 * 
	 * @return 1
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return 1;
	}

	/**
	 * Returns the name of the single column.
	 * 
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		return this.mainFrame.getDataManager().getI18nText(columnName);
	}

	/**
	 * Returns the number of rows of this data model.
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return this.data.size();
	}

	/**
	 * Returns the alliance name of the row {@code row}.
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int column) {
		return this.data.get(row);
	}

	/**
	 * The table is not editable.
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Adds a new row at the end of the table if the specified player {@code p}
	 * has an alliance which is not yet in the table.
	 * 
	 * @param p
	 *            the player used for retrieving the alliance name
	 */
	public void addRow(Player p) {
		// Taken before the add, so it is the position of the new row.
		int index = this.data.size();

		// Kept in the player set, so removeRow and a rebuild know this player.
		this.players.add(p);
		if (add(p)) {
			fireTableRowsInserted(index, index);
		}
	}
	
	/**
	 * Removes the specified player from player list. If this player was the only
	 * one having this alliance then the row will be removed from table.
	 * 
	 * @param p player to be removed
	 */
	public void removeRow(Player p) {
		// The whole table is rebuilt, because another player may still have the same alliance.
		// Only a name that no remaining player has disappears.
		if (players.remove(p)) {
			// do a clean update of table and player list
			setData(players);
		}
	}

	/**
	 * Refills the table with the specified player data. The data will completely
	 * replace the old data. This method needs to be used if all entries should
	 * be read from a data source.
	 * 
	 * @param src
	 *            list of players
	 */
	public void setData(Collection<? extends Player> src) {
		this.data.clear();
		// removeRow passes this set itself; clearing it here would empty the source before it is
		// read.
		if (src != players) {
			this.players.clear();
		}
		// A null source leaves the table empty.
		if (src != null) {
			this.players.addAll(src);
			// Row order follows the iteration order of the source; after removeRow, that is the
			// order of a HashSet.
			for (Player p : src) {
				add(p);
			}
		}
		fireTableDataChanged();
	}

	/**
	 * Returns the alliance name of the requested row.
	 * 
	 * @param row
	 *            the requested row
	 * @return the alliance name
	 */
	public String getRow(int row) {
		return this.data.get(row);
	}

	/**
	 * Adds the alliance of specified player if it is not already in the list.
	 * 
	 * @param p
	 *            player used for alliance checking
	 * @return <code>true</code> if the alliance could be added
	 */
	private boolean add(final Player p) {
		boolean b = false;
		String alliance = p.getAlliance();

		// Null and empty alliances never become rows, and names are compared with String equals.
		if ((alliance != null) && alliance.length() > 0 && !data.contains(alliance)) {
			data.add(alliance);
			b = true;
		}
		
		return b;
	}

}
