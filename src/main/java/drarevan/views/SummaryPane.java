/*
 * A Swing panel whose first tab lists the active account's wars in a sortable table, and whose
 * further tabs show details, diagrams and histories of single wars. Double clicks, the popup menu,
 * the Delete key and the New and close buttons all lead to action methods. These map the clicked
 * or selected view rows to model rows, then open or reuse a tab, delete wars in one database
 * transaction, or export the selected wars. update() refreshes texts and data, drops views that
 * report they cannot update, and forwards to the selected tab. The inUpdate flag blocks re-entry,
 * because removing or switching tabs can fire the tab pane's change listener, which calls update()
 * again. New wars come back from WarBox through makeWar.
 */
package drarevan.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.w3c.dom.Document;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.Parser;
import drarevan.Resources;
import drarevan.components.CsvImportExportPane;
import drarevan.components.ModulePane;
import drarevan.components.UpdatePane;
import drarevan.components.WarData;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.War;
import drarevan.persistence.dao.PartyDao;
import drarevan.persistence.dao.WarDao;
import drarevan.table.AlternateLineTableCellRenderer;
import drarevan.table.DateCellRenderer;
import drarevan.table.NumberTableCellRenderer;
import drarevan.table.RowHeaderTableModel;
import drarevan.table.TooltipTable;
import drarevan.table.WarDataTableModel;

public class SummaryPane extends JPanel implements ModulePane, CsvImportExportPane {

	private static final long serialVersionUID = 5648446370033603635L;

	protected MainFrame parent;
	
	/**
	 * Tab 0 is always the summary table, and opened views sit at index 1 and above; the loops
	 * below start or stop at 1 so the summary tab is never removed or retitled as a view.
	 */
	protected JTabbedPane pane;
	
	protected DataManager dataManager;
	
	/**
	 * Holds the tabbed pane returned by createCenterPanel; update() hides it while no account is
	 * active.
	 */
	protected JComponent center;
	
	/**
	 * The main war table; createSummaryPanel also has a local row-number table of the same name
	 * that shadows this field.
	 */
	protected JTable table;
	
	/**
	 * Rows here are in model order, while the table may be sorted, so every view index is passed
	 * through convertRowIndexToModel before calling getRow.
	 */
	protected WarDataTableModel model;
		
	private JButton button = new JButton();
	
	private JButton close = new JButton(Resources.getIcon("/close.png"));
	
	private boolean inUpdate = false;
	
	/**
	 * Point in table coordinates of the last popup trigger or double click; the show, diagram and
	 * history actions read the row under it rather than the selection.
	 */
	private Point menuPosition = null;

	private JMenuItem popupShow = new JMenuItem();

	private JMenuItem popupDiagram = new JMenuItem();
	
	private JMenuItem popupHistory = new JMenuItem();

	private JMenuItem popupExport = new JMenuItem();

	private JMenuItem popupDelete = new JMenuItem();
	
