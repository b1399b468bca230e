/*
 * Shows one Party as a single table row of nine columns: its name, killed units, four plunder
 * amounts, and debris metal and kryptonite. The column constants drive header text, value lookup,
 * column class and editability. Header text comes from the main frame's DataManager. Only the name
 * can be edited; an edit updates the Party, then saves it through PartyDao and commits. setData
 * must be called before the table asks for values, because getValueAt reads the data field
 * directly.
 */
package drarevan.table;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.components.Resource;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.dao.PartyDao;

public class PartyTableModel extends AbstractTableModel {
	

	private static final long serialVersionUID = -1405529512618782948L;
	
	/**
	 * Column indices shared by every switch below; SPACER (6) has no header case and no value
	 * case, so it shows an empty header and an empty string.
	 */
	public static final int NAME = 0;
	public static final int UNITS = 1;
	public static final int IRON = 2;
	public static final int METAL = 3;
	public static final int KRYPTONITE = 4;
	public static final int SPICE = 5;
	public static final int SPACER = 6;
	public static final int TF_METAL = 7;
	public static final int TF_KRYPTONITE = 8;

	Party data;
	private MainFrame mainFrame;
	
	public PartyTableModel(MainFrame mainFrame) {
		super();
		this.mainFrame = mainFrame;
	}

	@Override
	public int getColumnCount() {
		return 9;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Every column except NAME reports Long, SPACER included, so the table picks its numeric
		// renderer for them.
		Class<?> result = Long.class;
		switch(columnIndex) {
		case PartyTableModel.NAME:
			result = String.class;
			break;
		}
		return result;
	}
	
	@Override
	public String getColumnName(int column) {
		String result = "";
		DataManager dataManager = mainFrame.getDataManager();
		switch(column) {
		case PartyTableModel.NAME: result = dataManager.getI18nText("Party.name"); break;
		case PartyTableModel.UNITS: result = dataManager.getI18nText("Party.units"); break;
		case PartyTableModel.IRON: result = dataManager.getI18nText(Resource.iron.name()); break;
		case PartyTableModel.METAL: result = dataManager.getI18nText(Resource.metal.name()); break;
		case PartyTableModel.KRYPTONITE: result = dataManager.getI18nText(Resource.kryptonite.name()); break;
		case PartyTableModel.SPICE: result = dataManager.getI18nText(Resource.spice.name()); break;
		// The debris columns reuse the metal and kryptonite resource headers, so only their
		// position tells them apart from the plunder columns.
		case PartyTableModel.TF_METAL: result = dataManager.getI18nText(Resource.metal.name()); break;
		case PartyTableModel.TF_KRYPTONITE: result = dataManager.getI18nText(Resource.kryptonite.name()); break;
		}
		return result;
	}

	@Override
	public int getRowCount() {
		// Always one row, whatever data holds; getValueAt ignores the row argument.
		return 1;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object result = "";
		switch(column) {
		case PartyTableModel.NAME:
			result = data.getName(); break;
		case PartyTableModel.UNITS:
			result = data.getKilledUnits(); break;
		case PartyTableModel.IRON:
			result = data.getPlunder().getIron(); break;
		case PartyTableModel.METAL:
			result = data.getPlunder().getMetal(); break;
		case PartyTableModel.KRYPTONITE:
			result = data.getPlunder().getKryptonite(); break;
		case PartyTableModel.SPICE:
			result = data.getPlunder().getSpice(); break;
		case PartyTableModel.TF_METAL:
			result = data.getDebris().getMetal(); break;
		case PartyTableModel.TF_KRYPTONITE:
			result = data.getDebris().getKryptonite(); break;
		}
		return result;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		boolean result = false;
		switch(column) {
		case PartyTableModel.NAME:
			result = true;
			break;
		}
		return result;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Converted before the column check, so a null value throws here before anything changes.
		String name = aValue.toString();
		switch(columnIndex) {
		case PartyTableModel.NAME: 
			data.setName(name);break;
		}
		
		// The save runs whatever the column, but only NAME changes the Party; isCellEditable keeps
		// the other columns from being edited through the table.
		PartyDao dao;
		try {
			dao = DatabaseFactory.getDao(PartyDao.class);
			dao.save(data);
			DatabaseFactory.commit();
		} catch (SQLException e) {
			mainFrame.showErrorInfo(e);
		}
	}
	
	public void setData(Party party) {
		this.data = party;
		// Makes the view re-read every cell from the new party.
		this.fireTableDataChanged();
	}
	
	public Party getRow() {
		return data;
	}
}
