package drarevan.table;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.components.EnumWrapper;
import drarevan.components.Version;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.dao.AccountDao;

/**
 * This class provides a table model for the visualization of account data.
 *  
 */
public class AccountTableModel extends AbstractTableModel implements MouseListener {

	private static final long serialVersionUID = -1405529512618782948L;

	/**
	 * Holds a copy of the loaded accounts in display order; moves, additions and removals change
	 * this list directly.
	 */
	List<Account> data = new ArrayList<Account>();
	private Icon upArrow, downArrow;
	
	protected MainFrame mainFrame;
	
	/** Index for moving database entry downwards */
	public static final int DOWN	= 4;
	/** Index for moving database entry upwards */
	public static final int UP		= 5;

	/**
	 * Creates a new table model for account data. Loads the account data from
	 * the database.
	 * 
	 * @param mainFrame
	 *            the mainframe which is used for accessing the i18n file
	 *            handlers.
	 */
	public AccountTableModel(MainFrame mainFrame) {

		this.mainFrame = mainFrame;

		this.upArrow = DataManager.getIcon("/button_up.gif");
		this.downArrow = DataManager.getIcon("/button_down.gif");

		try {
			// Copied into an ArrayList so that removeAll and rotating a subList work whatever list
			// type the data manager returns. If loading fails, the error is shown and the list
			// stays empty.
			this.data = new ArrayList<Account>(mainFrame.getDataManager().getAccounts());
		} catch (SQLException e) {
			mainFrame.showErrorInfo(e);
		}
	}

	/**
	 * Returns the number of columns in this data model.
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		// Four data columns, then the arrow columns DOWN (4) and UP (5), which have empty headers.
		return 6;
	}

	/**
	 * Returns the internationalized name for the given column.
	 * 
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		String name = "";

		DataManager dataManager = this.mainFrame.getDataManager();
		switch (column) {
		case 0:
			name = dataManager.getI18nText("Account.name");
			break;
		case 1:
			name = dataManager.getI18nText("Account.isdefault");
			break;
		case 2:
			name = dataManager.getI18nText("Account.language");
			break;
		case 3:
			name = dataManager.getI18nText("Account.version");
			break;
		case DOWN:
		case UP:
			name = "";
			break;
		}

		return name;
	}

	/**
	 * Returns the number of rows of this data model.
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {

		return data.size();

	}

	/**
	 * Returns the value at the requested position. The last two columns
	 * contain the arrow icons for moving an entry down or up.
	 * 
	 * @param row
	 *            the requested row
	 * @param column
	 *            the requested column
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int column) {
		Account account = data.get(row);
		
		DataManager dataManager = this.mainFrame.getDataManager();
		Object value = null;

		switch (column) {
		case 0:
			value = account.getName();
			break;
		case 1:
			value = Boolean.valueOf(account.isDefault());
			break;
		case 2:
			value = dataManager.getI18nText(account.getLanguage().name());
			break;
		case 3:
			value = dataManager.getI18nText(account.getVersion().name());
			break;
		case DOWN:
			// The last row gets no down arrow and the first row gets no up arrow; those cells hold
			// null.
			if (row < data.size() - 1) {
				value = downArrow;
			}
			break;
		case UP:
			if (row > 0) {
				value = upArrow;
			}
			break;
		}

		return value;
	}

	/**
	 * Is only editable if the column doesn't contain icons.
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		boolean editable = true;

		// The arrow columns never open an editor; clicks on them are handled in mouseClicked.
		if (column == AccountTableModel.UP || column == AccountTableModel.DOWN) {
			editable = false;
		}

		return editable;
	}

	/**
	 * Saves the edited data into database. Only one account may be default. If
	 * a new default account will be set, then all other accounts will modified
	 * also.
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {

		Account account = this.data.get(row);

		switch (column) {
		case 0:
			account.setName(value.toString());
			break;
		case 1:
			// Parsed from the text, so both a Boolean and the string "true" work; any other value
			// gives false.
			boolean b = Boolean.parseBoolean(value.toString());
			// Clearing every row first keeps at most one default. Setting false leaves the other
			// rows as they are.
			if (b) {
				for (Account acc : this.data) {
					acc.setDefault(false);
				}
			}
			account.setDefault(b);
			// make changes to other rows known
			this.fireTableDataChanged();
			break;
		case 2:
			// The value must be an EnumWrapper whose base is a Language; anything else throws
			// ClassCastException.
			account.setLanguage((Language) ((EnumWrapper)value).getBase());
			break;
		case 3:
			account.setVersion((Version) ((EnumWrapper)value).getBase());
			break;
		}
		try {
			AccountDao dao = DatabaseFactory.getDao(AccountDao.class);
			// A new default has cleared the flag of every other row, so those rows are saved too.
			for (Account acc : column == 1 && account.isDefault() ? this.data : Collections.singletonList(account)) {
				dao.save(acc);
			}
		} catch (SQLException e) {
			mainFrame.showErrorInfo(e);
		}

	}

	/**
	 * Adds a new row at the end of the table and stores the database entry.
	 * 
	 * @param account
	 *            the data to be added
	 */
	public void addRow(Account account) {
		// Taken before the add, so it is the position of the new row.
		int index = this.data.size();
		this.data.add(account);

		// The row is announced before the save, so a failed save still leaves it in the table.
		fireTableRowsInserted(index, index);

		try {
			DatabaseFactory.getDao(AccountDao.class).save(account);
		} catch (SQLException e) {
			mainFrame.showErrorInfo(e);
		}
	}

