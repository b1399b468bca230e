package drarevan.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import drarevan.MainFrame;
import drarevan.components.GradientLabel;
import drarevan.components.ModulePane;
import drarevan.components.UpdatePane;
import drarevan.components.WarData;
import drarevan.persistence.BattleReport;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.War;
import drarevan.persistence.dao.BattleReportDao;
import drarevan.persistence.dao.PartyDao;
import drarevan.persistence.dao.WarDao;
import drarevan.persistence.dao.WarDataDao;
import drarevan.table.AlternateLineTableCellRenderer;
import drarevan.table.BattleRecordTableCellRenderer;
import drarevan.table.BattleReportTableModel;
import drarevan.table.DateCellRenderer;
import drarevan.table.DateSpinnerCellEditor;
import drarevan.table.NumberTableCellRenderer;
import drarevan.table.TooltipTable;
import drarevan.table.WarTableModel;

/**
 * Detail view of one war: the war row, a pane per party and the battle report table. Editing is
 * allowed only while the war has no end date, as tracked by warEnabled.
 */
public class DetailsPane extends WarDataPane implements ModulePane, UpdatePane {
  private boolean warEnabled;
  
  private TooltipTable warTable;
  private PartyPane redPane;
  private PartyPane bluePane;
  private TooltipTable battleReportTable;
  private JLabel battleReports;
  private JButton battleReportsButton;

  private Point menuPosition = null;
  private JMenuItem popupShowReport = new JMenuItem();
  private JMenuItem popupDeleteReport = new JMenuItem();
  private JMenuItem popupDiagram = new JMenuItem();
  private JMenuItem popupHistory = new JMenuItem();
  private JMenuItem popupExport = new JMenuItem();
  
  private static final long serialVersionUID = -2188054919087415866L;

  /**
   * updateData must run before createCenterPanel, which reads warData, and update must run last
   * because it sets texts on components created there.
   */
  public DetailsPane(MainFrame mainFrame, WarData warData) {
    super(mainFrame, warData);
    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    setLayout(new BorderLayout());
    // init Data
    updateData();
    // Center
    add(createCenterPanel(), BorderLayout.CENTER);
    
    // set strings
    update();
  }

  /**
   * Return whether the user shall navigate to a detailed view with the given
   * {@link WarData} id.
   */
  @Override
  public boolean isDisplayed(List<Long> ids) {
    return ids.contains(warData.getWar().getId());
  }
  
  /**
   * Update component labels (internationalize)
   */
  @Override
  public void update() {
    updateLabel();
  }

  /**
   * {@link ActionEvent} for importing battle reports.
   */
  protected void actionImportBattleReport() {
    // Importing is blocked once the war has ended. The view is afterwards rebuilt from warData so
    // imported reports show up.
    if (warEnabled) {
      BattleReportBox box = new BattleReportBox(mainFrame, warData);
      mainFrame.showModalBox(box);
      // update warPane
      updateView();
    }
  }
  
  /**
   * {@link ActionEvent} for showing an single report.
   */
  protected void actionShowReport(BattleReport report) {
    BattleReportView reportView = new BattleReportView(report, mainFrame);
    reportView.setVisible(true);
  }

