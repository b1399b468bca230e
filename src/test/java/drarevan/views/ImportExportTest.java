/*
 * Drives the main window's database and war import and export jobs against a temporary database,
 * then checks the accounts, wars, reports and players they leave behind. A daemon thread started
 * once answers every modal dialog from the shared answers queue and records each dialog's proposed
 * file name or message type in the shown list. Each test queues its answers with answer before
 * clicking, in the order the dialogs will appear; a dialog that finds the queue empty is
 * cancelled. Every test starts from a new frame with all accounts deleted, and the frame is closed
 * and disposed afterwards.
 */
package drarevan.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarevan.DataManager;
import drarevan.Gui;
import drarevan.MainFrame;
import drarevan.TestDatabase;
import drarevan.components.Cost;
import drarevan.components.DateParser;
import drarevan.components.SiToolFileFilter;
import drarevan.components.Version;
import drarevan.components.WarData;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.BattleReport;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.RecyclingReport;
import drarevan.persistence.War;
import drarevan.persistence.dao.AccountDao;
import drarevan.persistence.dao.BattleReportDao;
import drarevan.persistence.dao.PlayerDao;
import drarevan.persistence.dao.RecyclingReportDao;
import drarevan.persistence.dao.WarDataDao;

/**
 * The import and export jobs as the window runs them: menus, summary and details panes, with the
 * file choosers and questions answered from another thread.
 */
class ImportExportTest {

	/**
	 * Shared by all tests: the database is created here once, and the export files written here
	 * are read back by the import steps.
	 */
	@TempDir
	static Path dir;

	private MainFrame frame;

	private DataManager dataManager;

	private SummaryPane summary;

	/**
	 * The file chooser proposes a name that begins with today's date in the data manager's file
	 * format and a space, e.g. today + "Alpha, Beta" when both wars are exported.
	 */
	private final String today = DataManager.getFileFormat().format(new Date()) + " ";

	/** Answers for the next dialogs. */
	private static final Queue<Object> answers = new ConcurrentLinkedQueue<Object>();

	/** Proposed file names and message types of the dialogs shown. */
	private static final List<Object> shown = new Vector<Object>();

	/**
	 * The dialog thread is a daemon, so its endless loop does not keep the JVM alive after the
	 * tests end.
	 */
	@BeforeAll
	static void database() throws Exception {
		TestDatabase.create(dir);
		Thread thread = new Thread(ImportExportTest::answerDialogs);
		thread.setDaemon(true);
		thread.start();
	}

	@BeforeEach
	void start() throws SQLException {
		frame = new MainFrame();
		dataManager = frame.getDataManager();
		summary = frame.getSummaryPane();
		// Clearing both lists keeps answers or records left over from an earlier test from being
		// applied to this one.
		shown.clear();
		answers.clear();
		// Removes every account so each test begins with none; account() relies on this when it
		// passes isEmpty() for the first account.
		for (Account account : dataManager.getAccounts()) {
			DatabaseFactory.getDao(AccountDao.class).delete(account);
		}
		DatabaseFactory.commit();
	}

	@AfterEach
	void end() {
		dataManager.close();
		frame.dispose();
	}

	/**
	 * The tests use (0, 0) to restore a database file, (0, 1) to export the database and (1, 0) to
	 * import wars.
	 */
	private JMenuItem menu(int menu, int item) {
		return frame.getJMenuBar().getMenu(menu).getItem(item);
	}

	/** Answers the next dialogs in turn: a file chooser with a file, a question with an option. */
	private static void answer(Object... next) {
		// List.of rejects null elements, so a dialog cannot be cancelled by queueing null; it is
		// cancelled only once the queue is empty.
		answers.addAll(List.of(next));
	}

