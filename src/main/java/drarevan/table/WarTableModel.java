/*
 * Edits one War as a single row with name, start date, end date, winner and a reload button
 * column. What can be edited depends on the end date: an open war allows everything but the
 * winner, and an ended war allows only end date and winner. Each edit writes into the War, then
 * saves it through WarDao and commits; the main frame shows any SQLException. The winner is stored
 * as a Side but shown and accepted as the red or blue Party passed to the constructor. setData
 * must come before any value access.
 */
package drarevan.table;

import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.components.Side;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.War;
import drarevan.persistence.dao.WarDao;

public class WarTableModel extends AbstractTableModel {
	

	private static final long serialVersionUID = -1405529512618782948L;
	
	public static final int NAME = 0;
	public static final int STARTDATE = 1;
	public static final int ENDDATE = 2;
	public static final int WINNER = 3;
	/**
	 * BUTTON has no header case, so its header is empty.
	 */
	public static final int BUTTON = 4;

	private War data;
	private MainFrame mainFrame;
	private Party red;
	private Party blue;
	/**
	 * One shared button; its label is set in the constructor and again in update.
	 */
	private JButton button = new JButton();
	
	public WarTableModel(MainFrame mainFrame, Party _red, Party _blue) {
		super();
		this.mainFrame = mainFrame;
		red = _red;
		blue = _blue;
		
		button.setText(mainFrame.getDataManager().getI18nText("War.reload"));
	}

	@Override
	public int getColumnCount() {
		return 5;
	}
	
	@Override
	public String getColumnName(int column) {
		String result = "";
		DataManager dataManager = mainFrame.getDataManager();
		switch(column) {
		case WarTableModel.NAME: result = dataManager.getI18nText("War.name"); break;
		case WarTableModel.STARTDATE: result = dataManager.getI18nText("War.startDate"); break;
		case WarTableModel.ENDDATE: result = dataManager.getI18nText("War.endDate"); break;
		case WarTableModel.WINNER: result = dataManager.getI18nText("War.winner"); break;
		}
		return result;
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object result = "";
		switch(column) {
		case WarTableModel.NAME: 
			result = data.getName();
			break;
		case WarTableModel.STARTDATE:
			result = data.getStartDate();
			break;
		case WarTableModel.ENDDATE: 
			result = data.getEndDate(); 
			break;
		case WarTableModel.WINNER:
			Side winner = data.getWinner();
			if(winner!=null){
				// Returns the Party object, not its name; setValueAt maps it back with equals.
				result = winner == Side.Red ? 
						red : blue;
			} else {
				result = null;
			}
			break;
		case WarTableModel.BUTTON:
			// The button appears only once the war has an end date; before that, the cell is an
			// empty string.
			if(data.getEndDate() != null) {
				result = button;
			}
			break;
		}
		return result;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		boolean result;
		// Open war: NAME, STARTDATE, ENDDATE and BUTTON are editable, WINNER is not. Ended war:
		// only ENDDATE and WINNER.
		if(data.getEndDate()==null) {
			result = column != WarTableModel.WINNER;  
		}else {
			result = column == WarTableModel.ENDDATE || column == WarTableModel.WINNER; 
		}
		return result;
	}
	
	@Override
	public void setValueAt(Object value, int row, int column) {
		
		switch(column) {
		case WarTableModel.NAME: 
			data.setName(value.toString());
			break;
		case WarTableModel.STARTDATE:
			// The editor must supply a Long here; any other type throws ClassCastException.
			data.setStartDate((Long)value);
			break;
		case WarTableModel.ENDDATE: 
			data.setEndDate((Long)value);
			// Setting an end date changes which cells are editable and whether the button shows,
			// so the row is redrawn.
			fireTableRowsUpdated(row, row);
			break;
		case WarTableModel.WINNER:
			// Red is checked first; a value equal to blue gives Side.Blue, and anything else, null
			// included, clears the winner.
			if(red.equals(value)) {
				data.setWinner(Side.Red);
				break;
			} else if(blue.equals(value)) {
				data.setWinner(Side.Blue);
				break;
			} else {
				data.setWinner(null);
				break;
			}
		}
		
		// Runs for every column, so a column without a case above still saves the unchanged war.
		WarDao dao;
		try {
			dao = DatabaseFactory.getDao(WarDao.class);
			dao.save(data);
			DatabaseFactory.commit();
		} catch (SQLException e) {
			mainFrame.showErrorInfo(e);
		}
		
		
	}
	
	public void setData(War war) {
		this.data = war;
		this.fireTableDataChanged();
	}
	
	public War getRow() {
		return data;
	}
	
	public void update() {
		// Reloads the button label from its localized key and redraws every cell.
		button.setText(mainFrame.getDataManager().getI18nText("War.reload"));
		fireTableDataChanged();
	}
}