	/**
	 * Removes the given accounts from table and database.
	 * 
	 * @param selectedRows
	 *            an array containing the selected row indices. These rows will
	 *            be removed.
	 */
	public void removeRows(int[] selectedRows) {
		// The accounts are collected before anything is removed, so the selected indices still
		// point at the unchanged list.
		List<Account> l = new ArrayList<Account>();
		for (int index : selectedRows) {
			l.add(this.data.get(index));
		}
		
		try {
			AccountDao dao = DatabaseFactory.getDao(AccountDao.class);
			for (Account row : l) {
				dao.delete(row);
			}
			// The list changes only after every delete succeeded; on failure, a rollback is tried
			// and all rows stay.
			this.data.removeAll(l);
		} catch (SQLException e) {
			try {
				DatabaseFactory.rollback();
			} catch (SQLException e1) {
				// ignore
			}
			mainFrame.showErrorInfo(e);
		}

		fireTableDataChanged();
	}

	/**
	 * Returns <code>true</code> if one entry is marked as default.
	 * 
	 * @return <code>true</code> when one entry is marked as default.
	 */
	public boolean hasDefault() {
		boolean b = false;
		for (Account account : this.data) {
			if (account.isDefault()) {
				b = true;
				break;
			}
		}

		return b;
	}

	/**
	 * Handles user-clicks. If the icons for moving entries up or down are
	 * clicked, the elements will rotate. Updates the index and rewrites the
	 * database data.
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

		int column = -1;
		int row = -1;

		Object source = e.getSource();

		if (source instanceof JTable) {
			JTable table = (JTable) source;

			row = table.rowAtPoint(e.getPoint());
			// Converted to the model index so the UP and DOWN checks still match after the user
			// reorders columns.
			column = table.convertColumnIndexToModel(table.columnAtPoint(e
					.getPoint()));

			// Only single left clicks move rows; the second click of a double click has a count of
			// 2 and is ignored.
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {

				if (column == AccountTableModel.UP
						|| column == AccountTableModel.DOWN) {
					int start = -1;
					int end = -1;

					switch (column) {
					case AccountTableModel.UP:
						start = row - 1;
						end = row + 1;
						break;
					case AccountTableModel.DOWN:
						start = row;
						end = row + 2;
						break;
					}

					// Moves past either end are ignored. UP on row 0 gives start -1; DOWN on the
					// last row gives end size+1. A click below all rows gives row -1 and fails the
					// same check.
					if (start < 0 || end > this.data.size()) {
						return;
					}

					AccountDao dao = DatabaseFactory.getDao(AccountDao.class);

					// Rotating a two-element sublist by one swaps the pair. UP on row 3 uses
					// subList(2, 4), so rows 2 and 3 swap.
					Collections.rotate(this.data.subList(start, end), 1);

					// swap the stored indices of both entries
					int index = this.data.get(start).getIndex();
					// After the swap, each list position gets back its previous index value, so
					// the stored order matches the table order.
					this.data.get(start).setIndex(this.data.get(end - 1).getIndex());
					this.data.get(end - 1).setIndex(index);

					try {
						dao.save(this.data.get(start));
						dao.save(this.data.get(end - 1));
						fireTableRowsUpdated(start, end - 1);
						// The selection follows the moved entry: its new row is start after UP and
						// end - 1 after DOWN.
						if (column == AccountTableModel.UP) {
							table.getSelectionModel().setSelectionInterval(
									start, start);
						} else {
							table.getSelectionModel().setSelectionInterval(
									end - 1, end - 1);
						}
					} catch (SQLException e1) {
						mainFrame.showErrorInfo(e1);
					}

				}
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		// do nothing
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		// do nothing
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// do nothing
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// do nothing
	}

}