	/**
	 * createCenterPanel must run before the change listener is added, because it is what assigns
	 * the pane field.
	 */
	public SummaryPane(MainFrame parent) {
		this.parent = parent;
		this.dataManager = parent.getDataManager();
		
		setLayout(new BorderLayout());
		setBorder(null);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JPanel buttonGroup = new JPanel(new GridLayout(1, 1, 12, 4));
		buttonGroup.setBorder(new EmptyBorder(8,4,8,4));
		buttonGroup.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionNew();
			}
		});

		JPanel closeGroup = new JPanel(new GridLayout(1, 1, 12, 4));
		closeGroup.setBorder(new EmptyBorder(8,4,8,4));
		closeGroup.add(close);
		// Starts disabled because the summary tab, which must not be closed, is selected first.
		close.setEnabled(false);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});
		
		panel.add(buttonGroup, BorderLayout.WEST);
		panel.add(closeGroup, BorderLayout.EAST);
		add(panel, BorderLayout.NORTH);
		
		center = createCenterPanel();
		add(center, BorderLayout.CENTER);
		
		pane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				update();
				close.setEnabled(pane.getSelectedIndex() > 0);
			}
		});
		
		// Stay disabled until the selection listener sees at least one selected row.
		popupDelete.setEnabled(false);
		popupExport.setEnabled(false);
		
	}
	
	@Override
	public MainFrame getMainFrame() {
		return parent;
	}
	
	protected JComponent createCenterPanel() {
		pane = new JTabbedPane();
		
		pane.add(createSummaryPanel(), getTitle());
		
		return pane;
	}
	
	@Override
	public String getTitle() {
		return dataManager.getI18nText("Summary.title");
	}
	
	/**
	 * Builds a narrow row-number table used as the scroll pane's row header beside the sortable
	 * war table, and wires the keyboard, mouse, selection and popup handlers.
	 */
	protected JPanel createSummaryPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		final RowHeaderTableModel rowModel = new RowHeaderTableModel();
		final JTable table = new JTable(rowModel) {
			private static final long serialVersionUID = -8707317721680383319L;

			@Override
			public Dimension getPreferredScrollableViewportSize() {
				// Pins the header viewport to the 46-pixel fixed column width, so the row header
				// never grows wider.
				Dimension d = getPreferredSize();
				d.width = 46;
				return d;
			}						
		};
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn col = table.getColumnModel().getColumn(0);
		col.setMinWidth(46);
		col.setMaxWidth(46);
		col.setPreferredWidth(46);
		
		model = new WarDataTableModel(parent);
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				TableModel m = (TableModel) e.getSource();
				// Every model change, whether add, remove or reload, resets the row-number count,
				// so the header always has as many rows as the war table.
				rowModel.setRows(m.getRowCount());
			}
		});
		
		final NumberTableCellRenderer lNumber = new NumberTableCellRenderer();
		final DateCellRenderer lDate = new DateCellRenderer();
		final AlternateLineTableCellRenderer defRenderer = new AlternateLineTableCellRenderer(); 

		this.table = new TooltipTable(model) {

			private static final long serialVersionUID = -8631078103269362803L;

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Chooses by model column, so renderers stay with their data when the user drags
				// columns into another order.
				int col = convertColumnIndexToModel(column);
				AlternateLineTableCellRenderer result;
				// model columns 2 and 4 hold numbers, 5 and 6 hold dates
				switch (col) {
				case 2:
				case 4:
					result = lNumber;
					break;
				case 5:
				case 6:
					result = lDate;
					break;
				default:
					result = defRenderer;
					break;
				}
				return result;
			}
			
		};		
		
		JScrollPane scroller = new JScrollPane(this.table,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		this.table.setDefaultRenderer(String.class, new AlternateLineTableCellRenderer());

		// Allows sorting on up to three columns at once, which is why view and model row indices
		// can differ.
		TableRowSorter<WarDataTableModel> sorter = new TableRowSorter<WarDataTableModel>();
		sorter.setModel(model);
		sorter.setMaxSortKeys(3);
		
		this.table.setRowSorter(sorter);

		scroller.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Here table is the local row-number table, shown as row header, with its header placed in
		// the top-left corner.
		scroller.setRowHeaderView(table);
		scroller.setCorner(JScrollPane.UPPER_LEFT_CORNER, table.getTableHeader());
		
		NumberTableCellRenderer rightRenderer = new NumberTableCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		rightRenderer.setBorder(null);
		// Right-aligns integers in the row-number table only, not in the war table.
		table.setDefaultRenderer(Integer.class, rightRenderer);
		
		panel.add(scroller, BorderLayout.CENTER);
		
		this.table.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				// Handled on release; deletes every selected row, not only the one under the
				// mouse.
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					actionDelete();
				}
			}
			public void keyPressed(KeyEvent e) {
			}
		});
		
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// SummaryPane.this is needed because the local row-number table shadows the field.
				boolean selected = SummaryPane.this.table.getSelectedRowCount() > 0;
				popupDelete.setEnabled(selected);
				popupExport.setEnabled(selected);
			}
		});
		
		popupShow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionShow();
			}
		});
		
		popupDiagram.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDiagram();
			}
		});
		
		popupDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDelete();
			}
		});

		popupExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionExport();
			}
		});

		popupHistory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionHistory();
			}
		});
		
		this.table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release because platforms differ
				// in which event carries it.
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() >= 2) {
					// Stores the click point so actionShow resolves the double-clicked row.
					menuPosition = new Point(e.getX(), e.getY());
					actionShow();
				}
			}
		});
		return panel;
	}

	public void updateData(List<WarData> data) {
		// Passes the list to model.addData, whereas the private overload below replaces all rows
		// through setData.
		model.addData(data);
	}
	
	/**
	 * Reloads all wars only while an account is active; on an SQL error the message is shown and
	 * the current rows stay.
	 */
	private void updateData() {
		try {
			DataManager dataManager = parent.getDataManager();
			if (dataManager.getActiveAccount() != null) {
				model.setData(dataManager.getWarData());
			}
		} catch (SQLException e) {
			parent.showErrorInfo(e);
		}
	}
	
	protected void showPopup(MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();
		popup.add(popupShow);
		popup.add(popupDiagram);
		popup.add(popupHistory);
		popup.add(popupExport);
		popup.add(new JSeparator());
		popup.add(popupDelete);
		popup.pack();
		// Stored before showing so the chosen menu action targets the row that was right-clicked.
		menuPosition = new Point(e.getX(), e.getY());
		popup.show(table, e.getX(), e.getY());
	}

	protected void actionHistory() {
		// Maps the view row under the stored point to model order before reading its WarData.
		int rowIndex = table.rowAtPoint(menuPosition);
		int row = table.convertRowIndexToModel(rowIndex);
		if (row >= 0) {
			WarData data = model.getRow(row);
			showHistory(data);
		}
	}

	protected void actionExport() {
		dataManager.saveData(this);
	}
	
	/**
	 * Deletes all selected wars in one transaction. Indices are converted to model order, sorted,
	 * and removed from highest to lowest so earlier removals do not shift pending ones: with model
	 * rows 2 and 5 selected, 5 goes first, whereas removing 2 first would turn 5 into 4. Tabs
	 * showing deleted wars are then closed.
	 */
	protected void actionDelete() {
		int[] rows = table.getSelectedRows();
		List<Long> closed = new ArrayList<>();
		if (rows.length > 0) {
			WarDao warDao = DatabaseFactory.getDao(WarDao.class);
			if (rows.length > 0) {
				int[] selected = new int[rows.length];
				for (int i = 0; i < rows.length; i++) {
					selected[i] = table.convertRowIndexToModel(rows[i]);
				}
				Arrays.sort(selected);
				try {
					for (int i = selected.length - 1; i >= 0; i--) {
						WarData data = model.getRow(selected[i]);
						warDao.delete(data.getWar().getId());
						closed.add(data.getWar().getId());
						model.removeRow(selected[i]);
					}
					// A single commit after the loop, so all deletions take effect together or are
					// rolled back together.
					DatabaseFactory.commit();
				} catch (SQLException e) {
					try {
						DatabaseFactory.rollback();
					} catch (SQLException exc) {
						exc.printStackTrace();
					}
					parent.showErrorInfo(e);
					// The rollback keeps every war, so their rows come back and their views stay.
					closed.clear();
					// Reload is needed because rows were already removed from the model before the
					// failing delete.
					updateData();
				}
				closeViews(closed);
			}
		}
	}

	protected void actionDiagram() {
		int rowIndex = table.rowAtPoint(menuPosition);
		int row = table.convertRowIndexToModel(rowIndex);
		if (row >= 0) {
			WarData data = model.getRow(row);
			showDiagram(data);
		}
	}
	
	protected void actionShow() {
		int rowIndex = table.rowAtPoint(menuPosition);
		int row = table.convertRowIndexToModel(rowIndex);
		if (row >= 0) {
			WarData data = model.getRow(row);
			showDetails(data);
		}
	}
		
	protected void actionNew() {
		// WarBox calls makeWar on this pane when its OK button is pressed.
		parent.showModalBox(new WarBox(this));
	}

	protected void actionClose() {
		// The close button is enabled only when a tab above index 0 is selected, so this does not
		// remove the summary tab through that button.
		Component c = this.pane.getSelectedComponent();
		if (c != null) {
			pane.remove(c);
		}
	}

	public void update() {
		if (!inUpdate) {
			try {
				inUpdate = true;
				updateLabel();
				
				if (parent.getDataManager().getActiveAccount() != null) {
					center.setVisible(true);
					updateData();
				} else {
					center.setVisible(false);
				}
				
				// Walks backwards so a removal does not shift tabs still to be visited, and stops
				// before index 0.
				for (int i = pane.getTabCount() - 1; i > 0; i--) {
					Component component = pane.getComponentAt(i);
					if ((component instanceof UpdatePane) && (!((UpdatePane) component).updatePane())) {
						pane.remove(i);
					}
				}
				Component component = pane.getSelectedComponent();
				// The summary tab is a plain JPanel, so this only forwards to opened views and
				// does not call back into this method.
				if (component instanceof ModulePane) {
					((ModulePane) component).update();
				}
			} finally {
				inUpdate = false;
			}
		}
	}

	/**
	 * Re-reads every text through getI18nText, so a change of language shows up on the next
	 * update.
	 */
	private void updateLabel() {
		button.setText(dataManager.getI18nText("New"));
		popupDelete.setText(dataManager.getI18nText("Popup.delete"));
		popupShow.setText(dataManager.getI18nText("Popup.show"));
		popupDiagram.setText(dataManager.getI18nText("Popup.diagram"));
		popupExport.setText(dataManager.getI18nText("Popup.export"));
		popupHistory.setText(dataManager.getI18nText("Popup.history"));
		updateColumnNames();
		updateTitles();
	}
	
	private void updateColumnNames() {
		TableColumnModel model = table.getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn column = model.getColumn(i);
			// Uses the name of view column i, so headers stay correct after columns are reordered.
			column.setHeaderValue(table.getColumnName(i));
		}
	}
	
	/**
	 * Saves the war first to obtain its id, stamps that id on both parties, saves them, and
	 * commits once. The row is added only after the commit, so a failed save leaves the table
	 * unchanged and rolls back any partial writes.
	 */
	public void makeWar(WarData warData) {
		WarDao warDao = DatabaseFactory.getDao(WarDao.class);
		PartyDao partyDao = DatabaseFactory.getDao(PartyDao.class);
		try {
			War war = warDao.save(warData.getWar());
			warData.getRed().setWar(war.getId());
			warData.getBlue().setWar(war.getId());
			partyDao.save(warData.getRed());
			partyDao.save(warData.getBlue());
			DatabaseFactory.commit();
			model.addRow(warData);
		} catch (SQLException e) {
			try {
				DatabaseFactory.rollback();
			} catch (SQLException exc) {
				exc.printStackTrace();
			}
			parent.showErrorInfo(e);
		}
	}
	
	private void closeViews(List<Long> ids) {
		// Backwards from the last tab down to 1, so removals do not shift unvisited tabs.
		for (int i = pane.getTabCount() - 1; i > 0; i--) {
			Component component = pane.getComponentAt(i);
			if ((component instanceof ModulePane) && (((ModulePane) component).isDisplayed(ids))) {
				pane.remove(i);
			}
		}
	}
	
	/**
	 * Returns the view of the given class that shows the war, the last such tab when several
	 * match, or null when none does. A tab of the given class is cast to ModulePane.
	 */
	private Component findView(long id, Class<?> clazz) {
		Component result = null;
		List<Long> ids = new ArrayList<Long>();
		ids.add(id);
		for (int i = 1; i < pane.getTabCount(); i++) {
			Component component = pane.getComponentAt(i);
			if ((clazz.isAssignableFrom(component.getClass())) && (((ModulePane) component).isDisplayed(ids))) {
				result = component;
			}
		}
		return result;
	}

	private void updateTitles() {
		pane.setTitleAt(0, getTitle());
		for (int i = 1; i < pane.getTabCount(); i++) {
			Component component = pane.getComponentAt(i);
			if ((component instanceof ModulePane)) {
				pane.setTitleAt(i, ((ModulePane) component).getTitle());
			}
		}
	}

	public boolean isDisplayed(List<Long> ids) {
		// The summary never counts as displaying a war, so closeViews and findView ignore it.
		return false;
	}
	
	protected void showDiagram(WarData warData) {
		// Reuses an open view of the same kind for this war instead of opening a duplicate;
		// selecting it fires the change listener and so update().
		Component result = findView(warData.getWar().getId(), GraphicsPane.class);
		if (result == null) {
			result = new GraphicsPane(parent, warData);
			String title = dataManager.getI18nText("diagramView.title", warData.getWar().getName());
			pane.add(result, title);
		}
		pane.setSelectedComponent(result);
	}
	 
	protected void showDetails(WarData warData) {
		Component result = findView(warData.getWar().getId(), DetailsPane.class);
		if (result == null) {
			result = new DetailsPane(parent, warData);
			String title = warData.getWar().getName();
			pane.add(result, title);
		}
		pane.setSelectedComponent(result);
	}
	 
	protected void showHistory(WarData warData) {
		Component result = findView(warData.getWar().getId(), HistoryPane.class);
		if (result == null) {
			result = new HistoryPane(parent, warData);
			String title = dataManager.getI18nText("historyView.title", warData.getWar().getName());
			pane.add(result, title);
		}
		pane.setSelectedComponent(result);
	}

	/**
	 * Builds the suggested export name from the current time and the names of the selected wars.
	 * For example, wars A and B give the formatted date, a space, then "A, B"; with nothing
	 * selected only the date and space remain.
	 */
	@Override
	public String getFileName() {
		StringBuilder sb = new StringBuilder();
		sb.append(DataManager.getFileFormat().format(new Date())).append(' ');
		if (table.getSelectedRowCount() > 0) {
			int[] rows = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = table.convertRowIndexToModel(rows[i]);
				WarData data = model.getRow(row);
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(data.getWar().getName());
			}
		}
		return sb.toString();
	}

	@Override
	public String getExtension() {
		return dataManager.getExtension();
	}

	@Override
	public String[] getExtensions() {
		// CSV comes first, followed by the data manager's own extension.
		return new String[] {".csv", getExtension()};
	}

	@Override
	public File getCurrentDir() {
		return dataManager.getCurrentDir();
	}

	@Override
	public void setCurrentDir(File currentDir) {
		dataManager.setCurrentDir(currentDir);
	}

	@Override
	public Document getData(Parser parser) {
		// A null parser yields null; otherwise a new document gets the application root and the
		// selected wars, collected in selection order.
		Document result = null;
		if (parser != null) {
			result = parser.getDocument();
			dataManager.createAppRoot(result);
			int[] rows = table.getSelectedRows();
			List<WarData> data = new ArrayList<>();
			for (int i = 0; i < rows.length; i++) {
				int row = table.convertRowIndexToModel(rows[i]);
				data.add(model.getRow(row));
			}
			parent.exportWar(result, data);
		}
		return result;
	}

	@Override
	public void saveCsvData(File file) {
		// Collects the selected wars in the same way as getData, but writes them to the given file
		// through the file overload of exportWar.
		int[] rows = table.getSelectedRows();
		List<WarData> data = new ArrayList<>();
		for (int i = 0; i < rows.length; i++) {
			int row = table.convertRowIndexToModel(rows[i]);
			data.add(model.getRow(row));
		}
		parent.exportWar(file, data);		
	}
}
