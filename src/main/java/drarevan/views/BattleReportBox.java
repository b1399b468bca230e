/*
 * A dialog for importing one battle report into the current war from pasted text. Every insertion
 * into the text area, and every language change, runs the scanner. A valid result is copied into
 * the single table row and used to guess which side attacked. The OK button is enabled only when
 * the fight selection, both alliance tags and the scanned row are all valid. Saving writes the
 * report, the updated parties and their players in one transaction, then closes the dialog
 * whatever the outcome.
 */
package drarevan.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.components.EnumWrapper;
import drarevan.components.WarData;
import drarevan.i18n.Language;
import drarevan.persistence.AlreadyExistsException;
import drarevan.persistence.BattleReport;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.Player;
import drarevan.persistence.dao.BattleReportDao;
import drarevan.persistence.dao.PartyDao;
import drarevan.persistence.dao.PlayerDao;
import drarevan.scan.BattleReportScanner;
import drarevan.table.BattleReportTableModel;
import drarevan.table.TooltipTable;
import drarevan.table.UniqueComboBoxModel;

public class BattleReportBox extends JDialog
{
	/**
	 * Fixed serial version so serialized forms of this dialog stay compatible.
	 */
	private static final long serialVersionUID = -4586875011135823902L;
	
	/**
	 * Empty / invalid party entry.
	 */
	private static final String noSelection = "---";
	
	/**
	 * Text need as recipe to show the data.
	 */
	private JTextArea textArea = new JTextArea();
	
	/**
	 * The data manager to handle interaction with the database.
	 */
	private DataManager dataManager;
	
	/**
	 * Reference to the view instance that created an object of this dialog,
	 * required to update the view.
	 */
	private MainFrame mainFrame = null;
	
	/**
	 * Current war that we edit.
	 */
	private WarData warData;
	
	/**
	 * Shows the data from the text area.
	 */
	private BattleReportTableModel model;
	
	/**
	 * Used to save the report to the database.
	 */
	private JButton button;
	
	/**
	 * Selection on the language when scanning the text area.
	 */
	private JComboBox language;
	
	/**
	 * Selection on the attacker/defender combination.
	 */
	private JComboBox fight;
	
	/**
	 * Representation of the attackers alliance tag, allow to select / or add a
	 * new instance.
	 */
	private JComboBox attackerAlliance;
	
	/**
	 * Representation of the defenders alliance tag, allow to select / or add a
	 * new instance.
	 */
	private JComboBox defenderAlliance;
	
