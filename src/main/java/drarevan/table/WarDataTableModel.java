/*
 * Lists WarData rows in eight read-only columns: war name, each side's party name and killed
 * units, start and end date, and the winner's party name. Headers come from the main frame's
 * DataManager. setData replaces the list, addData merges while skipping entries already present,
 * and addRow and removeRow change one row. Each of these fires a table event so the view re-reads
 * the rows.
 */
package drarevan.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.components.Side;
import drarevan.components.WarData;

public class WarDataTableModel extends AbstractTableModel implements DataModel<WarData> {
	

	private static final long serialVersionUID = -1405529512618782948L;
	
	/**
	 * Each side's name is followed by its units: RED 1, REDUNITS 2, BLUE 3, BLUEUNITS 4.
	 */
	public static final int NAME = 0;
	public static final int RED = 1;
	public static final int REDUNITS = 2;
	public static final int BLUE = 3;
	public static final int BLUEUNITS = 4;
	public static final int STARTDATE = 5;
	public static final int ENDDATE = 6;
	public static final int WINNER = 7;
	
	List<WarData> data = new ArrayList<WarData>();
	
	protected MainFrame mainFrame;
	
	public WarDataTableModel(MainFrame mainFrame) {
		super();
		this.mainFrame = mainFrame;
	}

	@Override
	public int getColumnCount() {
		return 8;
	}
	
	@Override
	public String getColumnName(int column) {
		String result = "";
		DataManager dataManager = mainFrame.getDataManager();
		switch(column) {
		case WarDataTableModel.NAME: result = dataManager.getI18nText("War.name"); break;
		case WarDataTableModel.RED: result = dataManager.getI18nText("War.red"); break;
		case WarDataTableModel.BLUE: result = dataManager.getI18nText("War.blue"); break;
		// Both unit columns share one header text; only their place beside the party column tells
		// them apart.
		case WarDataTableModel.REDUNITS: 
		case WarDataTableModel.BLUEUNITS: 
			result = dataManager.getI18nText("War.units"); break;
		case WarDataTableModel.STARTDATE: result = dataManager.getI18nText("War.startDate"); break;
		case WarDataTableModel.ENDDATE: result = dataManager.getI18nText("War.endDate"); break;
		case WarDataTableModel.WINNER: result = dataManager.getI18nText("War.winner"); break;
		}
		return result;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		WarData warData = data.get(row);
		// Any column outside the eight yields an empty string.
		Object result = "";
		switch(column) {
		case WarDataTableModel.NAME: 
			result = warData.getWar().getName();
			break;
		case WarDataTableModel.RED:
			result = warData.getRed().getName();
			break;
		case WarDataTableModel.REDUNITS:
			result = warData.getRed().getKilledUnits();
			break;
		case WarDataTableModel.BLUE:
			result = warData.getBlue().getName();
			break;
		case WarDataTableModel.BLUEUNITS:
			result = warData.getBlue().getKilledUnits();
			break;
		case WarDataTableModel.STARTDATE:
			// Dates are returned as War stores them; with AbstractTableModel's Object column
			// class, the default renderer shows their toString.
			result = warData.getWar().getStartDate();
			break;
		case WarDataTableModel.ENDDATE: 
			result = warData.getWar().getEndDate(); 
			break;
		case WarDataTableModel.WINNER:
			Side winner = warData.getWar().getWinner();
			// No winner leaves the cell empty; Side.Red gives the red party's name, and any other
			// side gives the blue party's name.
			if(winner!=null){
				result = winner == Side.Red ? 
						warData.getRed().getName() :
						warData.getBlue().getName();
			}
			break;
		}
		return result;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public void addRow(WarData warData) {
		int row = data.size();
		data.add(warData);
		fireTableRowsInserted(row, row);
	}

	@Override
	public WarData removeRow(int index) {
		WarData remove = data.remove(index);
		fireTableRowsDeleted(index, index);
		return remove;
	}
	
	public void addData(Collection<WarData> wars) {
		if(wars != null) {
			for(WarData war : wars) {
				// contains uses WarData.equals, which also drops repeats inside wars: with [A]
				// held and [A, B, B] given, only one B is added.
				if(!data.contains(war)) {
					data.add(war);
				}
			}
		}
		
		// Fires a full change even when nothing was added or wars is null.
		fireTableDataChanged();
	}

	@Override
	public void setData(Collection<? extends WarData> data) {
		// The parameter shadows the field; a null collection leaves the list empty.
		this.data.clear();
		if(data != null) {
			this.data.addAll(data);
		}
		fireTableDataChanged();
	}

	@Override
	public WarData getRow(int rowIndex) {
		return data.get(rowIndex);
	}
}