  /**
   * {@link ActionEvent} for deleting the selected reports.
   */
  protected void actionDeleteReport() {
    if (warEnabled) {
      // get included model data
      int[] selectedRows = battleReportTable.getSelectedRows();
      // With no selection nothing is deleted and nothing is committed.
      if (selectedRows.length > 0) {
        BattleReportTableModel model = (BattleReportTableModel)battleReportTable.getModel();
        
        // transform row index to model
        int[] rows = new int[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
          rows[i] = battleReportTable.convertRowIndexToModel(selectedRows[i]);
        }
        // sort model index values
        Arrays.sort(rows);

        // get data access objects
        BattleReportDao reportDao = DatabaseFactory.getDao(BattleReportDao.class);
        PartyDao partyDao = DatabaseFactory.getDao(PartyDao.class);

        try {
          // iterate over all selected rows
          for (int i = rows.length - 1; i >= 0; i--) {
            // The report is read before its row is removed, since the index is no longer valid
            // afterwards.
            BattleReport report = model.getRow(rows[i]);
            // delete corresponding battle report from database
            reportDao.delete(report.getId());
            // remove int-memory record
            warData.getWar().getBattlereports().remove(report);
            // remove report from model
            model.removeRow(rows[i]);
            // update parties
            updateParties(report);
          }
          // save data to database
          partyDao.save(warData.getRed());
          partyDao.save(warData.getBlue());
          // commit database
          DatabaseFactory.commit();
        }
        catch (SQLException e) {
          try {
            DatabaseFactory.rollback();
          }
          catch (SQLException e1) {
            e1.printStackTrace();
          }
          mainFrame.showErrorInfo(e);
        }
        
        // Runs after success or failure alike and reloads the table from the war's report list.
        updateView();
      }
    }
  }
  
  protected void showPopupReport(MouseEvent e) {
    JPopupMenu popup = new JPopupMenu();
    popup.add(popupShowReport);
    popup.add(new JSeparator());
    popup.add(popupDeleteReport);
    popup.pack();
    // Stored so the show action resolves the row under the click rather than the selection.
    menuPosition = new Point(e.getX(), e.getY());
    popup.show(battleReportTable, e.getX(), e.getY());
  }
  
  /**
   * Update parties plunder, killed amount.
   * 
   * @param report must not be null.
   */
  private void updateParties(BattleReport report) {
    Party attacker, defender;
    // Any attacker id other than red's is treated as blue.
    if (report.getAttacker() == warData.getRed().getId()) {
      attacker = warData.getRed();
      defender = warData.getBlue();
    }
    else {
      attacker = warData.getBlue();
      defender = warData.getRed();
    }
    // Reverses what the report added: the attacker's kills are the defender's losses and the
    // defender's kills are the attacker's losses.
    attacker.getPlunder().subtract(report.getPlunder());
    attacker.setKilledUnits(attacker.getKilledUnits() - report.getLostDefenderUnits());
    defender.setKilledUnits(defender.getKilledUnits() - report.getLostAttackerUnits());
  }

  /**
   * Sets labels based on current locale.
   */
  private void updateLabel() {
    battleReportsButton.setText(dataManager.getI18nText("Import"));
    // update table columns
    updateTable();
    // update party panes
    redPane.update();
    bluePane.update();
    // update menu
    popupDeleteReport.setText(dataManager.getI18nText("Popup.delete"));
    popupShowReport.setText(dataManager.getI18nText("Popup.show"));
    popupDiagram.setText(dataManager.getI18nText("Popup.diagram"));
    popupExport.setText(dataManager.getI18nText("Popup.export"));
    popupHistory.setText(dataManager.getI18nText("Popup.history"));
  }
  
  /**
   * Update data table.
   */
  private void updateTable() {
    // update table
    ((WarTableModel)warTable.getModel()).update();
    updateColumnNames(warTable);
    // adjust column widths
    adjustColumnWidth(warTable, 4, 120);
  }
  
  /**
   * Set the I18n column names.
   */
  protected static void updateColumnNames(JTable v) {
    // set column titles from database model
    TableColumnModel colModel = v.getColumnModel();
    for (int i = 0; i < colModel.getColumnCount(); i++) {
      // Header values are stored on each TableColumn, so they must be set again after a locale
      // change for new column names to show.
      colModel.getColumn(i).setHeaderValue(v.getColumnName(i));
    }
  }

