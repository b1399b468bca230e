/*
 * Exercises a war details tab's party panes (recycling report import, viewing, copying and
 * deleting; party totals and renaming; players and alliances) on one shown main window over a
 * temporary database created once. Each test makes a new account and war through openWar, so the
 * stored war it checks is the only one of the active account. All test bodies run on the event
 * thread through onEdt. Boxes and message dialogs that an action opens are handled by
 * Gui.whenShown hooks registered just before the action is called, and report texts come from
 * class resources named after the game version.
 */
package drarevan.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import drarevan.Gui;
import drarevan.MainFrame;
import drarevan.TestDatabase;
import drarevan.components.Cost;
import drarevan.components.DateParser;
import drarevan.components.Position;
import drarevan.components.Version;
import drarevan.components.WarData;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.BattleReport;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Player;
import drarevan.persistence.dao.AccountDao;
import drarevan.persistence.dao.BattleReportDao;
import drarevan.persistence.dao.PlayerDao;
import drarevan.persistence.dao.RecyclingReportDao;
import drarevan.persistence.dao.WarDataDao;
import drarevan.table.AllianceTableModel;
import drarevan.table.PartyTableModel;
import drarevan.table.PlayerTableModel;
import drarevan.table.RecyclingReportTableModel;

/**
 * The recycling report, party and player jobs of a war's details tab, driven through the main
 * window's panes and boxes on a new database.
 */
class PartyPaneTest {

	@TempDir
	static Path dir;

	/**
	 * One window is shared by every test; each test only adds a new account to it.
	 */
	private static MainFrame frame;

	/**
	 * Counts the accounts made, so their names run Tester1, Tester2 and so on.
	 */
	private static int accounts;

	@BeforeAll
	static void start() throws Exception {
		TestDatabase.create(dir);
		// The window is built and shown on the event thread, and the report view tests find
		// windows by whether they are showing.
		SwingUtilities.invokeAndWait(() -> {
			frame = new MainFrame();
			frame.setVisible(true);
		});
	}

	@Test
	void v13ReportNeedsPositionAndDateAndAddsItsDebris() throws Throwable {
		onEdt(() -> {
			PartyPane red = Gui.find(openWar(Version.v13), PartyPane.class).get(0);
			String text = read("recycling-v13.txt");
			// With every bracketed part removed from the text OK stays disabled even with a date;
			// with the text but no date it stays disabled too.
			assertFalse(importReport(red, text.replaceAll("\\[[^\\]]*\\]", ""), "2024-03-16 08:15:02"));
			assertFalse(importReport(red, text, null));
			assertTrue(importReport(red, text, "2024-03-16 08:15:02"));
			// "9.000 Metal"
			assertRedDebris(red, 9000L, 1);
		});
	}

	@Test
	void v20ReportCarriesItsDateAndIsRefusedTwice() throws Throwable {
		onEdt(() -> {
			PartyPane blue = Gui.find(openWar(Version.v20), PartyPane.class).get(1);
			String text = read("recycling-v20.txt");
			// The v20 text supplies its own date, and without its "Date:" label OK stays disabled.
			assertFalse(importReport(blue, text.replace("Date:", "Sent:"), null));
			assertTrue(importReport(blue, text, null));
			JTable reports = table(blue, RecyclingReportTableModel.class);
			assertEquals("2024-03-16 08:15:02", reports.getModel().getValueAt(0, RecyclingReportTableModel.TIME));

			// The hook is registered before the second import, whose OK is still enabled but which
			// then reports the duplicate.
			AtomicReference<String> message = answer();
			assertTrue(importReport(blue, text, null));
			assertEquals(frame.getDataManager().getI18nText("report.exists"), message.get());
			assertEquals(1, reports.getRowCount());
			// The refused duplicate adds no row and no debris, so metal stays at one report's
			// 9000.
			assertEquals(9000L, stored().getBlue().getDebris().getMetal());
		});
	}

	@Test
	void reportIsShownAndCtrlCCopiesItsText() throws Throwable {
		onEdt(() -> {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Covers every game version, reading the resource recycling-<version>.txt; only v13
			// needs a typed date.
			for (Version version : Version.values()) {
				PartyPane red = Gui.find(openWar(version), PartyPane.class).get(0);
				String text = read("recycling-" + version.name() + ".txt");
				importReport(red, text, version == Version.v13 ? "2024-03-16 08:15:02" : null);
				JTable reports = table(red, RecyclingReportTableModel.class);
				// A double click (click count 2) at 5,5 hits the first row and opens the report's
				// view window.
				reports.dispatchEvent(new MouseEvent(reports, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
				RecyclingReportView view = null;
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof RecyclingReportView) {
						view = (RecyclingReportView) window;
					}
				}
				assertTrue(view.getTitle().endsWith("2024-03-16 08:15:02"));
				// the key goes where the shown window puts the keyboard focus
				Component focus = view.getFocusTraversalPolicy().getInitialComponent(view);
				Component target = focus != null ? focus : view;
				// Emptying the clipboard first ensures the checked text comes from Ctrl+C.
				clipboard.setContents(new StringSelection(""), null);
				target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
				view.dispose();
				// The stored report data equals what was copied, is longer than 100 characters and
				// is the tail of the pasted text.
				String copied = (String) clipboard.getData(DataFlavor.stringFlavor);
				assertEquals(((RecyclingReportTableModel) reports.getModel()).getRow(0).getData(), copied);
				assertTrue(copied.length() > 100 && text.endsWith(copied));
			}
		});
	}

