/*
 * Exercises the war jobs of the summary pane and the details tab against a database in a temporary
 * directory, driving the window through WarDriver on the event thread. One MainFrame is built in
 * start and shared by every test, so each test first creates and activates its own account before
 * making wars. The helpers stored and names read back what the data manager and the summary model
 * hold after each user action.
 */
package drarevan.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarevan.Gui;
import drarevan.components.DateParser;
import drarevan.components.Side;
import drarevan.components.Version;
import drarevan.components.WarData;
import drarevan.persistence.War;
import drarevan.table.BattleReportTableModel;
import drarevan.table.WarDataTableModel;
import drarevan.table.WarTableModel;

/**
 * The war jobs of the summary pane and the details tab, on the real database.
 */
class WarJobsTest {

	/**
	 * JUnit fills this static field before the BeforeAll method runs, so all tests use one
	 * database directory.
	 */
	@TempDir
	static Path dir;

	static SummaryPane summary;

	/**
	 * Base start date of the wars; tests shift it in milliseconds, for example MARCH - 86400000 is
	 * one day earlier.
	 */
	static final long MARCH = DateParser.parse("2024-03-01 08:00:00");

	@BeforeAll
	static void start() throws Throwable {
		// Must come before summary is read, since frame is only set once the MainFrame has been
		// built.
		WarDriver.start(dir);
		summary = WarDriver.frame.getSummaryPane();
	}

	/**
	 * Searches the active account's war data by id and returns null when none matches, so a later
	 * getter call on the result would throw.
	 */
	private static War stored(long id) throws Exception {
		for (WarData data : WarDriver.frame.getDataManager().getWarData()) {
			if (data.getWar().getId() == id) {
				return data.getWar();
			}
		}
		return null;
	}