  /**
   * Adjust specified column to given width.
   * 
   * @param v the table to change
   * @param modelIndex the index of the of the corresponding column to adjust
   * @param width the target width
   */
  protected static void adjustColumnWidth(JTable v, int modelIndex, int width) {
    // change column width
    TableColumnModel colModel = v.getColumnModel();
    // Gives -1 when the model column is not in the view, and then nothing is changed.
    int colIndex = v.convertColumnIndexToView(modelIndex);
    if (colIndex != -1) {
      TableColumn col = colModel.getColumn(colIndex);
      // Equal min, max and preferred widths fix the column so the user cannot resize it.
      col.setMinWidth(width);
      col.setMaxWidth(width);
      col.setPreferredWidth(width);
    }
  }
  
  /**
   * Reloads the war data if it belongs to the active account.
   */
  private boolean updateData() {
    if (warData != null && warData.getWar().getAccount() == dataManager.getActiveAccountId()) {
      // login user and account still valid
      WarDataDao dao = DatabaseFactory.getDao(WarDataDao.class);
      try {
        warData = dao.findByWar(warData);
      }
      catch (SQLException e) {
        mainFrame.showErrorInfo(e);
      }
    }
    else {
      // destroy selection if account is changed
      warData = null;
    }
    return warData != null;
  }
  
  private JPanel createCenterPanel() {
    // Center
    JPanel center = new JPanel(new BorderLayout());

    // create war panel
    center.add(createWarPanel(), BorderLayout.NORTH);

    // red, blue and battle report panels
    JPanel conflict = new JPanel(new GridLayout(3, 1, 0, 1));
    center.add(conflict, BorderLayout.CENTER);

    // create red panel
    redPane = createPartyPanel(warData.getRed());
    conflict.add(redPane);
    // create blue panel
    bluePane = createPartyPanel(warData.getBlue());
    conflict.add(bluePane);
    // create battle report panel
    conflict.add(createBattleReportPanel());

    // set active flag
    setWarEnabled(warData.getWar().getEndDate() == null);

    return center;
  }