	/** Answers each dialog shown with the next answer, or cancels it when none is left. */
	private static void answerDialogs() {
		// Checks every 50 ms for a showing JDialog, takes one answer for it and waits until it
		// closes before looking again, so each dialog uses exactly one answer.
		for (;;) {
			LockSupport.parkNanos(50_000_000L);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					// Expects the dialog's content pane to hold the JFileChooser or JOptionPane as
					// its first child.
					Component content = ((JDialog) window).getContentPane().getComponent(0);
					Object answer = answers.poll();
					// The answer is applied on the event thread because the dialog's components
					// belong to it.
					SwingUtilities.invokeLater(() -> {
						if (content instanceof JFileChooser) {
							JFileChooser chooser = (JFileChooser) content;
							// Records the proposed name before it is replaced; a chooser with no
							// file selected records nothing, which is why import choosers never
							// appear in shown.
							if (chooser.getSelectedFile() != null) {
								shown.add(chooser.getSelectedFile().getName());
							}
							if (answer == null) {
								chooser.cancelSelection();
								return;
							}
							// Makes the chosen filter agree with the answer's extension, e.g.
							// wars.csv selects the filter whose extension it ends with. Every
							// choosable filter must be a SiToolFileFilter or the cast fails.
							for (FileFilter filter : chooser.getChoosableFileFilters()) {
								if (((File) answer).getName().endsWith(((SiToolFileFilter) filter).getExtension())) {
									chooser.setFileFilter(filter);
								}
							}
							chooser.setSelectedFile((File) answer);
							chooser.approveSelection();
						} else {
							// Setting the value closes the option pane; CLOSED_OPTION acts as if
							// the box were closed without an answer.
							shown.add(((JOptionPane) content).getMessageType());
							((JOptionPane) content).setValue(answer != null ? answer : JOptionPane.CLOSED_OPTION);
						}
					});
					while (window.isShowing()) {
						LockSupport.parkNanos(50_000_000L);
					}
				}
			}
		}
	}

	/** Creates an account as the account box does and chooses it in the account box. */
	private Account account(String name, Version version) throws SQLException {
		// The new account takes the next index, so it is listed last.
		Account account = new Account(name, dataManager.getAccounts().isEmpty());
		account.setIndex(dataManager.getAccounts().size());
		account.setLanguage(Language.english);
		account.setVersion(version);
		DatabaseFactory.getDao(AccountDao.class).save(account);
		DatabaseFactory.commit();
		frame.updateAccounts();
		// Selecting it in the first combo box makes it the active account used by war() and
		// wars().
		Gui.find(frame.getContentPane(), JComboBox.class).get(0).setSelectedItem(account);
		return account;
	}

	private static Party party(String name, Color color) {
		Party party = new Party();
		party.setName(name);
		party.setLowerColor(color);
		party.setUpperColor(color);
		return party;
	}

	/**
	 * Creates a war as the war box does; red attacks blue at each time (2 units lost, blue 5,
	 * plunder 1,2,3,4), blue recycles once (metal 10, kryptonite 20), as the report boxes save them.
	 */
	private WarData war(String name, long... times) throws SQLException {
		// summary.makeWar must give both parties ids before the reports below refer to them. Each
		// battle makes blue lose 5 units, so red's killed units become 5 per battle, e.g. 10 for
		// Alpha's two battles.
		long account = dataManager.getActiveAccountId();
		WarData data = new WarData();
		data.setWar(new War());
		data.getWar().setAccount(account);
		data.getWar().setName(name);
		data.getWar().setStartDate(times[0]);
		data.setRed(party("Reds", Color.RED));
		data.setBlue(party("Blues", Color.BLUE));
		summary.makeWar(data);
		for (long time : times) {
			BattleReport report = new BattleReport();
			report.setAccount(account);
			report.setLanguage(Language.english);
			report.setCreationTime(time);
			report.setPosition(7);
			report.setAttacker(data.getRed().getId());
			report.setDefender(data.getBlue().getId());
			report.setAttackerName("Ann");
			report.setDefenderName("Bob");
			report.setLostAttackerUnits(2);
			report.setLostDefenderUnits(5);
			report.setPlunder(new Cost(1, 2, 3, 4));
			report.setData("battle\n" + time);
			DatabaseFactory.getDao(BattleReportDao.class).save(report);
		}
		// One recycling report per war, dated at the first battle, gives blue 10 metal and 20
		// kryptonite of debris.
		RecyclingReport report = new RecyclingReport();
		report.setAccount(account);
		report.setCreationTime(times[0]);
		report.setPosition(8);
		report.setParty(data.getBlue().getId());
		report.setDebris(new Cost(0, 10, 20, 0));
		report.setData("recycled");
		DatabaseFactory.getDao(RecyclingReportDao.class).save(report);
		DatabaseFactory.getDao(PlayerDao.class).save(data.getRed().updatePlayer("Ann", "AA"));
		DatabaseFactory.commit();
		return data;
	}

	/** The wars of the active account as the summary lists them, each read in full. */
	private List<WarData> wars() throws SQLException {
		List<WarData> wars = new ArrayList<WarData>();
		// Keeps the summary's order of wars, so index 0 is the first war listed.
		for (WarData data : dataManager.getWarData()) {
			wars.add(DatabaseFactory.getDao(WarDataDao.class).findByWar(data.getWar().getId()));
		}
		return wars;
	}

	/** Exports all wars of the summary into the XML file. */
	private File exportWars() {
		File file = dir.resolve("wars.xml").toFile();
		// Selecting all rows makes the export cover every war, and the proposed name lists them
		// all.
		Gui.find(summary, JTable.class).get(0).selectAll();
		answer(file);
		summary.actionExport();
		return file;
	}

	@Test
	void exportedDbRestoresIntoEmptyDatabase() throws Exception {
		account("Tester", Version.v13);
		war("Alpha", 1000, 2000);
		account("Other", Version.v20);
		File file = dir.resolve("db.xml").toFile();
		answer(file);
		// Exports the whole database; the accounts are then deleted so the restore below starts
		// from an empty database.
		menu(0, 1).doClick();
		for (Account account : dataManager.getAccounts()) {
			DatabaseFactory.getDao(AccountDao.class).delete(account);
		}
		DatabaseFactory.commit();
		frame.updateAccounts();
		// Restoring is possible once no account remains.
		assertTrue(menu(0, 0).isEnabled());

		answer(file);
		menu(0, 0).doClick();
		DatabaseFactory.rollback(); // as the accounts box does when closed
		assertEquals("[Tester, Other]", dataManager.getAccounts().toString());
		assertEquals(Version.v20, dataManager.getAccounts().get(1).getVersion());
		assertEquals("Tester", dataManager.getActiveAccount().getName());
		WarData alpha = wars().get(0);
		assertEquals("Alpha", alpha.getWar().getName());
		assertEquals(1000, alpha.getWar().getStartDate());
		// 10 = two battles × 5 units lost by blue.
		assertEquals(10, dataManager.getWarData().iterator().next().getRed().getKilledUnits());
		assertEquals(2, alpha.getWar().getBattlereports().size());
		assertEquals("battle\n1000", alpha.getWar().getBattlereports().get(0).getData());
		// The restored report's defender matches the restored blue party's id.
		assertEquals(alpha.getBlue().getId().longValue(), alpha.getWar().getBattlereports().get(0).getDefender());
		assertEquals("recycled", alpha.getBlue().getRecyclingreports().get(0).getData());
		assertEquals(20, alpha.getBlue().getDebris().getKryptonite());
		assertEquals("AA", alpha.getRed().getPlayer("Ann").getAlliance());
		// Only the export chooser proposed a name, so the restore leaves no record.
		assertEquals(List.of(today + "DB"), shown);
	}

	@Test
	void selectedWarsAndOneWarExportAsCsv() throws Exception {
		account("Tester", Version.v13);
		WarData alpha = war("Alpha", 1000, 2000);
		war("Beta", 3000);
		File file = dir.resolve("wars.csv").toFile();
		Gui.find(summary, JTable.class).get(0).selectAll();
		answer(file);
		summary.actionExport();
		List<String> lines = Files.readAllLines(file.toPath());
		// One header line plus one line per war.
		assertEquals(3, lines.size());
		assertEquals(20, lines.get(0).split(",").length);
		assertTrue(lines.get(0).startsWith(dataManager.getI18nText("War.name") + ","));
		// Red: killed 10 (2 × 5), lost 2 × 2 = 4, plunder 1,2,3,4 doubled, no debris; blue: killed
		// 4, no plunder, debris 10 metal and 20 kryptonite; then Alpha's start date and two empty
		// fields.
		String row = "Alpha,Reds,10,2,4,6,8,0,0,Blues,4,0,0,0,0,10,20," + DateParser.format(1000) + ",,";
		assertEquals(row, lines.get(1));
		// The limit -1 keeps trailing empty fields, so Beta's row also counts 20.
		assertEquals(20, lines.get(2).split(",", -1).length);

		summary.showDetails(alpha);
		answer(file);
		// Exporting from Alpha's details tab overwrites the same file with the header and Alpha's
		// row only.
		Gui.find(summary, DetailsPane.class).get(0).actionExport();
		assertEquals(List.of(lines.get(0), row), Files.readAllLines(file.toPath()));
		assertEquals(List.of(today + "Alpha, Beta", today + "Alpha"), shown);
	}

	@Test
	void exportedWarsMergeIntoAnotherAccountOnce() throws Exception {
		account("Tester", Version.v13);
		war("Alpha", 1000, 2000);
		war("Beta", 3000);
		File file = exportWars();
		account("Other", Version.v13);
		// Other's Alpha already holds the battle and recycling report at 1000, and its own battle
		// at 4000.
		war("Alpha", 1000, 4000);
		// Importing the same file twice must merge only once: Alpha ends with battles at 1000,
		// 2000 and 4000 (3 × 5 = 15 killed) and one recycling report, and Beta with its single
		// battle.
		for (int i = 0; i < 2; i++) {
			answer(file, JOptionPane.YES_OPTION);
			menu(1, 0).doClick();
			List<WarData> wars = wars();
			assertEquals("[Alpha, Beta]", List.of(wars.get(0).getWar(), wars.get(1).getWar()).toString());
			assertEquals(3, wars.get(0).getWar().getBattlereports().size());
			assertEquals(1, wars.get(0).getBlue().getRecyclingreports().size());
			assertEquals(15, dataManager.getWarData().iterator().next().getRed().getKilledUnits());
			assertEquals(1, wars.get(1).getWar().getBattlereports().size());
		}
		// Each import shows one warning, answered with yes.
		assertEquals(List.of(today + "Alpha, Beta", JOptionPane.WARNING_MESSAGE, JOptionPane.WARNING_MESSAGE), shown);
	}

	@Test
	void otherGameVersionIsRefused() throws Exception {
		account("Tester", Version.v13);
		war("Alpha", 1000);
		File file = exportWars();
		account("Other", Version.v20);
		// The file holds a v13 war, and Other is a v20 account.
		answer(file, JOptionPane.OK_OPTION);
		menu(1, 0).doClick();
		assertEquals(List.of(today + "Alpha", JOptionPane.ERROR_MESSAGE), shown);
		assertTrue(dataManager.getWarData().isEmpty());
	}

	@Test
	void olderProgramFileAsksFirst() throws Exception {
		account("Tester", Version.v13);
		war("Alpha", 1000);
		File file = exportWars();
		// Turns each version="2. attribute into version="1., and the import then asks one more
		// question.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("version=\"2.", "version=\"1."));
		account("Other", Version.v13);
		answer(file, JOptionPane.YES_OPTION, JOptionPane.YES_OPTION);
		menu(1, 0).doClick();
		assertEquals(List.of(today + "Alpha", JOptionPane.WARNING_MESSAGE, JOptionPane.WARNING_MESSAGE), shown);
		assertEquals(1, dataManager.getWarData().size());
	}
}
