/*
 * Builds the application's main Swing window and moves war records between the database and files.
 * The constructor creates a DataManager, fills the account combo box and places the summary pane;
 * menu and combo-box listeners then send user actions into the import, export, account and help
 * methods. XML import walks Account, War, Party, Player, RecyclingReport and BattleReport elements
 * and saves each one through its DAO, committing once per war. Export writes the same element tree
 * back out, or a flat CSV table. Each database action is wrapped in dbOn and dbOff, and failures
 * roll back the shared DatabaseFactory transaction and show a short error dialog.
 */
package drarevan;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import drarevan.components.Colors;
import drarevan.components.Cost;
import drarevan.components.DateParser;
import drarevan.components.ImportExportPane;
import drarevan.components.Resource;
import drarevan.components.Revision;
import drarevan.components.Side;
import drarevan.components.Version;
import drarevan.components.WarData;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.ApplicationConfiguration;
import drarevan.persistence.BattleReport;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.DbInfoBox;
import drarevan.persistence.Party;
import drarevan.persistence.Player;
import drarevan.persistence.RecyclingReport;
import drarevan.persistence.War;
import drarevan.persistence.dao.AccountDao;
import drarevan.persistence.dao.ApplicationConfigurationDao;
import drarevan.persistence.dao.BattleReportDao;
import drarevan.persistence.dao.PartyDao;
import drarevan.persistence.dao.PlayerDao;
import drarevan.persistence.dao.RecyclingReportDao;
import drarevan.persistence.dao.WarDao;
import drarevan.persistence.dao.WarDataDao;
import drarevan.views.SummaryPane;

/**
 * Main application window.
 */
public class MainFrame extends JFrame implements ComponentListener, ImportExportPane {

	private static final long serialVersionUID = -1878874776754387489L;

	/**
	 * Dialog type for actionHelp that opens the help box; any other value, ABOUT included, opens
	 * the about box.
	 */
	protected static final int HELP = 1;

	protected static final int ABOUT = 2;

	/**
	 * Supplies the active account, the account list, localized texts and the configuration; it is
	 * created first in the constructor because nearly every later step reads from it.
	 */
	private DataManager dataManager;
	
	/**
	 * Item 0 is the placeholder string that updateAccounts adds first and that stands for no
	 * account; the other items are Account objects, and selecting one makes it active through
	 * actionComboBoxChanged.
	 */
	private JComboBox accountBox;
	
	/**
	 * Menus get no text here; updateLabel sets texts and mnemonics on every updatePane.
	 */
	private JMenu jMenuFile = new JMenu();

	/**
	 * Enabled only while at least one account exists, as decided in updatePane.
	 */
	private JMenuItem jMenuFileExport = new JMenuItem();
	
	/**
	 * Enabled only while no account exists; through actionImport it leads to the full database
	 * import in actionImportDb.
	 */
	private JMenuItem jMenuFileImport = new JMenuItem();
	
	private JMenuItem jMenuFileExit = new JMenuItem();
	
	private JMenu jMenuTools = new JMenu();
	
	/**
	 * Enabled only while an account is active; through actionImport it merges wars into that
	 * account.
	 */
	private JMenuItem jMenuToolsImport = new JMenuItem();
	
	private JMenuItem jMenuToolsDbInfo = new JMenuItem();
	
	private JMenu jMenuHelp = new JMenu();

	private JMenuItem jMenuHelpHelp = new JMenuItem();

	private JMenuItem jMenuHelpAbout = new JMenuItem();
	
	private JLabel labelAccount = new JLabel();

	private JButton buttonAccount = new JButton();
	
	/**
	 * Shows the database-on or database-off icon, switched by dbOn and dbOff around each database
	 * action.
	 */
	private JLabel dbState = new JLabel();
	
	/**
	 * Assigned in createCenterPanel; updatePane and actionImport call into it, so neither may run
	 * before the constructor has built it.
	 */
	private SummaryPane pane;