  /**
   * Create the {@link JTable} for all battle reports.
   * 
   * @return the panel for all battle reports.
   */
  private JPanel createBattleReportPanel() {
    JPanel top = new JPanel(new BorderLayout());
    top.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

    // decorated header label
    battleReports = new GradientLabel();
    battleReports.setHorizontalAlignment(SwingConstants.CENTER);
    battleReports.setText(dataManager.getI18nText("Details.battleReports"));

    // top panel
    JPanel topHeader = new JPanel(new BorderLayout());
    topHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 11));
    topHeader.add(battleReports, BorderLayout.CENTER);
    // add import button
    battleReportsButton = new JButton(dataManager.getI18nText("Import"));
    Dimension size = battleReportsButton.getPreferredSize();
    // The button takes the label's height so it does not make the header row taller than the
    // label.
    size.height = battleReports.getPreferredSize().height;
    battleReportsButton.setPreferredSize(size);
    topHeader.add(battleReportsButton, BorderLayout.EAST);
    top.add(topHeader, BorderLayout.NORTH);

    // create table model
    BattleReportTableModel model = new BattleReportTableModel(dataManager);
    model.setData(warData.getWar().getBattlereports());
    // set special color rendering
    BattleRecordTableCellRenderer renderer = new BattleRecordTableCellRenderer(warData);

    // create View
    battleReportTable = new TooltipTable(model) {
      private static final long serialVersionUID = 4115223816278561456L;

      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer rendererResult = null;
        // Renderers are chosen by model column, so the choice follows a column the user has moved.
        int modelColumn = convertColumnIndexToModel(column);
        switch (modelColumn) {
        case 2:
        case 3:
        case 6:
        case 7:
        case 8:
        case 9:
          // 2, 3, 6, 7, 8 and 9
          rendererResult = renderer;
          break;
        default:
          rendererResult = super.getCellRenderer(row, column);
        }
        return rendererResult;
      }
    };
    // number renderer
    battleReportTable.setDefaultRenderer(Long.class, new NumberTableCellRenderer());
    // default renderer
    battleReportTable.setDefaultRenderer(String.class, new AlternateLineTableCellRenderer());

    TableRowSorter<TableModel> reportSorter = new TableRowSorter<TableModel>();
    reportSorter.setModel(model);
    // At most two columns form the sort order.
    reportSorter.setMaxSortKeys(2);

    battleReportTable.setRowSorter(reportSorter);

    JScrollPane scrollPane = new JScrollPane(battleReportTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
    top.add(scrollPane, BorderLayout.CENTER);

    // add listener
    battleReportTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent event) {
        // Swing raises the popup trigger on press on some platforms and on release on others, so
        // both are checked.
        if (event.isPopupTrigger()) {
          showPopupReport(event);
        }
      }
      
      @Override
      public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
          showPopupReport(event);
        }
      }

      @Override
      public void mouseClicked(MouseEvent event) {
        // Double clicks and more open the report under the pointer.
        if (event.getClickCount() >= 2) {
          Point p = new Point(event.getX(), event.getY());
          int row = battleReportTable.rowAtPoint(p);
          // a click outside of all rows has no model row
          int modelRow = row >= 0 ? battleReportTable.convertRowIndexToModel(row) : -1;
          if (modelRow >= 0) {
            BattleReport report = ((BattleReportTableModel)battleReportTable.getModel()).getRow(modelRow);
            actionShowReport(report);
          }
        }
      }
    });
    // add key listening
    battleReportTable.addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent event) {
      }
      @Override
      public void keyReleased(KeyEvent e) {
        // Delete removes the selected reports; actionDeleteReport itself checks whether the war is
        // still open.
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
          actionDeleteReport();
        }
      }
      @Override
      public void keyPressed(KeyEvent event) {
      }
    });
    // add action listener
    battleReportsButton.addActionListener(new ActionListener() {
      // import battle reports
      @Override
      public void actionPerformed(ActionEvent e) {
        actionImportBattleReport();
      }
    });
    popupDeleteReport.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionDeleteReport();
      }
    });
    popupShowReport.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // menuPosition is the point where the popup was opened.
        int row = battleReportTable.rowAtPoint(menuPosition);
        int modelRow = battleReportTable.convertRowIndexToModel(row);
        BattleReport report = ((BattleReportTableModel)battleReportTable.getModel()).getRow(modelRow);
        actionShowReport(report);
      }
    });
    popupExport.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionExport();
      }
    });
    return top;
  }

  private PartyPane createPartyPanel(Party party) {
    return new PartyPane(mainFrame, party);
  }

  private JPanel createWarPanel() {
    JPanel top = new JPanel();
    top.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    top.setLayout(new BorderLayout());

    WarTableModel warModel = new WarTableModel(mainFrame, warData.getRed(), warData.getBlue()); 
    // set model data
    warModel.setData(warData.getWar());
    // disable editing once the war has ended
    warModel.addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent e) {
        // This listener only disables; re-enabling happens when the ended column is clicked or in
        // updatePane.
        if (warData.getWar().getEndDate() != null) {
          setWarEnabled(false);
        }
      }
    });

    // create renderers and editors
    DateCellRenderer dateRenderer = new DateCellRenderer();
    AlternateLineTableCellRenderer alternateRenderer = new AlternateLineTableCellRenderer();
    DateSpinnerCellEditor dateEditor = new DateSpinnerCellEditor();
    JComboBox<Party> comboBox = new JComboBox<Party>();
    // The empty entry lets the winner be set to no party.
    comboBox.addItem(null);
    comboBox.addItem(warData.getRed());
    comboBox.addItem(warData.getBlue());
    TableCellEditor comboBoxEditor = new DefaultCellEditor(comboBox);
  
    warTable = new TooltipTable(warModel) {
      private static final long serialVersionUID = 187652694827507032L;

      @Override
      public Dimension getPreferredScrollableViewportSize() {
        // The full preferred size lets the scroll pane show every row, which matters since its
        // vertical scrollbar is never shown.
        return getPreferredSize();
      }

      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer renderer = null;
        int modelColumn = convertColumnIndexToModel(column);
        switch (modelColumn) {
        case 1:
        case 2:
          // date columns
          renderer = dateRenderer;
          break;
        default:
          renderer = alternateRenderer;
        }
        return renderer;
      }

      @Override
      public TableCellEditor getCellEditor(int row, int column) {
        TableCellEditor editor = null;
        int modelColumn = convertColumnIndexToModel(column);
        // Model columns 1 and 2 hold dates and column 3 the winner; other columns keep the default
        // editor.
        switch (modelColumn) {
        // Date field editor
        case 1:
        case 2:
          editor = dateEditor;
          break;
        // winner editor
        case 3:
          editor = comboBoxEditor;
          break;
        default:
          editor = super.getCellEditor(row, column);
        }
        return editor;
      }
    };
    warTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showPopup(e);
        }
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showPopup(e);
        }
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        // reset end date when clicking the ended column
        int columnIndex = warTable.columnAtPoint(e.getPoint());
        // get header column type
        int column = warTable.convertColumnIndexToModel(columnIndex);
        // Only a single left click reopens the war. Other clicks fall through.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
          WarTableModel model = ((WarTableModel)warTable.getModel());
          War war = model.getRow();
          
          switch (column) {
          case 4:
            // reset end date and winner
            war.setEndDate(null);
            war.setWinner(null);
            try {
              DatabaseFactory.getDao(WarDao.class).save(war);
              DatabaseFactory.commit();
            }
            catch (SQLException e1) {
              mainFrame.showErrorInfo(e1);
            }
            
            // The end date is cleared before this fires, so the model listener does not disable
            // editing again.
            model.fireTableDataChanged();
            setWarEnabled(true);
            break;
          }
        }
      }
  
      private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
          JPopupMenu popup = new JPopupMenu();
          popup.add(popupDiagram);
          popup.add(popupHistory);
          popup.add(new JSeparator());
          popup.add(popupExport);
          popup.pack();
          menuPosition = new Point(e.getX(), e.getY());
          popup.show(warTable, e.getX(), e.getY());
        }
      }
    });
    // set property for immediate change value propagation in jtable
    warTable.putClientProperty("terminateEditOnFocusLost", true);
  
    JScrollPane scrollPane = new JScrollPane(warTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
    top.add(scrollPane, BorderLayout.NORTH);

    // add action listener
    popupDiagram.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // start new diagram view
        mainFrame.getSummaryPane().showDiagram(warData);
      }
    });
    popupHistory.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // show history view
        mainFrame.getSummaryPane().showHistory(warData);
      }
    });

    return top;
  }

  /**
   * Rebuilds all three models from the current warData, e.g. after an import, a deletion or a
   * reload.
   */
  private void updateView() {
    // update panels and label
    ((WarTableModel)warTable.getModel()).setData(warData.getWar());
    // update party panes
    redPane.updateView();
    bluePane.updateView();
    // update battle report table
    ((BattleReportTableModel)battleReportTable.getModel()).setData(warData.getWar().getBattlereports());
  }

  /**
   * Updates data and refreshes view. If data is invalid the data is set to null.
   * 
   * @return returns true if data is valid.
   */
  @Override
  public boolean updatePane() {
    // reload data from database
    boolean result = updateData();
    if (result) {
      // update GUI
      updateView();
      // The reloaded war may have ended or been reopened, so the editing state is recomputed.
      setWarEnabled(warData.getWar().getEndDate() == null);
    }
    return result;
  }

  /**
   * Set flag for enabling fields. 
   */
  protected void setWarEnabled(boolean enabled) {
    // en/disable the battle report panel
    this.warEnabled = enabled;
    // set report buttons
    battleReportsButton.setEnabled(enabled);
    popupDeleteReport.setEnabled(enabled);
    // set party panes
    redPane.setWarEnabled(enabled);
    bluePane.setWarEnabled(enabled);
  }

  /**
   * Returns the name of the displayed war.
   */
  @Override
  public String getTitle() {
    return warData.getWar().getName();
  }

}
