/*
 * Drives the details tab through WarDriver on the event thread. Battle reports in three formats
 * are pasted, previewed, saved into the parties, shown, copied and deleted, and texts the scanners
 * cannot read are checked. The ordered jobs build on one another: job 6 expects the reports job 5
 * saved, and job 7 deletes one of them. Totals are compared both on the parties in memory and on
 * the war data read back from the DataManager.
 */
package drarevan.views;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import drarevan.Gui;
import drarevan.components.Cost;
import drarevan.components.DateParser;
import drarevan.components.Version;
import drarevan.components.WarData;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.BattleReport;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.scan.BattleReportScanner;
import drarevan.table.BattleReportTableModel;

/**
 * Battle reports pasted, shown and deleted in the details tab: a v13 account with the plain text
 * and the JSON report, a v20 account with the v20 text. The jobs run in order on the same wars.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleReportJobsTest {

	@TempDir
	static Path dir;

	/**
	 * Both accounts are created in setup, on the event thread.
	 */
	static Account v13, v20;

	static WarData war13, war20;

	static final long MARCH = DateParser.parse("2024-03-01 08:00:00");

	@BeforeAll
	static void start() throws Throwable {
		WarDriver.start(dir);
		// party ids above 127, where comparing two Long ids with == fails
		DatabaseFactory.getConnection().createStatement().execute("ALTER TABLE party ALTER COLUMN ID RESTART WITH 1000");
		WarDriver.edt(() -> {
			v20 = WarDriver.account("Twenty", Version.v20);
			war20 = WarDriver.war("Winter", "Ice", "Fire", MARCH);
			v13 = WarDriver.account("Thirteen", Version.v13);
			war13 = WarDriver.war("Spring", "Reds", "Blues", MARCH);
		});
	}

	/**
	 * Killed units first, then plunder as iron, metal, kryptonite and spice.
	 */
	private static List<Object> totals(Party party) {
		Cost plunder = party.getPlunder();
		return List.of(party.getKilledUnits(), plunder.getIron(), plunder.getMetal(), plunder.getKryptonite(), plunder.getSpice());
	}

	/**
	 * Looks up the war that equals the given one in the DataManager's war data. It returns null if
	 * there is none.
	 */
	private static List<Object> stored(WarData war) throws Exception {
		for (WarData data : WarDriver.frame.getDataManager().getWarData()) {
			if (data.equals(war)) {
				return List.of(totals(data.getRed()), totals(data.getBlue()));
			}
		}
		return null;
	}

	private static List<String> names(Party party) {
		return party.getPlayers().stream().map(p -> p.getName()).toList();
	}

	/**
	 * One preview row: time, position, attacker names, the fixed defender name, then the six
	 * numbers in order.
	 */
	private static List<Object> preview(String time, String position, String attacker, long... numbers) {
		return List.of(time, position, attacker, "Bob", numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5]);
	}

	@Test
	@Order(5)
	void eachFormatIsPreviewedSavedIntoThePartiesAndRefusedASecondTime() throws Throwable {
		WarDriver.edt(() -> {
			WarData war = WarDriver.open(war13).warData;
			BattleReportBox box = WarDriver.paste(war, WarDriver.text("battle-v13.txt"));
			assertEquals(preview("2024-03-15 21:04:33", "[02:34:05]", "Fred, Tom Smith", 1250, 3400, 1000, 2500, 300, 40), WarDriver.row(Gui.find(box, JTable.class).get(0)));
			WarDriver.save(box, 1, "RED", "BLU");
			box = WarDriver.paste(war, WarDriver.text("battle-json.txt"));
			assertEquals(preview("2024-03-16 10:20:30", "[02:34:06]", "Fred", 900, 4100, 500, 1500, 200, 10), WarDriver.row(Gui.find(box, JTable.class).get(0)));
			List<JComboBox> choices = Gui.find(box, JComboBox.class);
			// The JSON box comes up with the choices the first save used, since only OK is clicked
			// for it.
			assertEquals(List.of(1, "RED", "BLU"), List.of(choices.get(1).getSelectedIndex(), choices.get(2).getSelectedItem(), choices.get(3).getSelectedItem()));
			Gui.button(box, "OK").doClick();
			// Red: 3400 + 4100 = 7500 killed, with plunder 1000 + 500, 2500 + 1500, 300 + 200 and
			// 40 + 10. Blue: 1250 + 900 = 2150 killed, with no plunder.
			List<Object> totals = List.of(List.of(7500L, 1500L, 4000L, 500L, 50L), List.of(2150L, 0L, 0L, 0L, 0L));
			assertEquals(totals, List.of(totals(war.getRed()), totals(war.getBlue())));
			assertEquals(totals, stored(war));
			assertEquals(List.of("Fred", "Tom Smith"), names(war.getRed()));

			// The watcher reads the refusing dialog's message and disposes it so the save can
			// return.
			CompletableFuture<Object> message = Gui.closeWhenShown(JDialog.class, d -> Gui.find(d, JOptionPane.class).get(0).getMessage());
			WarDriver.save(WarDriver.paste(war, WarDriver.text("battle-v13.txt")), 1, "RED", "BLU");
			assertEquals("This report has already been saved.", message.get(5, SECONDS));
			// The refused copy leaves the stored totals unchanged.
			assertEquals(totals, stored(war));

			WarDriver.use(v20);
			war = WarDriver.open(war20).warData;
			box = WarDriver.paste(war, WarDriver.text("battle-v20.txt"));
			assertEquals(preview("2024-03-15 21:04:33", "[02:34:05]", "Fred", 1250, 3400, 1000, 2500, 300, 40), WarDriver.row(Gui.find(box, JTable.class).get(0)));
			WarDriver.save(box, 2, "FIR", "");
			// This save puts the 3400 kills and the plunder on the blue side and the 1250 on the
			// red side.
			assertEquals(List.of(List.of(1250L, 0L, 0L, 0L, 0L), List.of(3400L, 1000L, 2500L, 300L, 40L)), stored(war));
		});
	}

	/** Double-clicks the row in the war's details tab and returns the texts of the report window. */
	private static String show(WarData war, int row, String... expected) throws Exception {
		// Opens the war's details tab again and double-clicks the row in column 0.
		DetailsPane details = WarDriver.open(war);
		JTable reports = WarDriver.table(details, BattleReportTableModel.class);
		WarDriver.click(reports, row, 0, 2);
		BattleReportView view = null;
		// If several report views are showing, the last one found is used.
		for (Window w : Window.getWindows()) {
			if (w instanceof BattleReportView && w.isShowing()) {
				view = (BattleReportView) w;
			}
		}
		StringBuilder texts = new StringBuilder();
		Gui.find(view, JLabel.class).forEach(l -> texts.append(l.getText()).append('\n'));
		for (String text : expected) {
			assertTrue(texts.indexOf(text) >= 0, text);
		}
		// Ctrl+C on the view puts the report's raw data on the system clipboard, where it is
		// compared with the row's stored data.
		WarDriver.key(view, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		view.dispose();
		assertEquals(((BattleReportTableModel) reports.getModel()).getRow(row).getData(),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		return view.getTitle();
	}

	@Test
	@Order(6)
	void eachFormatIsShownWithItsSectionsAndCtrlCCopiesTheRawText() throws Throwable {
		WarDriver.edt(() -> {
			WarDriver.use(v13);
			// In war13, row 0 is the plain-text v13 report and row 1 is the JSON report.
			assertEquals("Battle report [02:34:05] 2024-03-15 21:04:33", show(war13, 0, "Round - 2 -", "Fleet destroyed", "Rocket launcher"));
			show(war13, 1, "Attacker Fred [1:2:3] Home", "Round - 2 -", "Mortar", "The attacker has won the battle!");
			WarDriver.use(v20);
			show(war20, 0, "Forces of the attacker", "Attacking fleet", "Plunder", "Defenses", "Enemy losses:", "Summary");
		});
	}

	@Test
	@Order(7)
	void deletingAReportTakesItsShareOffThePartyTotals() throws Throwable {
		WarDriver.edt(() -> {
			WarDriver.use(v13);
			DetailsPane details = WarDriver.open(war13);
			JTable reports = WarDriver.table(details, BattleReportTableModel.class);
			// Model row 1, the JSON report, is converted to its view index in case the table is
			// sorted.
			int json = reports.convertRowIndexToView(1);
			reports.setRowSelectionInterval(json, json);
			WarDriver.key(reports, KeyEvent.VK_DELETE, 0);
			assertEquals(1, reports.getRowCount());
			// Only the v13 report's share is left: red 3400 with all its plunder, and blue 1250.
			List<Object> totals = List.of(List.of(3400L, 1000L, 2500L, 300L, 40L), List.of(1250L, 0L, 0L, 0L, 0L));
			assertEquals(totals, List.of(totals(details.warData.getRed()), totals(details.warData.getBlue())));
			assertEquals(totals, stored(war13));
			// The players the deleted report brought in stay in their parties.
			assertEquals(List.of(List.of("Fred", "Tom Smith"), List.of("Bob")), List.of(names(details.warData.getRed()), names(details.warData.getBlue())));
		});
	}

	@Test
	@Order(8)
	void textsTheScannersCannotReadGiveNoReport() throws Throwable {
		WarDriver.edt(() -> {
			BattleReportScanner scanner = new BattleReportScanner(WarDriver.frame.getDataManager());
			WarDriver.use(v20);
			String v20Text = WarDriver.text("battle-v20.txt");
			// With "Date:" changed, the v20 text isn't read. The report keeps the language but has
			// no account and no data.
			BattleReport report = scanner.scan(Language.english, v20Text.replace("Date:", "Sent"));
			assertEquals(Language.english, report.getLanguage());
			assertNull(report.getAccount());
			assertNull(report.getData());
			// a v20 report still being pasted: the box keeps its empty row and OK stays off
			BattleReportBox box = WarDriver.paste(war20, v20Text.substring(0, v20Text.indexOf("Forces of the")));
			// The preview row stays empty.
			assertEquals("", WarDriver.row(Gui.find(box, JTable.class).get(0)).get(0));
			assertFalse(Gui.button(box, "OK").isEnabled());
			WarDriver.use(v13);
			String broken = "{\"type\":\"battle-report\",\"insertDate\":";
			report = scanner.scan(Language.english, broken);
			// The cut-off JSON still gives a report for the active v13 account, holding the raw
			// text and creation time 0.
			assertEquals(List.of(v13.getId(), broken, 0L), List.of(report.getAccount(), report.getData(), report.getCreationTime()));
			assertNull(report.getDefenderName());
		});
	}
}
