/*
 * Shows the details of one party: a summary table at the top, its players and their alliances side
 * by side on the left, and its recycling reports with an Import button in the centre. Every table
 * model is filled from the same party object, and the delete and import actions change that
 * object, the database and the table models together. Import and delete do nothing until
 * setWarEnabled(true), which also enables the matching button and menu items. Menu, label and
 * column texts are set only by update, which relocalizes everything and then reloads all four
 * models from party through updateView.
 */
package drarevan.views;

import java.awt.BorderLayout;
import java.awt.Color;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableRowSorter;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.components.GradientLabel;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.Player;
import drarevan.persistence.RecyclingReport;
import drarevan.persistence.dao.BattleReportDao;
import drarevan.persistence.dao.PartyDao;
import drarevan.persistence.dao.PlayerDao;
import drarevan.persistence.dao.RecyclingReportDao;
import drarevan.table.AllianceTableModel;
import drarevan.table.AlternateLineTableCellRenderer;
import drarevan.table.BattleRecordTableCellRenderer;
import drarevan.table.NumberTableCellRenderer;
import drarevan.table.PartyTableModel;
import drarevan.table.PlayerTableModel;
import drarevan.table.RecyclingRecordTableCellRenderer;
import drarevan.table.RecyclingReportTableModel;
import drarevan.table.TooltipTable;

public class PartyPane extends JPanel {

	private static final long serialVersionUID = 6047300687776015382L;
	/**
	 * Smallest viewport width, in pixels, that the player and alliance tables ask for, so that a
	 * narrow table still fills its half of the grid.
	 */
	private static final int listWidth = 200;

	private MainFrame mainFrame;
	private DataManager dataManager;

	/**
	 * The party that is shown. The delete and import actions change it in place, and updateView
	 * copies it into the table models again.
	 */
	private Party party;

	// Sub window elements
	private TooltipTable partyTable;

	private TooltipTable playerTable;
	private TooltipTable allianceTable;
	private TooltipTable recyclingTable;
	private JLabel recyclingReports;
	private JButton recyclingReportsButton;

	// Table row popup menu
	private Point menuPosition = null;
	/**
	 * The menu items are created once and reused by every popup. Their texts are set only by
	 * updateLabel, which the constructor does not call.
	 */
	private JMenuItem popupDeletePlayer = new JMenuItem();
	private JMenuItem popupShowReport= new JMenuItem();
	private JMenuItem popupDeleteReport= new JMenuItem();
	/**
	 * Starts as false, so import and both delete actions do nothing until setWarEnabled(true) is
	 * called.
	 */
	private boolean warEnabled;

	public PartyPane(MainFrame mainFrame, Party party) {
		this.mainFrame = mainFrame;
		this.dataManager = mainFrame.getDataManager();
		this.party = party;

		initPartyPane();
	}

	private void initPartyPane() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Create the party window
		PartyTableModel partyTableModel = new PartyTableModel(mainFrame);
		partyTableModel.setData(party);
		// With the viewport sized to the table's full preferred size, the scroll pane in the NORTH
		// slot shows every row and never needs a vertical scrollbar.
		partyTable = new TooltipTable(partyTableModel) {
			private static final long serialVersionUID = 187652694827507032L;

			// Prevent the table from having a fixed size.
			public Dimension getPreferredScrollableViewportSize() {
				return getPreferredSize();
			}
		};
		
		// The summary rows are shaded with a lighter shade of the party's upper colour instead of
		// the default alternate line colour.
		Color lighterColor = BattleRecordTableCellRenderer.getLighterColor(party.getUpperColor());
		partyTable.setDefaultRenderer(String.class, new AlternateLineTableCellRenderer(lighterColor));
		partyTable.setDefaultRenderer(Long.class, new NumberTableCellRenderer(lighterColor));

