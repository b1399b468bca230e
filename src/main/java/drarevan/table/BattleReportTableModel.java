package drarevan.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import drarevan.DataManager;
import drarevan.components.DateParser;
import drarevan.components.Position;
import drarevan.components.Resource;
import drarevan.persistence.BattleReport;

/**
 * This class provides a table model for the visualization of the battle reports.
 * 
 */
public class BattleReportTableModel extends AbstractTableModel implements DataModel<BattleReport> {

	/** Index for time column */
	public static final int TIME				= 0;
	/** Index for planet coordinates column */
	public static final int PLANET 				= 1;
	/** Index for attacker column */
	public static final int ATTACKER			= 2;
	/** Index for defender column */
	public static final int DEFENDER			= 3;
	/** Index for attacker loss column */
	public static final int ATTACKERKILLS		= 4;
	/** Index for defender loss column */
	public static final int DEFENDERKILLS		= 5;
	/** Index for iron column */
	public static final int IRON				= 6;
	/** Index for metal column */
	public static final int METAL				= 7;
	/** Index for kryptonite column */
	public static final int KRYPTONITE			= 8;
	/** Index for spice column */
	public static final int SPICE				= 9;
	
	private static final long serialVersionUID = -1770345678362128348L;
	
	private DataManager dataManager;
	/** List containing all battle reports */
	private List<BattleReport> data = new ArrayList<BattleReport>();

	public BattleReportTableModel(DataManager m) {
		this.dataManager = m;
	}

	@Override
	public int getColumnCount() {
		// Ten columns, TIME (0) to SPICE (9). The renderer uses the same constants as model
		// indexes.
		return 10;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public String getColumnName(int column) {
		String name = "";
		
		
		switch (column) {
		case TIME:
			name = dataManager.getI18nText("report.time");
			break;
		case PLANET:
			name = dataManager.getI18nText("report.coords");
			break;
		case ATTACKER:
			name = dataManager.getI18nText("BattleReport.attacker");
			break;
		case DEFENDER:
			name = dataManager.getI18nText("BattleReport.defender");
			break;
		case ATTACKERKILLS:
			name = dataManager.getI18nText("BattleReport.attacker.lostunits");
			break;
		case DEFENDERKILLS:
			name = dataManager.getI18nText("BattleReport.defender.lostunits");
			break;
		case IRON:
			name = dataManager.getI18nText(Resource.iron.name());
			break;
		case METAL:
			name = dataManager.getI18nText(Resource.metal.name());
			break;
		case KRYPTONITE:
			name = dataManager.getI18nText(Resource.kryptonite.name());
			break;
		case SPICE:
			name = dataManager.getI18nText(Resource.spice.name());
			break;
		}
	
		return name;
	}
	
	/**
	 * The time, planet, attacker and defender columns are of type {@link String},
	 * all other columns are of type {@link Long}.
	 * 
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		// Columns outside the switch also report String.
		Class<?> clazz = String.class;
		
		switch (column) {
		case TIME:
		case PLANET:
		case ATTACKER:
		case DEFENDER:
			clazz = String.class;
			break;
		case ATTACKERKILLS:
		case DEFENDERKILLS:
		case IRON:
		case METAL:
		case KRYPTONITE:
		case SPICE:
			clazz = Long.class;
			break;
		}
		
		return clazz;
	}
	
	/**
	 * Returns the appropriate data from the battle report at the requested
	 * row and column.
	 * 
	 * @param row the requested row
	 * @param column the requested column
	 * @return the appropriate data as Object
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int column) {
		// Stays empty for unknown columns and for a time that is not set.
		Object value = "";
		BattleReport data = this.data.get(row);
		
		switch (column) {
		case TIME:
			// A creation time of zero or less is shown as a blank cell.
			if (data.getCreationTime() > 0) {
				value = DateParser.format(data.getCreationTime());
			}
			break;
		case PLANET:
			// The position is stored as an id and shown as coordinate text.
			value = Position.createFromId(data.getPosition()).toString();
			break;
		case ATTACKER:
			value = data.getAttackerName();
			break;
		case DEFENDER:
			value = data.getDefenderName();
			break;
		case ATTACKERKILLS:
			value = data.getLostAttackerUnits();
			break;
		case DEFENDERKILLS:
			value = data.getLostDefenderUnits();
			break;
		case IRON:
			value = data.getPlunder().getIron();
			break;
		case METAL:
			value = data.getPlunder().getMetal();
			break;
		case KRYPTONITE:
			value = data.getPlunder().getKryptonite();
			break;
		case SPICE:
			value = data.getPlunder().getSpice();
			break;
		}
		
		return value;
	}

	/**
	 * Each table content is not editable.
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	/**
	 * Adds a new row at the end of the table.
	 * 
	 * @param data the data to be added
	 */
	@Override
    public void addRow(BattleReport data) {

		// Taken before the add, so it is the position of the new row.
		int index = this.data.size();
		this.data.add(data);
		fireTableRowsInserted(index, index);
    }
	
	/**
	 * Returns the battle report of the selected index.
	 * 
	 * @param selectedIndex
	 *            the index of the selected battle report
	 * @return the data structure found at the specified index.
	 */
	@Override
	public BattleReport getRow(int selectedIndex) {
		// Expects a model index; with a sorted view, callers convert the view row first.
		return this.data.get(selectedIndex);
	}
	
	/**
	 * Removes the table entry with index <code>selectedRow</code>. Returns the
	 * {@link BattleReport} which was associated with the specified table row. 
	 * 
	 * @param selectedRow row index 
	 * @return the battle report with the specified index
	 * 
	 * @see java.util.List#remove(int)
	 */
	@Override
    public BattleReport removeRow(int selectedRow) {
		
		// An index out of range throws before any event is fired. Later rows shift up by one.
		BattleReport report = this.data.remove(selectedRow);
		fireTableRowsDeleted(selectedRow, selectedRow);
		return report;		
    }
	
	/**
	 * Refills the table with the specified data. The data will completely
	 * replace the old data. This method needs to be used if all entries should
	 * be read from a data source.
	 * 
	 * @param src list of battle reports
	 */
	@Override
	public void setData(Collection<? extends BattleReport> src) {
		this.data.clear();

		if (src != null) {
			// The elements are copied into the model's own list, so later changes to src do not
			// show here.
			this.data.addAll(src);
		}

		fireTableDataChanged();
	}

}