	@Test
	void deleteKeyRemovesReportAndItsDebris() throws Throwable {
		onEdt(() -> {
			PartyPane red = Gui.find(openWar(Version.v13), PartyPane.class).get(0);
			// The second date keeps the same text from being refused as an existing report.
			importReport(red, read("recycling-v13.txt"), "2024-03-16 08:15:02");
			importReport(red, read("recycling-v13.txt"), "2024-03-17 08:15:02");
			JTable reports = table(red, RecyclingReportTableModel.class);
			reports.setRowSelectionInterval(0, 0);
			// Each report adds 9000 metal, so deleting one of the two brings 18000 back to 9000
			// with one stored report.
			reports.dispatchEvent(new KeyEvent(reports, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			assertEquals(1, reports.getRowCount());
			assertRedDebris(red, 9000L, 1);
		});
	}

	@Test
	void partyRowShowsTotalsAndRenamingIsSaved() throws Throwable {
		onEdt(() -> {
			DetailsPane details = openWar(Version.v20);
			saveBattleReport(details);
			JTable red = table(Gui.find(details, PartyPane.class).get(0), PartyTableModel.class);
			// Red's units are blue's 3400 losses; metal 2500 and spice 40 come from the plunder of
			// red's attack.
			assertEquals(3400L, red.getModel().getValueAt(0, PartyTableModel.UNITS));
			assertEquals(2500L, red.getModel().getValueAt(0, PartyTableModel.METAL));
			assertEquals(40L, red.getModel().getValueAt(0, PartyTableModel.SPICE));
			// Blue's units are red's 1250 losses.
			assertEquals(1250L, table(Gui.find(details, PartyPane.class).get(1), PartyTableModel.class).getModel().getValueAt(0, PartyTableModel.UNITS));
			// Editing the name cell saves the party at once, as the stored war shows.
			red.setValueAt("Red Fleet", 0, PartyTableModel.NAME);
			assertEquals("Red Fleet", stored().getRed().getName());
		});
	}

	@Test
	void playersComeFromReportsAndOnlyUnnamedOnesAreDeleted() throws Throwable {
		onEdt(() -> {
			DetailsPane details = openWar(Version.v20);
			saveBattleReport(details);
			PartyPane red = Gui.find(details, PartyPane.class).get(0);
			JTable players = table(red, PlayerTableModel.class);
			// Fred from the report and Tom with no report are both listed for red.
			assertEquals(List.of("Fred", "Tom"), List.of(players.getValueAt(0, 0), players.getValueAt(1, 0)));
			assertEquals("RED", table(red, AllianceTableModel.class).getValueAt(0, 0));
			assertEquals("BLU", table(Gui.find(details, PartyPane.class).get(1), AllianceTableModel.class).getValueAt(0, 0));

			players.setRowSelectionInterval(1, 1);
			// Tom is deleted through the Delete key, and no message hook is registered for it.
			players.dispatchEvent(new KeyEvent(players, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			AtomicReference<String> message = answer();
			players.setRowSelectionInterval(0, 0);
			// Fred, named by the battle report, stays; the message names him.
			red.actionDeletePlayer();
			assertEquals(frame.getDataManager().getI18nText("Player.is.still.there", "Fred"), message.get());
			assertEquals(1, players.getRowCount());
			List<Player> stored = DatabaseFactory.getDao(PlayerDao.class).findBySide(details.warData.getRed().getId());
			assertEquals("Fred", stored.get(0).getName());
			assertEquals(1, stored.size());
		});
	}

	/**
	 * Saves a battle report of red's Fred against blue's Bob with its players, as the battle
	 * report box does, plus red's Tom whom no report names, and reloads the tab.
	 */
	private static void saveBattleReport(DetailsPane details) throws Exception {
		BattleReport report = new BattleReport();
		report.setAccount(frame.getDataManager().getActiveAccountId());
		report.setLanguage(Language.english);
		report.setCreationTime(DateParser.parse("2024-03-15 21:04:33"));
		// Position.createId turns the coordinates 2, 34, 5 into the stored position.
		report.setPosition(Position.createId(2, 34, 5));
		report.setAttacker(details.warData.getRed().getId());
		report.setDefender(details.warData.getBlue().getId());
		report.setAttackerNames(List.of("Fred"));
		report.setDefenderName("Bob");
		report.setLostAttackerUnits(1250);
		report.setLostDefenderUnits(3400);
		report.setPlunder(new Cost(1000, 2500, 300, 40));
		DatabaseFactory.getDao(BattleReportDao.class).save(report);
		// updatePlayers gives the players to save: Fred and Tom under RED for red, Bob under BLU
		// for blue.
		List<Player> players = new ArrayList<Player>(details.warData.getRed().updatePlayers(List.of("Fred", "Tom"), "RED"));
		players.addAll(details.warData.getBlue().updatePlayers(List.of("Bob"), "BLU"));
		for (Player player : players) {
			DatabaseFactory.getDao(PlayerDao.class).save(player);
		}
		DatabaseFactory.commit();
		// Reloads the tab so its tables show the new report and players.
		details.updatePane();
	}

	/** Runs the test on the event thread, as the window's own actions run. */
	private static void onEdt(Executable body) throws Throwable {
		// invokeAndWait would wrap a failure in InvocationTargetException; catching it inside and
		// rethrowing here keeps the original assertion error. It must be called off the event
		// thread.
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				body.execute();
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
	}

	/** Makes a new account of the version active, creates a war in WarBox and opens its details tab. */
	private static DetailsPane openWar(Version version) throws Exception {
		// The prefix increment gives each call a new name starting at Tester1.
		Account account = new Account("Tester" + ++accounts, false);
		account.setLanguage(Language.english);
		account.setVersion(version);
		DatabaseFactory.getDao(AccountDao.class).save(account);
		DatabaseFactory.commit();
		// as choosing the account in the main window's account box does
		frame.getDataManager().setActiveAccount(account);
		frame.updatePane();
		SummaryPane summary = frame.getSummaryPane();
		WarBox box = new WarBox(summary);
		// The first three text fields of the box are filled with the war name and the red and blue
		// party names.
		List<JTextField> fields = Gui.find(box, JTextField.class);
		fields.get(0).setText("War");
		fields.get(1).setText("Reds");
		fields.get(2).setText("Blues");
		button(box, "OK").doClick();
		// Opens the last summary row, where the new war is expected, and lays out the new tab
		// before it is returned.
		summary.showDetails(summary.model.getRow(summary.model.getRowCount() - 1));
		frame.validate();
		return (DetailsPane) summary.pane.getSelectedComponent();
	}

	/**
	 * Opens the party's import box, pastes the text, types the date unless it is null and clicks
	 * OK when it is enabled, else closes the box. Tells whether OK was enabled.
	 */
	private static boolean importReport(PartyPane party, String text, String date) {
		// Set inside the hook, which has run by the time the import action returns, so the flag
		// holds OK's state when read.
		AtomicBoolean enabled = new AtomicBoolean();
		Gui.whenShown(window -> window instanceof RecyclingReportBox, box -> {
			Gui.find(box, JTextArea.class).get(0).setText(text);
			if (date != null) {
				Gui.find(box, JTextField.class).get(0).setText(date);
			}
			JButton ok = button(box, "OK");
			enabled.set(ok.isEnabled());
			if (ok.isEnabled()) {
				ok.doClick();
			} else {
				// Disposing the box lets the import action return without saving.
				box.dispose();
			}
		});
		party.actionImportRecyclingReport();
		return enabled.get();
	}

	/** Answers the next message box with OK; the reference then holds its text. */
	private static AtomicReference<String> answer() {
		AtomicReference<String> message = new AtomicReference<String>();
		// Matches any window that holds a JOptionPane; its message is kept as text through
		// String.valueOf.
		Gui.whenShown(window -> !Gui.find(window, JOptionPane.class).isEmpty(), window -> {
			JOptionPane pane = Gui.find(window, JOptionPane.class).get(0);
			message.set(String.valueOf(pane.getMessage()));
			pane.setValue(JOptionPane.OK_OPTION);
		});
		return message;
	}

	/** Checks the red party's debris metal in its row and in the database, and its stored reports. */
	private static void assertRedDebris(PartyPane red, long metal, int reports) throws Exception {
		assertEquals(metal, table(red, PartyTableModel.class).getModel().getValueAt(0, PartyTableModel.TF_METAL));
		WarData stored = stored();
		assertEquals(metal, stored.getRed().getDebris().getMetal());
		assertEquals(reports, DatabaseFactory.getDao(RecyclingReportDao.class).findBySide(stored.getRed().getId()).size());
	}

	/** The war of the active account as the database holds it now. */
	private static WarData stored() throws Exception {
		// Takes the first war of the active account, which openWar makes the only one.
		return DatabaseFactory.getDao(WarDataDao.class).findByAccount(frame.getDataManager().getActiveAccountId()).iterator().next();
	}

	/**
	 * Returns the last button with that exact text, or null when there is none.
	 */
	private static JButton button(Container container, String text) {
		JButton result = null;
		for (JButton button : Gui.find(container, JButton.class)) {
			if (text.equals(button.getText())) {
				result = button;
			}
		}
		return result;
	}

	/**
	 * Returns the last table whose model is an instance of the given class, or null when there is
	 * none.
	 */
	private static JTable table(Container container, Class<?> model) {
		JTable result = null;
		for (JTable table : Gui.find(container, JTable.class)) {
			if (model.isInstance(table.getModel())) {
				result = table;
			}
		}
		return result;
	}

	private static String read(String name) throws Exception {
		// The resource is looked up next to this class and decoded as UTF-8.
		return new String(PartyPaneTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}
}