		// Scroller with actual window
		JScrollPane scrollerPartyTable = new JScrollPane(partyTable,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollerPartyTable.setBorder(BorderFactory.createEmptyBorder(1, 1, 10, 1));
		add(scrollerPartyTable, BorderLayout.NORTH);

		JPanel center = new JPanel(new BorderLayout());
		add(center, BorderLayout.CENTER);

		JPanel southWest = new JPanel(new BorderLayout());
		southWest.add(new GradientLabel("  "), BorderLayout.NORTH);
		JPanel southWestPanel = new JPanel(new GridLayout(1, 2));
		southWest.add(southWestPanel, BorderLayout.CENTER);
		center.add(southWest, BorderLayout.WEST);

		// Create player window
		PlayerTableModel playerTableModel = new PlayerTableModel(mainFrame, "Details.player");
		// The player and alliance tables are both built from the same party player list; the
		// alliance model derives its rows from those players.
		playerTableModel.setData(party.getPlayers());
		playerTable = new TooltipTable(playerTableModel) {
			private static final long serialVersionUID = 187652694827507032L;

			// Prevent the table from having a fixed size.
			public Dimension getPreferredScrollableViewportSize() {
				Dimension preferredSize = getPreferredSize();
				// For example, a table whose preferred width is 150 is widened to 200, while a
				// width of 260 is kept.
				if(preferredSize.width < listWidth) preferredSize.width = listWidth;
				return preferredSize;
			}
		};
		AlternateLineTableCellRenderer lineRenderer 
		             = new AlternateLineTableCellRenderer();
		playerTable.setDefaultRenderer(Object.class, lineRenderer);
		TableRowSorter<PlayerTableModel> rs 
		             = new TableRowSorter<PlayerTableModel>();
		rs.setModel(playerTableModel);
		// Only one sort key is kept, so clicking another column's header replaces the earlier sort
		// instead of adding to it.
		rs.setMaxSortKeys(1);
		playerTable.setRowSorter(rs);
		JScrollPane scrollerPlayerTable = new JScrollPane(playerTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollerPlayerTable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		southWestPanel.add(scrollerPlayerTable);

		// Create alliance window
		AllianceTableModel allianceTableModel = new AllianceTableModel(mainFrame, "Details.alliance");
		allianceTableModel.setData(party.getPlayers());
		allianceTable = new TooltipTable(allianceTableModel) {
			private static final long serialVersionUID = 187652694827507032L;

			// Prevent the table from having a fixed size.
			public Dimension getPreferredScrollableViewportSize() {
				Dimension preferredSize = getPreferredSize();
				if(preferredSize.width < listWidth) preferredSize.width = listWidth;
				return preferredSize;
			}
		};
		lineRenderer = new AlternateLineTableCellRenderer();
		allianceTable.setDefaultRenderer(Object.class, lineRenderer);
		TableRowSorter<AllianceTableModel> ars = new TableRowSorter<AllianceTableModel>();
		ars.setModel(allianceTableModel);
		ars.setMaxSortKeys(1);
		allianceTable.setRowSorter(ars);
		JScrollPane scrollerAllianceTable = new JScrollPane(allianceTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollerAllianceTable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 4));
		southWestPanel.add(scrollerAllianceTable);

		// Swing reports the popup trigger on mouse press on some platforms and on release on
		// others, so both events are checked.
		playerTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()) {
					showPopupPlayer(e);
				}
			}	

			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger()) {
					showPopupPlayer(e);
				}
			}
		});

		// Releasing the Delete key deletes every selected player, exactly like the popup menu
		// item.
		playerTable.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent evt) {
			}
			public void keyReleased(KeyEvent evt)
			{
				if(evt.getKeyCode()== KeyEvent.VK_DELETE) {
					actionDeletePlayer();
				}
			}
			public void keyTyped(KeyEvent evt) {
			}
		});

		// Recycling reports
		center.add(createRecyclingReportPanel(),BorderLayout.CENTER);

		// Popup menu
		popupDeletePlayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDeletePlayer();
			}
		});

	}

	private JPanel createRecyclingReportPanel() {
		JPanel south = new JPanel(new BorderLayout());
		JPanel topLabelPanel = new JPanel(new BorderLayout());
		topLabelPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,11));
		south.add(topLabelPanel,BorderLayout.NORTH);

		recyclingReports = new GradientLabel(dataManager.getI18nText("Details.recyclingReports"));
		recyclingReports.setHorizontalAlignment(JLabel.CENTER);
		topLabelPanel.add(recyclingReports,BorderLayout.CENTER);

		recyclingReportsButton = new JButton(dataManager.getI18nText("Import"));
		Dimension dim = recyclingReportsButton.getPreferredSize();
		// The button takes the label's height so that it does not make the header row taller than
		// the gradient label.
		dim.height = recyclingReports.getPreferredSize().height;
		recyclingReportsButton.setPreferredSize(dim);
		recyclingReportsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionImportRecyclingReport();
			}
		});
		topLabelPanel.add(recyclingReportsButton,BorderLayout.EAST);

		// Create report pane
		RecyclingReportTableModel reportTableModel = new RecyclingReportTableModel(dataManager);
		// The report list is taken from the party directly; after a change, updateView or
		// actionImportRecyclingReport must set it again.
		reportTableModel.setData(party.getRecyclingreports());
		recyclingTable = new TooltipTable(reportTableModel) {
			private static final long serialVersionUID = 187652694827507032L;

			// Prevent the table from having a fixed size.
			public Dimension getPreferredScrollableViewportSize() {
				return getPreferredSize();
			}
		};

		recyclingTable.setDefaultRenderer(String.class, new AlternateLineTableCellRenderer());
		recyclingTable.setDefaultRenderer(Long.class, new RecyclingRecordTableCellRenderer());

		TableRowSorter<RecyclingReportTableModel> reportSorter = 
			new TableRowSorter<RecyclingReportTableModel>();
		reportSorter.setModel(reportTableModel);
		// Up to two sort keys are kept, so the previous sort column breaks ties in the current
		// one.
		reportSorter.setMaxSortKeys(2);
		recyclingTable.setRowSorter(reportSorter);

		JScrollPane scrollerReportTable = new JScrollPane(recyclingTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollerReportTable.setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 1));
		south.add(scrollerReportTable,BorderLayout.CENTER);
		recyclingTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()) {
					showPopupReport(e);
				}
			}	

			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger()) {
					showPopupReport(e);
				}
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				// On a double click the point is stored in menuPosition and the report under the
				// pointer opens in its own view, which needs no war rights.
				if(e.getClickCount() >= 2) {//double klick
					menuPosition = new Point(e.getX(),e.getY());
					int row = recyclingTable.rowAtPoint(menuPosition);
					int modelRow = recyclingTable.convertRowIndexToModel(row);
					// A click below the last row is skipped only when converting its view row
					// gives a negative index.
					if(modelRow >= 0) {
						RecyclingReport report = ((RecyclingReportTableModel) recyclingTable.getModel()).getRow(modelRow);
						actionShowReport(report);
					}
				}
			}
		});

		recyclingTable.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent evt) {
			}
			public void keyReleased(KeyEvent evt)
			{
				if(evt.getKeyCode()== KeyEvent.VK_DELETE) {
					actionDeleteReport();
				}
			}
			public void keyTyped(KeyEvent evt) {
			}
		});

		// Popup menu
		popupDeleteReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDeleteReport();
			}
		});

		popupShowReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// menuPosition was set when showPopupReport opened this menu, so the report used
				// is the one under the right-click, not the selected row.
				int row = recyclingTable.rowAtPoint(menuPosition);
				int modelRow = recyclingTable.convertRowIndexToModel(row);
				RecyclingReport report = ((RecyclingReportTableModel) recyclingTable.getModel()).getRow(modelRow);
				actionShowReport(report);
			}
		});

		return south;
	}



	protected void actionImportRecyclingReport() {
		// The import box gets the party itself. After showModalBox, row 0 of the summary table is
		// repainted and the report table is loaded again from the party.
		if(warEnabled) {
			RecyclingReportBox rrb = new RecyclingReportBox(mainFrame,party);
			mainFrame.showModalBox(rrb);
			PartyTableModel ptm = ((PartyTableModel) partyTable.getModel());
			// Only row 0 is marked as updated because the summary table shows this single party.
			ptm.fireTableRowsUpdated(0,0);
			((RecyclingReportTableModel) recyclingTable.getModel()).setData(party.getRecyclingreports());
		}
	}

	protected void actionShowReport(RecyclingReport report) {
		RecyclingReportView rrv = new RecyclingReportView(report,mainFrame);
		rrv.setVisible(true);
	}

	protected void actionDeletePlayer() {
		if(warEnabled) {
			// Selected rows are view indexes after sorting, so each one is turned into a model
			// index before rows are read or removed.
			int rows[] = playerTable.getSelectedRows();
			if(rows.length > 0 ) {
				PlayerTableModel m = ((PlayerTableModel) playerTable.getModel());

				int modelRows[] = new int[rows.length];

				for(int i=0; i<rows.length; i++) {
					modelRows[i] = playerTable.convertRowIndexToModel(rows[i]);
				}
				// Sort rows list
				Arrays.sort(modelRows);

				PlayerDao pDao = DatabaseFactory.getDao(PlayerDao.class);
				BattleReportDao brDao = DatabaseFactory.getDao(BattleReportDao.class);
				try {
					// Delete from bottom of the array to the top
					for (int i = modelRows.length-1; i >= 0; i--) {
						Player player = m.getRow(modelRows[i]);
						// A player whose name is still used in a battle report is kept and an
						// information dialog is shown; the loop then goes on with the remaining
						// rows.
						if(!brDao.isReferencedName(player.getName())) {
							pDao.delete(player.getId());
							party.removePlayer(player);
							m.removeRow(modelRows[i]);
							AllianceTableModel a = (AllianceTableModel)allianceTable.getModel();
							a.removeRow(player);
						}
						else {
							JOptionPane.showConfirmDialog(this, dataManager.getI18nText("Player.is.still.there",player.getName()), 
									dataManager.getI18nText("Cannot.delete"), JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
						}
					}
					// A single commit covers every deletion made in the loop; when some players
					// were skipped, only the deleted ones are committed.
					DatabaseFactory.commit();
				}
				catch(SQLException sex) {
					// After a SQL error the transaction is rolled back. A failing rollback is only
					// printed, so the original error is still the one shown.
					try {
						DatabaseFactory.rollback();
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
					mainFrame.showErrorInfo(sex);
				}
			}
		}
	}

	protected void actionDeleteReport() {
		if(warEnabled) {
			int rows[] = recyclingTable.getSelectedRows();
			if(rows.length > 0 ) {
				RecyclingReportTableModel m = ((RecyclingReportTableModel) recyclingTable.getModel());

				int modelRows[] = new int[rows.length];

				for(int i=0; i<rows.length; i++) {
					modelRows[i] = recyclingTable.convertRowIndexToModel(rows[i]);
				}
				// Sort rows list
				Arrays.sort(modelRows);

				RecyclingReportDao rrDao = DatabaseFactory.getDao(RecyclingReportDao.class);
				PartyDao pDao = DatabaseFactory.getDao(PartyDao.class);
				try {
					// Delete from bottom of the array to the top
					for (int i = modelRows.length-1; i >= 0; i--) {
						RecyclingReport report = m.getRow(modelRows[i]);
						rrDao.delete(report.getId());
						// Each deleted report's debris is subtracted from the party's total, which
						// keeps that total equal to the sum over its remaining reports.
						party.getDebris().subtract(report.getDebris());
						party.getRecyclingreports().remove(report);
						m.removeRow(modelRows[i]);
					}
					// The party is saved once after the loop so that its lowered debris total is
					// stored in the same transaction as the deletions.
					pDao.save(party);
					DatabaseFactory.commit();
					PartyTableModel ptm = ((PartyTableModel) partyTable.getModel());
					// Repaints the summary row so that it shows the new debris total.
					ptm.fireTableRowsUpdated(0,0);
				}
				catch(SQLException sex) {
					try {
						DatabaseFactory.rollback();
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
					mainFrame.showErrorInfo(sex);
				}
			}
		}
	}


	protected void showPopupPlayer(MouseEvent e) {
		JPopupMenu pm = new JPopupMenu();
		pm.add(popupDeletePlayer);
		pm.pack();
		// The click point is remembered so that a later menu action can work out which row was
		// clicked.
		menuPosition = new Point(e.getX(),e.getY());
		pm.show(playerTable,e.getX(),e.getY());
	}

	protected void showPopupReport(MouseEvent e) {
		JPopupMenu pm = new JPopupMenu();
		pm.add(popupShowReport);
		pm.add(new JSeparator());
		pm.add(popupDeleteReport);
		pm.pack();
		menuPosition = new Point(e.getX(),e.getY());
		pm.show(recyclingTable,e.getX(),e.getY());
	}

	/**
	 * Relocalizes every text and then reloads all tables from the party; call it once after
	 * construction and again after the language changes.
	 */
	public void update() {
		updateLabel();
	}

	private void updateLabel() {
		popupDeletePlayer.setText(dataManager.getI18nText("Popup.delete"));
		popupDeleteReport.setText(dataManager.getI18nText("Popup.delete"));
		popupShowReport.setText(dataManager.getI18nText("Popup.show"));
		recyclingReports.setText(dataManager.getI18nText("Details.recyclingReports"));
		recyclingReportsButton.setText(dataManager.getI18nText("Import"));
		// updateTable ends with updateView, so relabeling also reloads all four table models.
		updateTable();
	}

	/**
	 * Updates the table header names to the current language setting.
	 */
	private void updateTable() {
		// Only the party table has its column widths adjusted after the header names are renamed.
		DetailsPane.updateColumnNames(partyTable);
		DetailsPane.adjustColumnWidth(partyTable, 6, 10);

		DetailsPane.updateColumnNames(playerTable);
		DetailsPane.updateColumnNames(allianceTable);
		DetailsPane.updateColumnNames(recyclingTable);
		updateView();
	}

	protected void setWarEnabled(boolean enabled) {
		this.warEnabled = enabled;
		// The menu items are disabled along with the flag so that users cannot pick an action the
		// flag would ignore; the Show report item stays enabled.
		recyclingReportsButton.setEnabled(enabled);
		popupDeleteReport.setEnabled(enabled);
		popupDeletePlayer.setEnabled(enabled);
	}

	protected void updateView() {
		// Each model gets its data again from the party, so changes made to the party outside this
		// pane appear here as well.
		PartyTableModel partyTableModel = (PartyTableModel)partyTable.getModel();
		partyTableModel.setData(party);
		
		PlayerTableModel playerTableModel = (PlayerTableModel)playerTable.getModel();
		playerTableModel.setData(party.getPlayers());
		
		AllianceTableModel allianceTableModel = (AllianceTableModel)allianceTable.getModel();
		allianceTableModel.setData(party.getPlayers());
		
		RecyclingReportTableModel rrtm = (RecyclingReportTableModel)recyclingTable.getModel();
		rrtm.setData(party.getRecyclingreports());
	}

}
