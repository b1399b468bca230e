/*
 * Supplies a one-column row-number header. The owner sets the row count through setRows, and each
 * cell shows its index plus one under the title "#". None of DefaultTableModel's own storage is
 * used.
 */
package drarevan.table;

import javax.swing.table.DefaultTableModel;

public class RowHeaderTableModel extends DefaultTableModel {
	
	
	
	private static final long serialVersionUID = -1930650885791365159L;
	
	private int rows;
	
	public RowHeaderTableModel() {
	}
	
	@Override
	public String getColumnName(int column) {
		return "#";
	}
	
	@Override
	public int getColumnCount() {
		return 1;
	}
	
	@Override
	public int getRowCount() {
		return rows;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return Integer.class;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// One-based numbering: row 0 shows 1, row 9 shows 10.
		return rowIndex+1;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
	 * The caller must keep this equal to the main table's row count; the event makes the header
	 * redraw.
	 */
	public void setRows(int rows) {
		this.rows = rows;
		this.fireTableDataChanged();
	}
}