	/**
	 * Creates main window. Fills window with content.
	 * @throws HeadlessException
	 */
	public MainFrame() throws HeadlessException {
		setIconImage(Resources.getIcon("/symbol.png").getImage());
		// Needed so processWindowEvent receives window events, including the close request that
		// runs the exit routine.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// initialize data manager
		dataManager = new DataManager();
		final ApplicationConfiguration applicationConfiguration = dataManager.getApplicationConfiguration();
		Font font = (Font) UIManager.getDefaults().get("Table.font"); //$NON-NLS-1$
		// The table font of the current look and feel becomes the data manager's default font.
		dataManager.setDefaultFont(font);
		
		JPanel contentPane = (JPanel) getContentPane();
		setTitle("SI Drarevan"); //$NON-NLS-1$
		setJMenuBar(createMenu());

		JPanel headPane = new JPanel();
		headPane.setLayout(new BorderLayout());
		headPane.setBorder(BorderFactory.createEtchedBorder());
		
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		JPanel boxPanel = new JPanel();
		boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));
		topPanel.add(boxPanel);
		boxPanel.add(labelAccount);
		boxPanel.add(Box.createHorizontalStrut(8));
		accountBox = new JComboBox();
		// The box is filled before the item listener is added, so the selection events caused by
		// this first fill do not change the active account.
		try {
			updateAccounts();
		} catch (SQLException e) {
			showErrorInfo(e);
		}
		accountBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				actionComboBoxChanged(e);
			}
		});
		boxPanel.add(accountBox);
		boxPanel.add(Box.createHorizontalStrut(8));
		buttonAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAccount();
			}
		});
		boxPanel.add(buttonAccount);
		boxPanel.add(Box.createHorizontalGlue());

		headPane.add(topPanel, BorderLayout.CENTER);
		dbState.setIcon(Resources.getIcon("/db-off.png")); //$NON-NLS-1$
		dbState.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		headPane.add(dbState, BorderLayout.EAST);
		contentPane.add(headPane, BorderLayout.NORTH);
		// createCenterPanel builds the summary pane and runs updatePane, which also gives the
		// menus and the account label their texts; until this call those components are blank.
		contentPane.add(createCenterPanel(), BorderLayout.CENTER);
		// Restores the stored size before the component listener is attached; later resizes write
		// into the same configuration Dimension through componentResized.
		setSize(applicationConfiguration.getMainFrameSize());
		addComponentListener(this);
	}

	/**
	 * Starts the program with the main window. An error opening the database is shown and ends
	 * the program.
	 * @param args not used
	 */
	public static void main(String[] args) {
		// Only an IllegalStateException from construction is caught; it is shown in a dialog with
		// no parent frame and ends the program with exit status 1.
		try {
			new MainFrame().setVisible(true);
		} catch (IllegalStateException e) {
			showErrorInfo(null, "SI Drarevan", e); //$NON-NLS-1$
			System.exit(1);
		}
	}

	/**
	 * Gets the data manager which implements the application logic.
	 * @return Data manager
	 */
	public DataManager getDataManager() {
		return dataManager;
	}

	/**
	 * Creates main menu bar for application.
	 * @return Main menu
	 */
	protected JMenuBar createMenu() {
		JMenuBar mBar = new JMenuBar();

		// Ctrl+Q exits, F1 opens help and Ctrl+F1 opens the about box.
		jMenuFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				InputEvent.CTRL_MASK));
		jMenuHelpHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		jMenuHelpAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,
				InputEvent.CTRL_MASK));

		// File import and Tools import share actionImport; the document and the active account
		// decide there which kind of import runs.
		jMenuFileImport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionImport(e);
			}
		});
		jMenuFile.add(jMenuFileImport);
		jMenuFileExport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionExport(e);
			}
		});
		jMenuFile.add(jMenuFileExport);
		jMenuFileExit.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jMenuFileExit_actionPerformed(e);
			}
		});
		jMenuFile.add(jMenuFileExit);

		jMenuToolsImport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionImport(e);
			}
		});
		jMenuTools.add(jMenuToolsImport);
		jMenuToolsDbInfo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new info box is built on every click.
				DbInfoBox dbInfoBox = new DbInfoBox(MainFrame.this);
				showModalBox(dbInfoBox);
			}
		});
		jMenuTools.add(jMenuToolsDbInfo);
		
		jMenuHelpHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionHelp(HELP);
			}
		});
		jMenuHelp.add(jMenuHelpHelp);
		jMenuHelpAbout.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionHelp(ABOUT);
			}
		});
		jMenuHelp.add(jMenuHelpAbout);

		mBar.add(jMenuFile);
		mBar.add(jMenuTools);
		mBar.add(jMenuHelp);
		return mBar;
	}

	/**
	 * Imports accounts and their war data from an XML file into the database.
	 * @param nodeList List of account elements
	 */
	protected void actionImportDb(NodeList nodeList) {
		// dbOff at the end runs on both the success and the failure path, because the catch block
		// does not rethrow.
		dbOn();
		try {
			System.out.print("start DB import..."); //$NON-NLS-1$
			long time = System.currentTimeMillis();
			AccountDao accountDao = DatabaseFactory.getDao(AccountDao.class);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				Account account = new Account();
				account.setName(element.getAttribute("name")); //$NON-NLS-1$
				// Missing or unknown language and version values fall back to the parser defaults
				// instead of failing the import.
				account.setLanguage(parseLanguageAttribute(element.getAttribute("language"))); //$NON-NLS-1$
				account.setVersion(parseVersionAttribute(element.getAttribute("version"))); //$NON-NLS-1$
				account.setDefault(parseBooleanAttribute(element.getAttribute("default"))); //$NON-NLS-1$
				// The index is the account's position among the Account elements, so the order in
				// the file is kept.
				account.setIndex(i);
				accountDao.save(account);
				NodeList list = element.getElementsByTagName("War"); //$NON-NLS-1$
				if (list != null) {
					for (int j = 0; j < list.getLength(); j++) {
						// checkExisting is false, so every War element creates a new war and is
						// never merged with a stored one.
						importWar(account, (Element) list.item(j), false);
					}
				}
			}
			// importWar commits each war; this commits the accounts that have none.
			DatabaseFactory.commit();
			System.out.println(" finished: " + (System.currentTimeMillis() - time) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
			// After the combo box is refilled with no account active, each default account is
			// selected in turn, so with several defaults the last one wins; the selection event
			// makes it active through actionComboBoxChanged.
			updateAccounts();
			if (dataManager.getActiveAccount() == null) {
				List<Account> accounts = dataManager.getAccounts();
				for (Account account : accounts) {
					if (account.isDefault()) {
						accountBox.setSelectedItem(account);
					}
				}
			}
		} catch (Exception exception) {
			// A failure rolls back only what is not yet committed; wars that importWar committed
			// before the failure stay in the database.
			try {
				DatabaseFactory.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			showErrorInfo(exception);
		}
		dbOff();
	}

	/**
	 * Exports all war data into an XML document.
	 * @param document Document to save data in
	 */
	protected void actionExportDb(Document document) {
		dbOn();
		System.out.print("start DB export..."); //$NON-NLS-1$
		long time = System.currentTimeMillis();
		try {
			// Each account becomes an Account element directly under the document root, with its
			// wars nested inside as War elements.
			List<Account> accounts = dataManager.getAccounts();
			for (Account account : accounts) {
				Element accountElement = document.createElement("Account"); //$NON-NLS-1$
				document.getDocumentElement().appendChild(accountElement);
				accountElement.setAttribute("name", account.getName()); //$NON-NLS-1$
				accountElement.setAttribute("default", Boolean.toString(account.isDefault())); //$NON-NLS-1$
				accountElement.setAttribute("language", account.getLanguage().name()); //$NON-NLS-1$
				accountElement.setAttribute("version", account.getVersion().name()); //$NON-NLS-1$
				Long accountId = account.getId();
				WarDao warDao = DatabaseFactory.getDao(WarDao.class);
				// Only war ids are loaded first; each war's full data is then read one war at a
				// time through findByWar.
				List<Long> ids = warDao.findIdByAccount(accountId);
				WarDataDao warDataDao = DatabaseFactory.getDao(WarDataDao.class);
				for (Long id : ids) {
					exportWarData(document, accountElement, account, warDataDao.findByWar(id.longValue()));
				}
			}
		} catch (Exception e) {
			// Elements appended before a failure stay in the caller's document, and the error is
			// shown instead of being rethrown.
			try {
				DatabaseFactory.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			showErrorInfo(e);
		}
		// The timing line is printed even after a failure.
		System.out.println(" finished: " + (System.currentTimeMillis() - time) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
		dbOff();
	}

	/**
	 * Exports the data of the given wars into a CSV file.
	 * @param file CSV file
	 * @param wars List of war data objects
	 */
	public void exportWar(File file, List<WarData> wars) {
		dbOn();
		System.out.print("start DB export..."); //$NON-NLS-1$
		long time = System.currentTimeMillis();
		PrintWriter writer = null;
		try {
			// Writes UTF-8 text and replaces any existing file of that name.
			writer = new PrintWriter(file, "utf-8"); //$NON-NLS-1$
			// The header has 20 columns, matching the 20 fields that exportWarData writes for each
			// row.
			exportWarDataHeader(writer);
			WarDataDao warDataDao = DatabaseFactory.getDao(WarDataDao.class);
			for (WarData warData : wars) {
				// Each passed entry is looked up again through findByWar, and the result of that
				// lookup is what gets written.
				exportWarData(writer, warDataDao.findByWar(warData));
			}
			// On success the writer is closed here. On failure it is closed in the catch block
			// before the rollback.
			writer.close();
		} catch (Exception e) {
			if (writer != null) {
				writer.close();
			}
			try {
				DatabaseFactory.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			showErrorInfo(e);
		}
		System.out.println(" finished: " + (System.currentTimeMillis() - time) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
		dbOff();
	}

	/**
	 * Exports header lines into a CSV file.
	 * @param writer Print writer
	 */
	private void exportWarDataHeader(PrintWriter writer) {
		// Column order: war name; then for red and then blue the side name, killed units, four
		// plunder resources and the metal and kryptonite debris prefixed with TF; then start date,
		// end date and winner. Labels come from getI18nText, so the header is in the current
		// language.
		writer.print(dataManager.getI18nText("War.name")); //$NON-NLS-1$
		writer.print(',');
		writer.print(dataManager.getI18nText("War.red")); //$NON-NLS-1$
		writer.print(',');
		writer.print(dataManager.getI18nText("War.units")); //$NON-NLS-1$
		writer.print(',');
		writer.print(dataManager.getI18nText(Resource.iron.name()));
		writer.print(',');
		writer.print(dataManager.getI18nText(Resource.metal.name()));
		writer.print(',');
		writer.print(dataManager.getI18nText(Resource.kryptonite.name()));
		writer.print(',');
		writer.print(dataManager.getI18nText(Resource.spice.name()));
		writer.print(',');
		writer.print("TF "); //$NON-NLS-1$
		writer.print(dataManager.getI18nText(Resource.metal.name()));
		writer.print(',');
		writer.print("TF "); //$NON-NLS-1$
		writer.print(dataManager.getI18nText(Resource.kryptonite.name()));
		writer.print(',');
		writer.print(dataManager.getI18nText("War.blue")); //$NON-NLS-1$
		writer.print(',');
		writer.print(dataManager.getI18nText("War.units")); //$NON-NLS-1$
		writer.print(',');
		writer.print(dataManager.getI18nText(Resource.iron.name()));
		writer.print(',');
		writer.print(dataManager.getI18nText(Resource.metal.name()));
		writer.print(',');
		writer.print(dataManager.getI18nText(Resource.kryptonite.name()));
		writer.print(',');
		writer.print(dataManager.getI18nText(Resource.spice.name()));
		writer.print(',');
		writer.print("TF "); //$NON-NLS-1$
		writer.print(dataManager.getI18nText(Resource.metal.name()));
		writer.print(',');
		writer.print("TF "); //$NON-NLS-1$
		writer.print(dataManager.getI18nText(Resource.kryptonite.name()));
		writer.print(',');
		writer.print(dataManager.getI18nText("War.startDate")); //$NON-NLS-1$
		writer.print(',');
		writer.print(dataManager.getI18nText("War.endDate")); //$NON-NLS-1$
		writer.print(',');
		writer.println(dataManager.getI18nText("War.winner")); //$NON-NLS-1$
	}

	/**
	 * Exports data of one war into a CSV file.
	 * @param writer Print writer
	 * @param warData War data
	 */
	private void exportWarData(PrintWriter writer, WarData warData) {
		// Fields are written in the same column order as exportWarDataHeader.
		War war = warData.getWar();
		Party red = warData.getRed();
		Party blue = warData.getBlue();
		writer.print(war.getName());
		writer.print(',');
		writer.print(red.getName());
		writer.print(',');
		writer.print(red.getKilledUnits());
		writer.print(',');
		Cost plunder = red.getPlunder();
		writer.print(plunder.getIron());
		writer.print(',');
		writer.print(plunder.getMetal());
		writer.print(',');
		writer.print(plunder.getKryptonite());
		writer.print(',');
		writer.print(plunder.getSpice());
		writer.print(',');
		// Only the metal and kryptonite debris are written, matching the two TF columns of the
		// header.
		Cost debris = red.getDebris();
		writer.print(debris.getMetal());
		writer.print(',');
		writer.print(debris.getKryptonite());
		writer.print(',');
		writer.print(blue.getName());
		writer.print(',');
		writer.print(blue.getKilledUnits());
		writer.print(',');
		plunder = blue.getPlunder();
		writer.print(plunder.getIron());
		writer.print(',');
		writer.print(plunder.getMetal());
		writer.print(',');
		writer.print(plunder.getKryptonite());
		writer.print(',');
		writer.print(plunder.getSpice());
		writer.print(',');
		debris = blue.getDebris();
		writer.print(debris.getMetal());
		writer.print(',');
		writer.print(debris.getKryptonite());
		writer.print(',');
		// The start date is always written; a null end date or winner leaves an empty field, but
		// its comma is still printed, so every row keeps 20 columns.
		writer.print(DateParser.format(war.getStartDate()));
		writer.print(',');
		if (war.getEndDate() != null) {
			writer.print(DateParser.format(war.getEndDate().longValue()));
		}
		writer.print(',');
		if (war.getWinner() != null) {
			// The winner is stored as a Side and is written as the name of that side's party.
			writer.print(warData.getSide(war.getWinner()).getName());
		}
		writer.println();
	}
	
	/**
	 * Exports the given wars of the active account into an XML document.
	 * @param document Document to save data in
	 * @param wars List of war data objects
	 */
	public void exportWar(Document document, List<WarData> wars) {
		dbOn();
		System.out.print("start DB export..."); //$NON-NLS-1$
		long time = System.currentTimeMillis();
		try {
			// The Account element describes the active account, and only the passed wars are
			// nested inside it.
			Account account = dataManager.getActiveAccount();
			Element accountElement = document.createElement("Account"); //$NON-NLS-1$
			document.getDocumentElement().appendChild(accountElement);
			accountElement.setAttribute("name", account.getName()); //$NON-NLS-1$
			accountElement.setAttribute("default", Boolean.toString(account.isDefault())); //$NON-NLS-1$
			accountElement.setAttribute("language", account.getLanguage().name()); //$NON-NLS-1$
			accountElement.setAttribute("version", account.getVersion().name()); //$NON-NLS-1$
			WarDataDao warDataDao = DatabaseFactory.getDao(WarDataDao.class);
			for (WarData warData : wars) {
				// Each passed entry is looked up again through findByWar before it is written.
				exportWarData(document, accountElement, account, warDataDao.findByWar(warData));
			}
		} catch (Exception e) {
			try {
				DatabaseFactory.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			showErrorInfo(e);
		}
		System.out.println(" finished: " + (System.currentTimeMillis() - time) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
		dbOff();
	}

	/**
	 * Exports data of one war into an XML document.
	 * @param document Document to save data in
	 * @param accountElement XML account element
	 * @param account Account
	 * @param warData War data
	 */
	private void exportWarData(Document document, Element accountElement, Account account, WarData warData) {
		// Produces the structure that importWar reads back: a War element with name, start and
		// optional end and winner attributes, two Party children, and one BattleReport child per
		// report.
		Element element = document.createElement("War"); //$NON-NLS-1$
		accountElement.appendChild(element);
		War war = warData.getWar();
		element.setAttribute("name", war.getName()); //$NON-NLS-1$
		// Start and end are written as raw long values, not as the formatted dates used in the CSV
		// export.
		element.setAttribute("start", Long.toString(war.getStartDate())); //$NON-NLS-1$
		if (war.getEndDate() != null) {
			element.setAttribute("end", war.getEndDate().toString()); //$NON-NLS-1$
		}
		if (war.getWinner() != null) {
			element.setAttribute("winner", war.getWinner().name()); //$NON-NLS-1$
		}
		appendParty(document, element, warData.getRed());
		appendParty(document, element, warData.getBlue());
		if (war.getBattlereports() != null) {
			for (BattleReport report : war.getBattlereports()) {
				Element reportElement = document.createElement("BattleReport"); //$NON-NLS-1$
				reportElement.setAttribute("time", Long.toString(report.getCreationTime())); //$NON-NLS-1$
				reportElement.setAttribute("language", report.getLanguage().name()); //$NON-NLS-1$
				reportElement.setAttribute("position", Integer.toString(report.getPosition())); //$NON-NLS-1$
				// Both sides are derived only from the report's defender id. Example: red id 7,
				// blue id 9 and defender 9 give attacker Red and defender Blue, while defender 7
				// gives attacker Blue and defender Red.
				reportElement.setAttribute("attacker", report.getDefender() == warData.getBlue().getId().longValue() ? Side.Red.name() : Side.Blue.name()); //$NON-NLS-1$
				reportElement.setAttribute("defender", report.getDefender() == warData.getRed().getId().longValue() ? Side.Red.name() : Side.Blue.name()); //$NON-NLS-1$
				reportElement.setAttribute("attackerName", report.getAttackerName()); //$NON-NLS-1$
				reportElement.setAttribute("defenderName", report.getDefenderName()); //$NON-NLS-1$
				reportElement.setAttribute("attackerUnits", Long.toString(report.getLostAttackerUnits())); //$NON-NLS-1$
				reportElement.setAttribute("defenderUnits", Long.toString(report.getLostDefenderUnits())); //$NON-NLS-1$
				// setTextContent replaces all children of the element, so it must run before the
				// Plunder child is appended.
				reportElement.setTextContent(report.getData());
				Element plunderElement = document.createElement("Plunder"); //$NON-NLS-1$
				reportElement.appendChild(plunderElement);
				plunderElement.setAttribute(Resource.iron.name(), Long.toString(report.getPlunder().getIron()));
				plunderElement.setAttribute(Resource.metal.name(), Long.toString(report.getPlunder().getMetal()));
				plunderElement.setAttribute(Resource.kryptonite.name(), Long.toString(report.getPlunder().getKryptonite()));
				plunderElement.setAttribute(Resource.spice.name(), Long.toString(report.getPlunder().getSpice()));
				element.appendChild(reportElement);
			}
		}
	}

	/**
	 * Exports data of a party into an XML document.
	 * @param document Document to save data in
	 * @param warElement XML war element
	 * @param party Party
	 */
	private void appendParty(Document document, Element warElement, Party party) {
		Element partyElement = document.createElement("Party"); //$NON-NLS-1$
		warElement.appendChild(partyElement);
		partyElement.setAttribute("name", party.getName()); //$NON-NLS-1$
		partyElement.setAttribute("side", party.getSide().name()); //$NON-NLS-1$
		// Colors are stored as the hex of getRGB, alpha byte included; for example opaque red
		// gives ffff0000, and parseColorAttribute reads that back with its alpha.
		partyElement.setAttribute("lowerColor", Integer.toHexString(party.getLowerColor().getRGB())); //$NON-NLS-1$
		partyElement.setAttribute("upperColor", Integer.toHexString(party.getUpperColor().getRGB())); //$NON-NLS-1$
		// Player and recycling lists may be null, which simply yields no child elements.
		if (party.getPlayers() != null) {
			for (Player player : party.getPlayers()) {
				Element playerElement = document.createElement("Player"); //$NON-NLS-1$
				partyElement.appendChild(playerElement);
				playerElement.setAttribute("name", player.getName()); //$NON-NLS-1$
				playerElement.setAttribute("alliance", player.getAlliance()); //$NON-NLS-1$
			}
		}
		if (party.getRecyclingreports() != null) {
			for (RecyclingReport report : party.getRecyclingreports()) {
				Element recyclingElement = document.createElement("RecyclingReport"); //$NON-NLS-1$
				partyElement.appendChild(recyclingElement);
				recyclingElement.setAttribute("time", Long.toString(report.getCreationTime())); //$NON-NLS-1$
				recyclingElement.setAttribute("position", Integer.toString(report.getPosition())); //$NON-NLS-1$
				// As with battle reports, the text is set before the Debris child is appended,
				// because setTextContent would remove that child.
				recyclingElement.setTextContent(report.getData());
				Element debrisElement = document.createElement("Debris"); //$NON-NLS-1$
				recyclingElement.appendChild(debrisElement);
				debrisElement.setAttribute(Resource.iron.name(), Long.toString(report.getDebris().getIron()));
				debrisElement.setAttribute(Resource.metal.name(), Long.toString(report.getDebris().getMetal()));
				debrisElement.setAttribute(Resource.kryptonite.name(), Long.toString(report.getDebris().getKryptonite()));
				debrisElement.setAttribute(Resource.spice.name(), Long.toString(report.getDebris().getSpice()));
			}
		}
	}

	/**
	 * Imports a war from an XML element.
	 * @param account Account for the war
	 * @param warElement War element
	 * @param checkExisting Whether to merge into an existing war of the same name
	 * @return Imported war data (null, if the element has no parties or an invalid side)
	 */
	private WarData importWar(Account account, Element warElement, boolean checkExisting) throws SQLException {
		// Starts as null so that a new war is built when checkExisting is off or no war of that
		// name is found.
		WarData warData = null;
		WarDao warDao = DatabaseFactory.getDao(WarDao.class);
		PartyDao partyDao = DatabaseFactory.getDao(PartyDao.class);
		PlayerDao playerDao = DatabaseFactory.getDao(PlayerDao.class);
		RecyclingReportDao recyclingReportDao = DatabaseFactory.getDao(RecyclingReportDao.class);
		BattleReportDao battleReportDao = DatabaseFactory.getDao(BattleReportDao.class);
		String name = warElement.getAttribute("name"); //$NON-NLS-1$
		if (checkExisting) {
			WarDataDao warDataDao = DatabaseFactory.getDao(WarDataDao.class);
			// Looks up a war of the same name in this account; when one is found, its stored data
			// is loaded and the element's reports are merged into it.
			Long id = warDataDao.findWarId(account.getId(), name);
			if (id != null) {
				warData = warDataDao.findByWar(id.longValue());
			}
		}
		if (warData == null) {
			// A new war gets empty red and blue parties and cleared report lists, so the contains
			// checks below start from nothing.
			warData = new WarData();
			warData.setWar(new War());
			warData.getWar().setAccount(account.getId());
			warData.getWar().setName(name);
			warData.setRed(new Party());
			warData.setBlue(new Party());

			warData.getWar().clearBattlereports();
			warData.getRed().clearRecyclingreports();
			warData.getBlue().clearRecyclingreports();
		}
		// Start, end and winner overwrite the stored values even for a merged war; a missing start
		// becomes 0, and a missing end or winner becomes null.
		warData.getWar().setStartDate(parseLongAttribute(warElement.getAttribute("start"))); //$NON-NLS-1$
		warData.getWar().setEndDate(parseLLongAttribute(warElement.getAttribute("end"))); //$NON-NLS-1$
		warData.getWar().setWinner(parseSideAttribute(warElement.getAttribute("winner"))); //$NON-NLS-1$
		// The war is saved first because the parties need its id; the object returned by save
		// replaces the unsaved one.
		warData.setWar(warDao.save(warData.getWar()));
		warData.getRed().setWar(warData.getWar().getId());
		warData.getBlue().setWar(warData.getWar().getId());
		NodeList partyList = warElement.getElementsByTagName("Party"); //$NON-NLS-1$
		// Without any Party element, the method returns null and reads no reports.
		if (partyList != null && partyList.getLength() != 0) {
			for (int j = 0; j < partyList.getLength(); j++) {
				Element partyElement = (Element) partyList.item(j);
				// A Party element whose side is missing or unknown ends this war's import with
				// null; parties and reports after it are not read.
				Side side = parseSideAttribute(partyElement.getAttribute("side")); //$NON-NLS-1$
				if (side == null) {
					return null;
				}
				// The side picks which of the two parties gets filled, so two elements with the
				// same side both write into one party.
				Party party = warData.getSide(side);
				party.setName(partyElement.getAttribute("name")); //$NON-NLS-1$
				// Missing or empty colors fall back to the side's default lower and upper colors.
				Color color = parseColorAttribute(partyElement.getAttribute("lowerColor")); //$NON-NLS-1$
				if (color == null) {
					color = side == Side.Red ? Colors.LOWERRED : Colors.LOWERBLUE;
				}
				party.setLowerColor(color);
				color = parseColorAttribute(partyElement.getAttribute("upperColor")); //$NON-NLS-1$
				if (color == null) {
					color = side == Side.Red ? Colors.UPPERRED : Colors.UPPERBLUE;
				}
				party.setUpperColor(color);
				// Only a party without an id is saved here, and the saved copy replaces it in
				// warData so that later reports get its id; both parties are saved again at the
				// end.
				if (party.getId() == null) {
					party = partyDao.save(party);
					warData.setSide(party);
				}
				NodeList list = partyElement.getElementsByTagName("Player");  //$NON-NLS-1$
				if (list != null) {
					for (int k = 0; k < list.getLength(); k++) {
						Element playerElement = (Element) list.item(k);
						// A non-null result from updatePlayer with name and alliance is saved, and
						// the saved player is handed back to the party through the other
						// updatePlayer overload.
						Player player = party.updatePlayer(playerElement.getAttribute("name"), playerElement.getAttribute("alliance")); //$NON-NLS-1$ //$NON-NLS-2$
						if (player != null) {
							player = playerDao.save(player);
							party.updatePlayer(player);
						}
					}
				}
				list = partyElement.getElementsByTagName("RecyclingReport");  //$NON-NLS-1$
				if (list != null) {
					for (int k = 0; k < list.getLength(); k++) {
						Element recyclingElement = (Element) list.item(k);
						RecyclingReport report = new RecyclingReport();
						report.setAccount(account.getId());
						report.setCreationTime(parseLongAttribute(recyclingElement.getAttribute("time"))); //$NON-NLS-1$
						report.setPosition(parseIntegerAttribute(recyclingElement.getAttribute("position"))); //$NON-NLS-1$
						// The check runs on a report that holds only account, time and position;
						// the other fields are filled and the report is saved only when it is not
						// already in the party's list.
						if (!party.getRecyclingreports().contains(report)) {
							report.setParty(party.getId());
							report.setData(recyclingElement.getTextContent());
							// The first Debris child supplies the four amounts, and missing
							// amounts become 0.
							Element debrisElement = (Element) recyclingElement.getElementsByTagName("Debris").item(0); //$NON-NLS-1$
							long iron = parseLongAttribute(debrisElement.getAttribute(Resource.iron.name()));
							long metal = parseLongAttribute(debrisElement.getAttribute(Resource.metal.name()));
							long kryptonite = parseLongAttribute(debrisElement.getAttribute(Resource.kryptonite.name()));
							long spice = parseLongAttribute(debrisElement.getAttribute(Resource.spice.name()));
							report.setDebris(new Cost(iron, metal, kryptonite, spice));
							report = recyclingReportDao.save(report);
							party.getRecyclingreports().add(report);
						}
					}
				}
			}
			// BattleReport elements are taken from anywhere inside the War element, after both
			// parties exist, so their ids can be assigned.
			NodeList list = warElement.getElementsByTagName("BattleReport");  //$NON-NLS-1$
			if (list != null) {
				for (int k = 0; k < list.getLength(); k++) {
					Element battleElement = (Element) list.item(k);
					BattleReport report = new BattleReport();
					report.setAccount(account.getId());
					report.setCreationTime(parseLongAttribute(battleElement.getAttribute("time"))); //$NON-NLS-1$
					report.setLanguage(parseLanguageAttribute(battleElement.getAttribute("language"))); //$NON-NLS-1$
					report.setPosition(parseIntegerAttribute(battleElement.getAttribute("position"))); //$NON-NLS-1$
					if (!warData.getWar().getBattlereports().contains(report)) {
						// The attacker and defender side names are mapped to this war's party ids.
						report.setAttacker(warData.getSide(parseSideAttribute(battleElement.getAttribute("attacker"))).getId()); //$NON-NLS-1$
						report.setDefender(warData.getSide(parseSideAttribute(battleElement.getAttribute("defender"))).getId()); //$NON-NLS-1$
						report.setAttackerName(battleElement.getAttribute("attackerName")); //$NON-NLS-1$
						report.setDefenderName(battleElement.getAttribute("defenderName")); //$NON-NLS-1$
						report.setLostAttackerUnits(parseLongAttribute(battleElement.getAttribute("attackerUnits"))); //$NON-NLS-1$
						report.setLostDefenderUnits(parseLongAttribute(battleElement.getAttribute("defenderUnits"))); //$NON-NLS-1$
						report.setData(battleElement.getTextContent());
						Element plunderElement = (Element) battleElement.getElementsByTagName("Plunder").item(0); //$NON-NLS-1$
						long iron = parseLongAttribute(plunderElement.getAttribute(Resource.iron.name()));
						long metal = parseLongAttribute(plunderElement.getAttribute(Resource.metal.name()));
						long kryptonite = parseLongAttribute(plunderElement.getAttribute(Resource.kryptonite.name()));
						long spice = parseLongAttribute(plunderElement.getAttribute(Resource.spice.name()));
						report.setPlunder(new Cost(iron, metal, kryptonite, spice));
						report = battleReportDao.save(report);
						warData.getWar().getBattlereports().add(report);
					}
				}
			}
			// Recomputes the party totals from the reports, saves both parties and commits this
			// single war.
			warData.updateResources();
			partyDao.save(warData.getRed());
			partyDao.save(warData.getBlue());
			DatabaseFactory.commit();
		} else {
			warData = null;
		}
		return warData;
	}
	
	/**
	 * Imports war data from an XML file into current account.
	 * @param e Action event
	 */
	protected void actionImport(ActionEvent e) {
		// A null document ends the action without any change.
		Document document = dataManager.readData(this);
		if (document != null) {
			NodeList nodeList = document.getElementsByTagName("Account");  //$NON-NLS-1$
			if (nodeList != null) {
				int option = JOptionPane.OK_OPTION;
				Revision appVersion = AboutBox.getVersion();
				Revision docVersion = dataManager.getDocumentVersion(document);
				// A warning appears only when the document's major version is lower than the
				// application's; for example, major 1 against 2 gives -1. Choosing Yes returns
				// YES_OPTION, which equals OK_OPTION, so the import continues.
				if (docVersion.getMajor() - appVersion.getMajor() < 0) {
					option = JOptionPane.showConfirmDialog(
						MainFrame.this,
						dataManager.getI18nText("Version.nomatch", docVersion.toString()), //$NON-NLS-1$
						dataManager.getI18nText("Warning"), //$NON-NLS-1$
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				if (option == JOptionPane.OK_OPTION) {
					// One Account element plus an active account merges into that account. With no
					// active account, the whole document is imported as new accounts. With an
					// active account and several Account elements, nothing happens.
					if (nodeList.getLength() == 1 && dataManager.getActiveAccount() != null) {
						Account account = dataManager.getActiveAccount();
						Element element = (Element) nodeList.item(0);
						Version version = MainFrame.parseVersionAttribute(element.getAttribute("version")); //$NON-NLS-1$
						// A different game version counts as an error: the dialog offers a single
						// option and the else branch is skipped, so the import stops whatever is
						// chosen.
						if (dataManager.getVersion() != version) {
							option = JOptionPane.showConfirmDialog(MainFrame.this,
																	dataManager.getI18nText("Account.version.nomatch", //$NON-NLS-1$
																							dataManager.getI18nText(version.name()),
																							dataManager.getI18nText(dataManager.getVersion().name())),
																	dataManager.getI18nText("Error"), //$NON-NLS-1$
																	JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
						}
						else {
							Language language = MainFrame.parseLanguageAttribute(element.getAttribute("language")); //$NON-NLS-1$
							// A different language or account name only warns; answering No stops
							// the import.
							if (language != account.getLanguage()) {
								option = JOptionPane.showConfirmDialog(MainFrame.this,
																		dataManager.getI18nText("Account.language.nomatch"), //$NON-NLS-1$
																		dataManager.getI18nText("Warning"), //$NON-NLS-1$
																		JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							}
							if (option == JOptionPane.OK_OPTION) {
								String accountName = element.getAttribute("name"); //$NON-NLS-1$
								if (!account.getName().equals(accountName)) {
									option = JOptionPane.showConfirmDialog(MainFrame.this,
																			dataManager.getI18nText("Account.name.nomatch", accountName), //$NON-NLS-1$
																			dataManager.getI18nText("Warning"), //$NON-NLS-1$
																			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
								}
								if (option == JOptionPane.OK_OPTION) {
									dbOn();
									System.out.print("start DB import..."); //$NON-NLS-1$
									long time = System.currentTimeMillis();
									List<WarData> warDataList = new ArrayList<WarData>();
									try {
										NodeList list = element.getElementsByTagName("War"); //$NON-NLS-1$
										if (list != null) {
											for (int j = 0; j < list.getLength(); j++) {
												// checkExisting is true, so a war whose name already
												// exists in this account is merged instead of
												// duplicated; a null result skips that war.
												WarData warData = importWar(account, (Element) list.item(j), true);
												if (warData != null) {
													warDataList.add(warData);
												}
											}
										}
										// Only the wars imported in this run are passed to the
										// summary pane.
										pane.updateData(warDataList);
										System.out.println(" finished: " + (System.currentTimeMillis() - time) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
									} catch (Exception exception) {
										try {
											DatabaseFactory.rollback();
										} catch (SQLException e1) {
											e1.printStackTrace();
										}
										showErrorInfo(exception);
									}
									dbOff();
									// updatePane runs even after a failed import, so the menus and
									// pane follow the current database state.
									updatePane();
								}
							}
						}
					} else if (dataManager.getActiveAccount() == null) {
						actionImportDb(nodeList);
					}
				}
			}
		}
	}

	/**
	 * Action listener for export menu item. Saves the data through the data manager.
	 * @param e Action event
	 */
	protected void actionExport(ActionEvent e) {
		dataManager.saveData(this);
	}
	
	/**
	 * Opens account dialog action listener.
	 */
	protected void actionAccount() {
		// showModalBox blocks until the account dialog closes, so the refresh below sees the
		// edited accounts.
		showModalBox(new AccountBox(this));
		try {
			updateAccounts();
			// As after a database import, with no account active the last default account in the
			// list gets selected and thereby activated.
			if (dataManager.getActiveAccount() == null) {
				List<Account> accounts = dataManager.getAccounts();
				for (Account account : accounts) {
					if (account.isDefault()) {
						accountBox.setSelectedItem(account);
					}
				}
			}
		} catch (SQLException e1) {
			try {
				DatabaseFactory.rollback();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
			showErrorInfo(e1);
		}
	}

	/**
	 * Opens information or help dialog.
	 * @param type Type of dialog to open, used {@link #HELP}, {@link #ABOUT}
	 */
	protected void actionHelp(int type) {
		JDialog dialog = null;
		switch (type) {
		case HELP:
			dialog = new HelpBox(this);
			break;
		// Any type other than HELP, not only ABOUT, opens the about box.
		default:
			dialog = new AboutBox(this);
		}
		showModalBox(dialog);
	}

	/**
	 * Shows modal box with given component. Centers box to {@link MainFrame}, if possible.
	 * @param box Box to show
	 */
	public void showModalBox(JDialog box) {
		// Centers the box on the frame from its preferred size; for example, a frame 800 wide at
		// x=100 and a box 300 wide give x = (800-300)/2+100 = 350. setLocationRelativeTo then
		// positions it relative to the frame.
		Dimension bSize = box.getPreferredSize();
		Dimension aSize = getSize();
		Point aoff = getLocation();
		box.setLocation(
			(aSize.width - bSize.width) / 2 + aoff.x,
			(aSize.height - bSize.height) / 2 + aoff.y);
		box.setModal(true);
		box.setLocationRelativeTo(this);
		// For a modal dialog, setVisible blocks until the dialog is closed, and callers such as
		// actionAccount rely on that.
		box.setVisible(true);
	}

	/**
	 * Shows short error description and prints full error to standard error.
	 * @param e Error
	 */
	public void showErrorInfo(Exception e) {
		// Uses the localized warning text as title; main calls the static variant directly because
		// no usable frame exists there.
		showErrorInfo(this, dataManager.getI18nText("Warning"), e); //$NON-NLS-1$
	}
	
	/**
	 * Shows short error description and prints full error to standard error.
	 * @param parent Parent component for error dialog box
	 * @param title Title of error dialog box
	 * @param e Error
	 */
	public static void showErrorInfo(Component parent, String title, Exception e) {
		// The full stack trace goes to standard error, while the dialog gets only the shortened
		// text from getErrorInfo.
		e.printStackTrace();
		JOptionPane.showMessageDialog(parent, getErrorInfo(e), title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns a short error info of a exception.
	 * @param e Exception
	 * @return Error info
	 */
	private static String getErrorInfo(Exception e) {
		StringBuilder sb = new StringBuilder();
		// Splits the exception text into lines and drops any line containing the fixed phrase; the
		// remaining lines are kept with line breaks.
		String[] text = e.toString().split("\n"); //$NON-NLS-1$
		for (String line:text) {
			if (line.indexOf("please help us filling a bug report") == -1) { //$NON-NLS-1$
				sb.append(line);
				sb.append('\n');
			}
		}
		StackTraceElement[] stack = e.getStackTrace();
		// At most the six innermost stack frames are appended; a 40-frame trace shows frames 0 to
		// 5.
		for (int i = 0; i < stack.length && i < 6; i++) {
			sb.append("    at "); //$NON-NLS-1$
			sb.append(stack[i]);
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Updates account combo box.
	 */
	public void updateAccounts() throws SQLException {
		// The active account is captured first, because once the listener is registered, refilling
		// selects the placeholder and actionComboBoxChanged would clear the account; it is
		// selected again afterwards.
		Account currentAccount = dataManager.getActiveAccount();
		accountBox.removeAllItems();
		accountBox.addItem(" ----------- "); //$NON-NLS-1$
		for (Account account : new ArrayList<Account>(dataManager.getAccounts())) {
			accountBox.addItem(account);
		}
		if (currentAccount != null) {
			// setSelectedItem finds the item by equals, so the selection is restored only if an
			// account in the refilled list equals the captured one.
			accountBox.setSelectedItem(currentAccount);
		}
	}
	
	/**
	 * Creates center summary panel.
	 * @return Summary panel
	 */
	protected JPanel createCenterPanel() {
		// The pane is assigned before updatePane runs, because updatePane calls pane.update first.
		pane = new SummaryPane(this);
		updatePane();
		return pane;
	}
	
	/**
	 * Updates summary pane.
	 */
	public void updatePane() {
		pane.update();
		try {
			// With no accounts, the pane is hidden, File import is enabled and File export is
			// disabled; once an account exists, the reverse holds. The Tools menu and its import
			// item follow only whether an account is active.
			boolean noAccounts = dataManager.getAccounts().isEmpty();
			pane.setVisible(!noAccounts);
			jMenuFileImport.setEnabled(noAccounts);
			jMenuFileExport.setEnabled(!noAccounts);
			boolean activeAccount = dataManager.getActiveAccount() != null;
			jMenuTools.setEnabled(activeAccount);
			jMenuToolsImport.setEnabled(activeAccount);
			// Menu and label texts are reset on every update, so a change of language takes effect
			// here.
			updateLabel();
		} catch (SQLException e) {
			try {
				DatabaseFactory.rollback();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
			showErrorInfo(e);
		}
	}
	
	/**
	 * Updates language of items.
	 */
	private void updateLabel() {
		// Each mnemonic is the first character of its localized mnemonic text; an empty text would
		// make charAt(0) throw.
		jMenuFile.setText(dataManager.getI18nText("MainFrame.menu.file")); //$NON-NLS-1$
		jMenuFile.setMnemonic(dataManager.getI18nText("MainFrame.menu.file.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuFileExport.setText(dataManager.getI18nText("MainFrame.menu.file.exportDb")); //$NON-NLS-1$
		jMenuFileExport.setMnemonic(dataManager.getI18nText("MainFrame.menu.file.exportDb.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuFileImport.setText(dataManager.getI18nText("MainFrame.menu.file.importDb")); //$NON-NLS-1$
		jMenuFileImport.setMnemonic(dataManager.getI18nText("MainFrame.menu.file.importDb.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuFileExit.setText(dataManager.getI18nText("MainFrame.menu.file.exit")); //$NON-NLS-1$
		jMenuFileExit.setMnemonic(dataManager.getI18nText("MainFrame.menu.file.exit.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuTools.setText(dataManager.getI18nText("MainFrame.menu.tools")); //$NON-NLS-1$
		jMenuTools.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuToolsImport.setText(dataManager.getI18nText("MainFrame.menu.tools.import")); //$NON-NLS-1$
		jMenuToolsImport.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.import.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuToolsDbInfo.setText(dataManager.getI18nText("MainFrame.menu.tools.dbInfo")); //$NON-NLS-1$
		jMenuToolsDbInfo.setMnemonic(dataManager.getI18nText("MainFrame.menu.tools.dbInfo.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuHelp.setText(dataManager.getI18nText("MainFrame.menu.help")); //$NON-NLS-1$
		jMenuHelp.setMnemonic(dataManager.getI18nText("MainFrame.menu.help.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuHelpHelp.setText(dataManager.getI18nText("MainFrame.menu.help.help")); //$NON-NLS-1$
		jMenuHelpHelp.setMnemonic(dataManager.getI18nText("MainFrame.menu.help.help.mnemonic").charAt(0)); //$NON-NLS-1$
		jMenuHelpAbout.setText(dataManager.getI18nText("MainFrame.menu.help.info")); //$NON-NLS-1$
		jMenuHelpAbout.setMnemonic(dataManager.getI18nText("MainFrame.menu.help.info.mnemonic").charAt(0)); //$NON-NLS-1$
		labelAccount.setText(dataManager.getI18nText("MainFrame.account")); //$NON-NLS-1$
		buttonAccount.setText(dataManager.getI18nText("MainFrame.accounts")); //$NON-NLS-1$
	}

	/**
	 * Action listener for account combo box. Updates current account.
	 * @param e Item event
	 */
	protected void actionComboBoxChanged(ItemEvent e) {
		// Only SELECTED events are handled, so a change of selection, which also fires DESELECTED
		// for the old item, is processed once.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			dbOn();
			try {
				// The placeholder is a string, not an Account, so choosing it clears the active
				// account.
				if (e.getItem() instanceof Account) {
					Account account = (Account)e.getItem();
					dataManager.setActiveAccount(account);
				} else {
					dataManager.setActiveAccount(null);
				}
			} catch (Exception exception) {
				// Errors are shown, and the busy state is reset and the pane updated in any case.
				showErrorInfo(exception);
			}
			dbOff();
			updatePane();
		}
	}

	/**
	 * Gets the center summary panel including all battle and recycling reports.
	 * @return Summary panel
	 */
	public SummaryPane getSummaryPane() {
		return pane;
	}
	
	/**
	 * Action listener for exit menu item. Saves application configuration and exits the application.
	 * @param e Action event
	 */
	public void jMenuFileExit_actionPerformed(ActionEvent e) {
		// Called with a null event from processWindowEvent, so the event is not used.
		try {
			ApplicationConfiguration configuration = dataManager.getApplicationConfiguration();
			ApplicationConfigurationDao configurationDao = DatabaseFactory.getDao(ApplicationConfigurationDao.class);
			// The saved configuration includes the frame size that componentResized keeps current.
			configuration = configurationDao.save(configuration);
			DatabaseFactory.commit();
		} catch (SQLException sqlException) {
			try {
				DatabaseFactory.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			showErrorInfo(sqlException);
		} finally {
			// The data manager is closed whether or not saving succeeded, and the program then
			// exits with status 0 either way.
			dataManager.close();
		}
		System.exit(0);
	}

	/**
	 * Overwritten method from {@link JFrame} to respond to window closing event. Calls {@link #jMenuFileExit_actionPerformed(ActionEvent)}.
	 *@see #jMenuFileExit_actionPerformed(ActionEvent)
	 */
	protected void processWindowEvent(WindowEvent e) {
		// super runs first for the frame's normal handling; on WINDOW_CLOSING the program then
		// saves and exits.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			jMenuFileExit_actionPerformed(null);
		}
	}

	/**
	 * Not used.
	 * @param e Component event
	 */
	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Not used.
	 * @param e Component event
	 */
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Not used.
	 * @param e Component event
	 */
	public void componentShown(ComponentEvent e) {
	}
	
	/**
	 * Handler which is called when user resizes the main frame. Stores the new size in the dimension object. The new size
	 * will be stored in the database when the application is closed.
	 * @param e Component event
	 * @see #jMenuFileExit_actionPerformed(ActionEvent)
	 */
	public void componentResized(ComponentEvent e) {
		// Updates the stored Dimension in place; nothing reaches the database until
		// jMenuFileExit_actionPerformed saves the configuration.
		Dimension size = dataManager.getApplicationConfiguration().getMainFrameSize();
		size.width = getSize().width;
		size.height = getSize().height;
	}

	/**
	 * Sets current state as database on.
	 */
	public void dbOn() {
		// paintImmediately draws the icon at once, because callers start their database work right
		// away on the same thread, before a queued repaint could run; a wait cursor is set as
		// well.
		dbState.setIcon(Resources.getIcon("/db-on.png")); //$NON-NLS-1$
		Dimension size = dbState.getSize();
		dbState.paintImmediately(0, 0, size.width, size.height);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Sets current state as database off.
	 */
	public void dbOff() {
		dbState.setIcon(Resources.getIcon("/db-off.png")); //$NON-NLS-1$
		// A queued repaint is enough here because the database work has finished.
		dbState.repaint();
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * The current directory is held by the data manager; this frame only passes it through.
	 */
	public File getCurrentDir() {
		return dataManager.getCurrentDir();
	}

	/**
	 * A null parser gives null; otherwise the data manager adds the application root and
	 * actionExportDb appends every account under it.
	 */
	public Document getData(Parser parser) {
		Document document = null;
		if (parser != null) {
			document = parser.getDocument();
			dataManager.createAppRoot(document);
			actionExportDb(document);
		}
		return document;
	}

	public String getExtension() {
		return dataManager.getExtension();
	}

	/**
	 * Offers exactly one extension, the data manager's.
	 */
	public String[] getExtensions() {
		return new String[] { getExtension() };
	}

	/**
	 * The name is the current date in DataManager's file format, followed by a space and DB.
	 */
	public String getFileName() {
		StringBuilder sb = new StringBuilder();
		sb.append(DataManager.getFileFormat().format(new Date())).append(' ');
		sb.append("DB"); //$NON-NLS-1$
		return sb.toString();
	}

	public MainFrame getMainFrame() {
		return this;
	}

	public void setCurrentDir(File currentDir) {
		dataManager.setCurrentDir(currentDir);
	}

	/**
	 * Null or blank text gives false; otherwise Boolean.parseBoolean returns true only for true in
	 * any letter case.
	 */
	public static boolean parseBooleanAttribute(String string) {
		boolean value = false;
		if (string != null && string.trim().length() > 0) {
			value = Boolean.parseBoolean(string);
		}
		return value;
	}
	
	/**
	 * Null, blank or unparsable text gives 0; only the emptiness test trims, and the number is
	 * parsed untrimmed, so " 5" also gives 0.
	 */
	public static int parseIntegerAttribute(String string) {
		int value = 0;
		if (string != null && string.trim().length() > 0) {
			try {
				value = Integer.parseInt(string);
			} catch (NumberFormatException ee) {
				// ignore
			}
		}
		return value;
	}

	/**
	 * Delegates to Cost.fromString.
	 */
	public static Cost parseCostAttribute(String string) {
		return Cost.fromString(string);
	}
	
	/**
	 * Parses radix-16 text as a long because an opaque ARGB value overflows an int parse, then the
	 * cast keeps the low 32 bits: ff102030 gives 4279246896, cast to -15720400, an opaque color.
	 * Null or empty gives null, while blank or unparsable text gives 0, a fully transparent black.
	 */
	public static Color parseColorAttribute(String string) {
		Color value = null;
		if (string != null && !string.isEmpty()) {
			long argb = parseLongAttribute(string, 16);
			value = new Color((int)argb, true);
		}
		return value;
	}

	/**
	 * Null, blank or unparsable text gives -1, unlike the long parsers below, which give 0.
	 */
	public static long parseIdAttribute(String string) {
		long value = -1;
		if (string != null && string.trim().length() > 0) {
			try {
				value = Long.parseLong(string);
			} catch (NumberFormatException ee) {
				// ignore
			}
		}
		return value;
	}

	/**
	 * Decimal form of the radix variant below.
	 */
	public static long parseLongAttribute(String string) {
		return parseLongAttribute(string, 10);
	}

	/**
	 * Null, blank or unparsable text gives 0; the text is parsed untrimmed.
	 */
	public static long parseLongAttribute(String string, int radix) {
		long value = 0;
		if (string != null && string.trim().length() > 0) {
			try {
				value = Long.parseLong(string, radix);
			} catch (NumberFormatException ee) {
				// ignore
			}
		}
		return value;
	}

	/**
	 * Like parseLongAttribute, but gives null instead of 0 for null, blank or unparsable text,
	 * which lets importWar leave a missing end date as null.
	 */
	public static Long parseLLongAttribute(String string) {
		Long value = null;
		if (string != null && string.trim().length() > 0) {
			try {
				value = Long.valueOf(string);
			} catch (NumberFormatException ee) {
				// ignore
			}
		}
		return value;
	}

	/**
	 * Missing or unknown names give Language.english; a name must match an enum constant exactly.
	 */
	public static Language parseLanguageAttribute(String string) {
		Language value = Language.english;
		if (string != null && string.trim().length() > 0) {
			try {
				value = Language.valueOf(string);
			} catch (IllegalArgumentException ee) {
				// ignore
			}
		}
		return value;
	}

	/**
	 * Missing or unknown names give Version.v13; a name must match an enum constant exactly.
	 */
	public static Version parseVersionAttribute(String string) {
		Version value = Version.v13;
		if (string != null && string.trim().length() > 0) {
			try {
				value = Version.valueOf(string);
			} catch (IllegalArgumentException ee) {
				// ignore
			}
		}
		return value;
	}

	/**
	 * Unlike the other parsers, empty text is not tested up front: valueOf throws for an empty or
	 * unknown name and the result stays null, as it does for null input.
	 */
	public static Side parseSideAttribute(String string) {
		Side value = null;
		if (string != null) {
			try {
				value = Side.valueOf(string);
			} catch (IllegalArgumentException ee) {
				// ignore
			}
		}
		return value;
	}
}
