/*
 * Keeps an ordered list of players and shows their names in one read-only column. The header is
 * the localized text for the key given to the constructor. addRow, removeRow and setData change
 * the list and fire the matching event, so the view stays in step.
 */
package drarevan.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import drarevan.MainFrame;
import drarevan.persistence.Player;

public class PlayerTableModel extends AbstractTableModel implements DataModel<Player> {

	private static final long serialVersionUID = -1405529512618782948L;

	List<Player> data = new ArrayList<Player>();
	protected MainFrame mainFrame;
	/**
	 * Text key, looked up on each getColumnName call rather than cached.
	 */
	protected String columnName;
	
	public PlayerTableModel(MainFrame mainFrame, String columnName) {
		super();
		this.mainFrame = mainFrame;
		this.columnName = columnName;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}
	
	@Override
	public String getColumnName(int column) {
		return mainFrame.getDataManager().getI18nText(columnName);
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return data.get(row).getName();
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public void addRow(Player player) {
		// The size taken before add is the new row's index; with 3 players, row 3 is reported as
		// inserted.
		int row = data.size();
		data.add(player);
		fireTableRowsInserted(row, row);
	}

	@Override
	public Player removeRow(int row) {
		Player remove = data.remove(row);
		fireTableRowsDeleted(row, row);
		return remove;
	}

	@Override
	public void setData(Collection<? extends Player> players) {
		// A null collection leaves the model empty instead of failing.
		this.data.clear();
		if(players != null) {
			this.data.addAll(players);
		}
		fireTableDataChanged();
	}
	
	@Override
	public Player getRow(int rowIndex) {
		return data.get(rowIndex);
	}
}