	/**
	 * Names are taken in model order, not in the table's sorted view order.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < summary.model.getRowCount(); i++) {
			names.add(summary.model.getRow(i).getWar().getName());
		}
		return names;
	}

	@Test
	void newWarNeedsThreeNamesAndIsListedWithItsParties() throws Throwable {
		WarDriver.edt(() -> {
			WarDriver.account("New", Version.v13);
			WarBox box = new WarBox(summary);
			// Blue is left empty, so OK must stay disabled until all three names are given.
			AbstractButton ok = WarDriver.fill(box, "Spring", "Reds", "");
			assertFalse(ok.isEnabled());
			WarDriver.fill(box, "Spring", "Reds", "Blues");
			assertTrue(ok.isEnabled());
			ok.doClick();
			JTable table = summary.table;
			assertEquals(List.of("Spring", "Reds", "Blues"), List.of(table.getValueAt(0, WarDataTableModel.NAME),
					table.getValueAt(0, WarDataTableModel.RED), table.getValueAt(0, WarDataTableModel.BLUE)));
			// Reading through the data manager checks that the war was stored, not only shown.
			WarData read = WarDriver.frame.getDataManager().getWarData().iterator().next();
			assertEquals(List.of("Spring", "Reds", "Blues"), List.of(read.getWar().getName(), read.getRed().getName(), read.getBlue().getName()));
		});
	}

	@Test
	void listSortsShowsTooltipsOpensDetailsOnDoubleClickAndCloseClosesTheTab() throws Throwable {
		WarDriver.edt(() -> {
			WarDriver.account("List", Version.v13);
			WarDriver.war("Later", "A", "B", MARCH);
			WarDriver.war("Earlier", "C", "D", MARCH - 86400000L);
			JTable table = summary.table;
			// The first toggle sorts ascending by start date, so Earlier comes first though it was
			// made second.
			table.getRowSorter().toggleSortOrder(WarDataTableModel.STARTDATE);
			assertEquals("Earlier", table.getValueAt(0, WarDataTableModel.NAME));
			Rectangle cell = table.getCellRect(1, WarDataTableModel.NAME, true);
			// Hovering over row 1's name cell must show that name as the tooltip.
			assertEquals("Later", table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 2, cell.y + 2, 0, false)));
			WarDriver.click(table, 1, WarDataTableModel.NAME, 2);
			assertEquals("Later", summary.pane.getTitleAt(summary.pane.getSelectedIndex()));
			assertTrue(summary.pane.getSelectedComponent() instanceof DetailsPane);
			// The second button below the summary closes the selected tab; it is enabled while a
			// details tab is selected.
			JButton close = Gui.find(summary, JButton.class).get(1);
			assertTrue(close.isEnabled());
			close.doClick();
			assertEquals(1, summary.pane.getTabCount());
			assertFalse(close.isEnabled());
		});
	}

	@Test
	void deleteKeyRemovesTheSelectedWarsTheirTabsAndAllThatBelongsToThem() throws Throwable {
		WarDriver.edt(() -> {
			WarDriver.account("Delete", Version.v13);
			WarData gone = WarDriver.war("Gone", "Reds", "Blues", MARCH);
			WarData kept = WarDriver.war("Kept", "E", "F", MARCH);
			WarDriver.war("Also gone", "G", "H", MARCH);
			// Imports a report into Gone as fight 1, red attacking, with tags R and B, so players
			// and a report exist to be deleted.
			WarDriver.save(WarDriver.paste(WarDriver.open(gone).warData, WarDriver.text("battle-v13.txt")), 1, "R", "B");
			WarDriver.open(kept);
			long war = gone.getWar().getId(), red = gone.getRed().getId(), blue = gone.getBlue().getId();
			String belongs = "VALUES (SELECT COUNT(*) FROM war WHERE ID = ?) + (SELECT COUNT(*) FROM party WHERE WAR = ?)"
					+ " + (SELECT COUNT(*) FROM player WHERE PARTY IN (?, ?)) + (SELECT COUNT(*) FROM battlereport WHERE ATTACKER IN (?, ?))";
			// One war row, two parties, three players and one report belong to Gone after the
			// import.
			assertEquals(1 + 2 + 3 + 1, WarDriver.count(belongs, war, war, red, blue, red, blue));
			assertEquals(3, summary.pane.getTabCount());
			summary.pane.setSelectedIndex(0);
			JTable table = summary.table;
			// Model rows 0 and 2 are Gone and Also gone; converting to view indices keeps the
			// selection right whatever the sort.
			table.setRowSelectionInterval(table.convertRowIndexToView(0), table.convertRowIndexToView(0));
			table.addRowSelectionInterval(table.convertRowIndexToView(2), table.convertRowIndexToView(2));
			WarDriver.key(table, KeyEvent.VK_DELETE, 0);
			assertEquals(List.of("Kept"), names());
			assertEquals(2, summary.pane.getTabCount());
			// Only the list tab and Kept's details tab remain; Gone's tab went with its war.
			assertEquals("Kept", summary.pane.getTitleAt(1));
			// Zero shows that the delete removed the parties, players and report too, not just the
			// list row.
			assertEquals(0, WarDriver.count(belongs, war, war, red, blue, red, blue));
		});
	}

	@Test
	void detailsRenameStartEndWinnerAndReopenWhileEndedRefusesImportAndDelete() throws Throwable {
		WarDriver.edt(() -> {
			WarDriver.account("Details", Version.v13);
			DetailsPane details = WarDriver.open(WarDriver.war("Summer", "Sun", "Moon", MARCH));
			// Empty tags are given for both alliances.
			WarDriver.save(WarDriver.paste(details.warData, WarDriver.text("battle-v13.txt")), 1, "", "");
			details.updatePane();
			long id = details.warData.getWar().getId();
			JTable war = WarDriver.table(details, WarTableModel.class);
			war.setValueAt("Summer II", 0, WarTableModel.NAME);
			war.setValueAt(MARCH + 1000L, 0, WarTableModel.STARTDATE);
			war.setValueAt(MARCH + 2000L, 0, WarTableModel.ENDDATE);
			war.setValueAt(details.warData.getBlue(), 0, WarTableModel.WINNER);
			War read = stored(id);
			// Choosing the blue party as winner is stored as Side.Blue.
			assertEquals(List.of("Summer II", MARCH + 1000L, MARCH + 2000L, Side.Blue), List.of(read.getName(), read.getStartDate(), read.getEndDate(), read.getWinner()));
			List<AbstractButton> imports = new ArrayList<AbstractButton>();
			for (AbstractButton b : Gui.find(details, AbstractButton.class)) {
				if ("Import".equals(b.getText())) {
					imports.add(b);
				}
			}
			// The details tab holds three Import buttons, and all are disabled while the war has
			// an end date.
			assertEquals(3, imports.size());
			imports.forEach(b -> assertFalse(b.isEnabled()));
			JTable reports = WarDriver.table(details, BattleReportTableModel.class);
			reports.setRowSelectionInterval(0, 0);
			WarDriver.key(reports, KeyEvent.VK_DELETE, 0);
			// After the delete one report row is left, and the database keeps one report with the
			// blue party as defender.
			assertEquals(1, reports.getRowCount());
			assertEquals(1, WarDriver.count("SELECT COUNT(*) FROM battlereport WHERE DEFENDER = ?", details.warData.getBlue().getId()));

			// Clicking the button column reopens the war, which clears the end date and winner and
			// enables Import again.
			WarDriver.click(war, 0, WarTableModel.BUTTON, 1);
			read = stored(id);
			assertNull(read.getEndDate());
			assertNull(read.getWinner());
			imports.forEach(b -> assertTrue(b.isEnabled()));
		});
	}
}
