/*
 * Lists recycling reports in four read-only columns: creation time, position, debris metal and
 * debris kryptonite. getValueAt formats time and position as strings and returns the debris
 * amounts unformatted, which matches getColumnClass. The DataModel mutators fire row-level events.
 * RecyclingRecordTableCellRenderer reads the METAL and KRYPTONITE constants to colour those
 * columns.
 */
package drarevan.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import drarevan.DataManager;
import drarevan.components.DateParser;
import drarevan.components.Position;
import drarevan.components.Resource;
import drarevan.persistence.RecyclingReport;

public class RecyclingReportTableModel extends AbstractTableModel implements DataModel<RecyclingReport> {

	private static final long serialVersionUID = -1770345678362128348L;

	/**
	 * Renumbering these also changes which columns RecyclingRecordTableCellRenderer tints.
	 */
	public static final int TIME = 0;
	public static final int PLANET = 1;
	public static final int METAL = 2;
	public static final int KRYPTONITE = 3;
	
	private DataManager dataManager;

	private List<RecyclingReport> data = new ArrayList<RecyclingReport>();
	
	public RecyclingReportTableModel(DataManager dataManager) {
		super();
		this.dataManager = dataManager;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}
	
	@Override
	public String getColumnName(int column) {
		String result = "";
		switch(column) {
		case RecyclingReportTableModel.TIME: result = dataManager.getI18nText("report.time"); break;
		case RecyclingReportTableModel.PLANET: result = dataManager.getI18nText("report.coords"); break;
		case RecyclingReportTableModel.METAL: result = dataManager.getI18nText(Resource.metal.name()); break;
		case RecyclingReportTableModel.KRYPTONITE: result = dataManager.getI18nText(Resource.kryptonite.name()); break;
		}
		return result;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The String default also covers any index outside the four columns.
		Class<?> result = String.class;
		switch(columnIndex) {
		case RecyclingReportTableModel.TIME:
		case RecyclingReportTableModel.PLANET:
			result = String.class;
			break;
		case RecyclingReportTableModel.METAL:
		case RecyclingReportTableModel.KRYPTONITE:
			result = Long.class;
			break;
		}
		return result;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object result = "";
		// The local name shadows the list field; it holds only this row's report.
		RecyclingReport data = this.data.get(rowIndex);
		switch(columnIndex) {
		case RecyclingReportTableModel.TIME: 
			// A creation time of zero or less counts as unset, and the cell stays an empty string.
			if(data.getCreationTime() > 0) {
				result = DateParser.format(data.getCreationTime());
			}
			break;
		case RecyclingReportTableModel.PLANET: 
			// The stored id is decoded into a Position; if isRealPosition is false, the cell stays
			// empty.
			Position position = Position.createFromId(data.getPosition());
			if(position.isRealPosition()) {
				result = position.toString();
			}
			break;
		case RecyclingReportTableModel.METAL: 
			// Amounts are returned unformatted; the number renderer formats them.
			result = data.getDebris().getMetal();
			break;
		case RecyclingReportTableModel.KRYPTONITE: 
			result = data.getDebris().getKryptonite();
			break;
		}
		return result;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public void addRow(RecyclingReport report) {
		// Size before add is the new row's index, e.g. 0 for the first report.
		int row = data.size();
		data.add(report);
		fireTableRowsInserted(row, row);
	}
	
	@Override
	public RecyclingReport getRow(int row) {
		return data.get(row);
	}

	@Override
	public RecyclingReport removeRow(int row) {
		RecyclingReport remove = data.remove(row);
		fireTableRowsDeleted(row, row);
		return remove;
	}
	
	@Override
	public void setData(Collection<? extends RecyclingReport> data) {
		// The parameter shadows the field, so this.data names the model's list; a null argument
		// leaves it empty.
		this.data.clear();
		if(data != null) {
			this.data.addAll(data);
		}
		fireTableDataChanged();
	}
}