	/**
	 * Builds the dialog for the given war. The owner must supply a data manager, which is used for
	 * texts, scanning and the table.
	 */
	public BattleReportBox(MainFrame owner, WarData warData)
	{
		super(owner);
		mainFrame = owner;
		this.warData = warData;
		dataManager = owner.getDataManager();
		// The table model always holds exactly one report. Later scans copy into this same row
		// object, so actionSave can read row 0 directly.
		model = new BattleReportTableModel(dataManager);
		List<BattleReport> reports = new ArrayList<BattleReport>();
		reports.add(new BattleReport());
		model.setData(reports);
		// Needed so that processWindowEvent receives the window-closing event and can dispose the
		// dialog.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setTitle(dataManager.getI18nText("Import"));
		JPanel panel = (JPanel) getContentPane();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		button = new JButton(dataManager.getI18nText("OK"));
		// Disabled until checkButton finds a complete selection and a valid scanned report.
		button.setEnabled(false);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionSave();
			}
		});
		buttonPanel.add(button);
		// Pressing Enter in the dialog triggers the same save action as the button.
		getRootPane().setDefaultButton(button);
		panel.add(createSelectionPanel(), BorderLayout.NORTH);
		panel.add(createCenterPanel(), BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		// Packing takes place after all three panels are added, so the 780x420 preferred size of
		// the center panel drives the dialog size.
		pack();
		textArea.addMouseListener(new MouseAdapter()
		{
			/**
			 * Handle right click as paste, replacing the text with the
			 * clipboard content.
			 */
			@Override
			public void mouseClicked(MouseEvent event)
			{
				if (SwingUtilities.isRightMouseButton(event))
				{
					// Starts empty, so a clipboard without text, or a failed read, clears the text
					// area instead of keeping the old report.
					String data = "";
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					Transferable content = clipboard.getContents(null);
					boolean hasText = content != null && content.isDataFlavorSupported(DataFlavor.stringFlavor);
					if (hasText)
					{
						try
						{
							data = (String) content.getTransferData(DataFlavor.stringFlavor);
						}
						catch (UnsupportedFlavorException uflex)
						{
							System.out.println(uflex);
							uflex.printStackTrace();
						}
						catch (IOException ioex)
						{
							System.out.println(ioex);
							ioex.printStackTrace();
						}
					}
					// Replacing the text fires document events, so this paste also triggers a scan
					// through the listener below.
					textArea.setText(data);
				}
			}
		});
		textArea.getDocument().addDocumentListener(new DocumentListener()
		{
			// Removals do not rescan, so deleting text leaves the last scanned data in the table.
			public void removeUpdate(DocumentEvent e)
			{
			}
			
			public void insertUpdate(DocumentEvent e)
			{
				scan(textArea.getText());
			}
			
			public void changedUpdate(DocumentEvent e)
			{
				scan(textArea.getText());
			}
		});
	}
	
	/**
	 * Creates the panel holding the text area for the report and the table
	 * showing the scanned data.
	 * 
	 * @return the center panel
	 */
	protected JPanel createCenterPanel()
	{
		// The text area fills the center, and the table sits below it showing the single scanned
		// row.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		textArea.setLineWrap(true);
		// Horizontal scrolling is turned off because line wrapping is on, so long report lines
		// wrap instead.
		JScrollPane scroller = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setBorder(BorderFactory.createEmptyBorder(2, 2, 4, 2));
		panel.add(scroller, BorderLayout.CENTER);
		TooltipTable table = new TooltipTable(model);
		table.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panel.add(table, BorderLayout.SOUTH);
		panel.setPreferredSize(new Dimension(780, 420));
		return panel;
	}
	
	/**
	 * Creates the panel used to place the language and party selection.
	 * 
	 * @return the selection panel
	 */
	protected JPanel createSelectionPanel()
	{
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
		top.add(new JLabel(dataManager.getI18nText("Account.language")));
		language = new JComboBox();
		// Offers one entry per language constant, each wrapped so it is displayed through the data
		// manager.
		for (Language lang : Language.values())
		{
			language.addItem(new EnumWrapper<Language>(dataManager, lang));
		}
		language.setSelectedItem(new EnumWrapper<Language>(dataManager, dataManager.getActiveAccount().getLanguage()));
		language.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				// Combo boxes fire DESELECTED and SELECTED events for one change. Reacting only to
				// SELECTED rescans once per change.
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					scan(textArea.getText());
				}
			}
		});
		top.add(language);
		top.add(new JLabel("  "));
		top.add(new JLabel(dataManager.getI18nText("BattleReportBox.fight")));
		fight = new JComboBox();
		// Index 0 is the empty choice. Index 1 has red attacking blue, and index 2 has blue
		// attacking red. updateSelections relies on these positions.
		fight.addItem(new FightSelector(null, null));
		fight.addItem(new FightSelector(warData.getRed(), warData.getBlue()));
		fight.addItem(new FightSelector(warData.getBlue(), warData.getRed()));
		fight.setSelectedIndex(0);
		top.add(fight);
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
		bottom.add(new JLabel(dataManager.getI18nText("BattleReportBox.alliance.attacker")));
		// Editable, so a tag that no player in the war has yet can be typed in.
		attackerAlliance = new JComboBox(new UniqueComboBoxModel());
		attackerAlliance.setEditable(true);
		addAllianceItems(attackerAlliance);
		bottom.add(attackerAlliance);
		bottom.add(new JLabel("  "));
		bottom.add(new JLabel(dataManager.getI18nText("BattleReportBox.alliance.defender")));
		defenderAlliance = new JComboBox(new UniqueComboBoxModel());
		defenderAlliance.setEditable(true);
		addAllianceItems(defenderAlliance);
		bottom.add(defenderAlliance);
		panel.add(top);
		panel.add(bottom);
		ItemListener selectionListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				// Only SELECTED events re-evaluate the button, avoiding a second check for the
				// deselection.
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					checkButton();
				}
			}
		};
		// Shared by both alliance boxes. When an action fires, for example Enter in the editor,
		// the current text is added as an item and selected, which turns typed text into a
		// selectable entry.
		ActionListener addTagListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JComboBox box = (JComboBox) e.getSource();
				String value = (String) box.getSelectedItem();
				box.addItem(value);
				box.setSelectedItem(value);
			}
		};
		fight.addItemListener(selectionListener);
		attackerAlliance.addItemListener(selectionListener);
		defenderAlliance.addItemListener(selectionListener);
		attackerAlliance.addActionListener(addTagListener);
		defenderAlliance.addActionListener(addTagListener);
		return panel;
	}
	
	/**
	 * Close dialog if close window button is selected.
	 */
	protected void processWindowEvent(WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			actionCancel();
		}
		// Always passed on, so normal window handling still runs after the dialog is disposed.
		super.processWindowEvent(e);
	}
	
	/**
	 * Closes the dialog without saving.
	 */
	protected void actionCancel()
	{
		dispose();
	}
	
	/**
	 * Saves the report and updates the parties and players involved.
	 */
	protected void actionSave()
	{
		// Assumes the button was enabled, so the fight selection holds two parties and row 0 holds
		// a valid report.
		BattleReportDao battleDao = DatabaseFactory.getDao(BattleReportDao.class);
		BattleReport report = model.getRow(0);
		FightSelector selection = (FightSelector) fight.getSelectedItem();
		Party attacker = selection.getAttacker();
		Party defender = selection.getDefender();
		report.setAttacker(attacker.getId());
		report.setDefender(defender.getId());
		List<String> attackerNames = report.getAttackerNames();
		// The report names one defender, so the name is wrapped in a list to match the shape that
		// updatePlayers takes for the attacking side.
		List<String> defenderNames = new ArrayList<String>();
		defenderNames.add(report.getDefenderName());
		// Tags are trimmed to match the trimmed alliance names offered by addAllianceItems.
		String attackerTag = attackerAlliance.getSelectedItem().toString().trim();
		String defenderTag = defenderAlliance.getSelectedItem().toString().trim();
		try
		{
			battleDao.save(report);
			warData.getWar().getBattlereports().add(report);
			attacker.getPlunder().add(report.getPlunder());
			// Each side's kill count grows by the other side's losses. For example, an attacking
			// party with 10 kills and a report with 3 lost defender units ends up with 13.
			attacker.setKilledUnits(report.getLostDefenderUnits() + attacker.getKilledUnits());
			defender.setKilledUnits(report.getLostAttackerUnits() + defender.getKilledUnits());
			PartyDao partyDao = DatabaseFactory.getDao(PartyDao.class);
			partyDao.save(attacker);
			partyDao.save(defender);
			List<Player> players = new ArrayList<Player>();
			players.addAll(attacker.updatePlayers(attackerNames, attackerTag));
			players.addAll(defender.updatePlayers(defenderNames, defenderTag));
			PlayerDao playerDao = DatabaseFactory.getDao(PlayerDao.class);
			Player player;
			// Each player is saved first, and the stored result is then put back into the party
			// whose id matches its party field. Any player not matching the attacking party goes
			// to the defending one.
			for (Player entry : players)
			{
				player = playerDao.save(entry);
				if (player.getParty().equals(attacker.getId()))
				{
					attacker.updatePlayer(player);
				}
				else
				{
					defender.updatePlayer(player);
				}
			}
			// Commits the report, both parties and all players together. No earlier save is final
			// until this point.
			DatabaseFactory.commit();
		}
		catch (AlreadyExistsException aeex)
		{
			try
			{
				// Undoes everything written in this attempt before the message is shown.
				DatabaseFactory.rollback();
			}
			catch (SQLException sqlex)
			{
				sqlex.printStackTrace();
			}
			JOptionPane.showConfirmDialog(this, dataManager.getI18nText("report.exists"),
					dataManager.getI18nText("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		catch (SQLException sqlex)
		{
			try
			{
				DatabaseFactory.rollback();
			}
			catch (SQLException sqlex2)
			{
				sqlex2.printStackTrace();
			}
			mainFrame.showErrorInfo(sqlex);
		}
		// Runs after success and after either error, so the dialog closes in every case.
		dispose();
	}
	
	/**
	 * Recipe to scan the given data.
	 * 
	 * @param data
	 */
	protected void scan(String data)
	{
		// Parses the text with the language currently selected. The result is a new report, and it
		// is applied only if it passes isValidReport.
		BattleReport report = new BattleReportScanner(dataManager).scan(((EnumWrapper<Language>) language
				.getSelectedItem()).getBase(), data);
		final BattleReport row = model.getRow(0);
		if (isValidReport(report))
		{
			// Copies the scanned values into the existing row, then tells the table that row 0
			// changed so it repaints.
			row.update(report);
			model.fireTableRowsUpdated(0, 0);
			// Auto-selection runs before checkButton, so the button state reflects the guessed
			// sides and tags.
			updateSelections(report);
			checkButton();
		}
	}
	
	/**
	 * Adds alliance elements to the dropdown.
	 * 
	 * @param box
	 */
	private void addAllianceItems(JComboBox box)
	{
		// Index 0 is the placeholder that blocks saving. The empty string after it is a real
		// choice meaning no alliance.
		box.addItem(noSelection);
		box.addItem("");
		for (Player player : warData.getRed().getPlayers())
		{
			box.addItem(player.getAlliance().trim());
		}
		for (Player player : warData.getBlue().getPlayers())
		{
			box.addItem(player.getAlliance().trim());
		}
		// Starts on the placeholder, so the user or updateSelections must choose a tag before
		// saving is possible.
		box.setSelectedItem(noSelection);
	}
	
	/**
	 * Checks if the data held in the table is valid, selections were done etc.
	 */
	private void checkButton()
	{
		// The checks run in order, and the first failure leaves the button disabled. An
		// empty-string tag counts as chosen, and only the placeholder fails.
		boolean valid = ((FightSelector) fight.getSelectedItem()).isValid();
		if (valid)
		{
			valid = !noSelection.equals(attackerAlliance.getSelectedItem());
		}
		if (valid)
		{
			valid = !noSelection.equals(defenderAlliance.getSelectedItem());
		}
		if (valid)
		{
			valid = isValidReport(model.getRow(0));
		}
		button.setEnabled(valid);
	}
	
	/**
	 * Are there any valid data in the report?
	 * 
	 * @param report
	 * @return true if the report holds a creation time, attackers and a
	 *         defender
	 */
	private boolean isValidReport(BattleReport report)
	{
		// A creation time above zero, a non-null list of attacking names (which may be empty) and
		// a non-null defender name make a report valid.
		return report.getCreationTime() > 0 && report.getAttackerNames() != null && report.getDefenderName() != null;
	}
	
	/**
	 * Updates the selection until it can be detected reasonable which side was
	 * the attacker.
	 * 
	 * @param report
	 */
	private void updateSelections(BattleReport report)
	{
		final String defender = report.getDefenderName();
		final List<String> attackers = report.getAttackerNames();
		Player player;
		Party party;
		Iterator<String> iterator;
		if (warData.getRed().hasPlayer(defender))
		{
			fight.setSelectedIndex(2);
		}
		else if (warData.getBlue().hasPlayer(defender))
		{
			fight.setSelectedIndex(1);
		}
		else if (warData.getRed().hasPlayer(attackers))
		{
			fight.setSelectedIndex(1);
		}
		else if (warData.getBlue().hasPlayer(attackers))
		{
			fight.setSelectedIndex(2);
		}
		FightSelector selection = (FightSelector) fight.getSelectedItem();
		if (selection.isValid())
		{
			party = selection.getDefender();
			player = party.getPlayer(defender);
			if (player != null)
			{
				// Only a defender already known in the defending party sets the defending tag.
				// Otherwise the current tag is kept.
				defenderAlliance.setSelectedItem(player.getAlliance());
			}
			party = selection.getAttacker();
			iterator = report.getAttackerNames().iterator();
			while (iterator.hasNext())
			{
				// The first attacking name found in the attacking party decides the attacking tag,
				// and later names are ignored.
				player = party.getPlayer(iterator.next());
				if (player != null)
				{
					attackerAlliance.setSelectedItem(player.getAlliance());
					break;
				}
			}
		}
	}
	
	/**
	 * Helper class that wraps the attacker / defender combination for display
	 * and further && more easy processing.
	 */
	private class FightSelector
	{
		/**
		 * Either party may be null, which only happens for the placeholder entry. isValid reports
		 * whether both are set.
		 */
		private Party attacker;
		private Party defender;
		private String label;
		
		public FightSelector(Party attacker, Party defender)
		{
			this.attacker = attacker;
			this.defender = defender;
			if (attacker == null || defender == null)
			{
				label = noSelection;
			}
			else
			{
				// The label is what the combo box shows, because the combo box displays items
				// through toString.
				label = attacker.getName() + " vs. " + defender.getName();
			}
		}
		
		public Party getAttacker()
		{
			return attacker;
		}
		
		public Party getDefender()
		{
			return defender;
		}
		
		public boolean isValid()
		{
			return attacker != null && defender != null;
		}
		
		public String toString()
		{
			return label;
		}
	}
}
