/*
 * Builds one war for one account through the DAOs, then checks the chart views of the
 * DataManager's WarData. It covers bar heights in the units diagram, history tooltips, the colour
 * box opened from a caption, saving to PNG and printing. Charts are painted off screen into
 * fixed-size images and checked pixel by pixel, with colour tests loose enough for blended tones.
 * Modal dialogs are answered by Gui.whenShown threads that are started before the call that opens
 * them. The frame, warData and start are set once; the colour test stores the red party's original
 * colours again so the others see them.
 */
package drarevan.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarevan.Gui;
import drarevan.MainFrame;
import drarevan.TestDatabase;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.BattleReport;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.RecyclingReport;
import drarevan.persistence.War;
import drarevan.persistence.dao.AccountDao;
import drarevan.persistence.dao.BattleReportDao;
import drarevan.persistence.dao.PartyDao;
import drarevan.persistence.dao.RecyclingReportDao;
import drarevan.persistence.dao.WarDao;
import drarevan.persistence.dao.WarDataDao;
import drarevan.views.GraphicsPane;
import drarevan.views.HistoryPane;

/**
 * The chart jobs on one war built through the DAOs: red kills 400 then 300 units (700), blue 100
 * then 50 (150), each side has one recycling report.
 */
class ChartJobsTest {

	/**
	 * Milliseconds in one day. Every report time is start plus a whole number of days.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@TempDir
	static Path dir;

	private static MainFrame frame;
	private static WarData warData;
	/**
	 * Noon of a fixed day in the default time zone; the war starts at this time.
	 */
	private static long start;

	@BeforeAll
	static void war() throws Exception {
		TestDatabase.create(dir);
		frame = new MainFrame();
		Account account = new Account("Tester", true);
		account.setLanguage(Language.english);
		DatabaseFactory.getDao(AccountDao.class).save(account);
		frame.getDataManager().setActiveAccount(account);
		Calendar calendar = Calendar.getInstance();
		calendar.set(2024, Calendar.MARCH, 4, 12, 0, 0);
		start = calendar.getTimeInMillis();
		War war = new War();
		war.setAccount(account.getId());
		war.setName("Northern War");
		war.setStartDate(start);
		DatabaseFactory.getDao(WarDao.class).save(war);
		Party red = party(war, "Red Dragons", Side.Red, Colors.LOWERRED, Colors.UPPERRED);
		Party blue = party(war, "Blue Sharks", Side.Blue, Colors.LOWERBLUE, Colors.UPPERBLUE);
		// Day 1: red attacks and loses 100, while blue loses 400. Day 3: blue attacks and loses
		// 300, while red loses 50. So red has killed 400 + 300 = 700 units and blue 100 + 50 =
		// 150.
		battle(account, 1, red, blue, 100, 400, new Cost(1000, 2000, 3000, 400));
		battle(account, 3, blue, red, 300, 50, new Cost(500, 0, 0, 0));
		recycling(account, 2, red, new Cost(0, 600, 900, 0));
		recycling(account, 4, blue, new Cost(0, 1200, 300, 0));
		DatabaseFactory.commit();
		// The account's only war, read back through the DataManager after the commit.
		warData = frame.getDataManager().getWarData().iterator().next();
	}

	private static Party party(War war, String name, Side side, Color lower, Color upper) throws Exception {
		Party party = new Party();
		party.setWar(war.getId());
		party.setName(name);
		party.setSide(side);
		party.setLowerColor(lower);
		party.setUpperColor(upper);
		// Returns the saved party, whose id the reports below refer to.
		return DatabaseFactory.getDao(PartyDao.class).save(party);
	}

	private static void battle(Account account, int day, Party attacker, Party defender, long lostAttacker, long lostDefender, Cost plunder) throws Exception {
		BattleReport report = new BattleReport();
		report.setAccount(account.getId());
		report.setLanguage(Language.english);
		report.setCreationTime(start + day * DAY);
		report.setPosition(day);
		report.setAttacker(attacker.getId());
		report.setDefender(defender.getId());
		report.setAttackerName("a");
		report.setDefenderName("d");
		report.setLostAttackerUnits(lostAttacker);
		report.setLostDefenderUnits(lostDefender);
		report.setPlunder(plunder);
		report.setData("report");
		DatabaseFactory.getDao(BattleReportDao.class).save(report);
	}

	private static void recycling(Account account, int day, Party party, Cost debris) throws Exception {
		RecyclingReport report = new RecyclingReport();
		report.setAccount(account.getId());
		report.setCreationTime(start + day * DAY);
		report.setPosition(day);
		report.setParty(party.getId());
		report.setDebris(debris);
		report.setData("report");
		DatabaseFactory.getDao(RecyclingReportDao.class).save(report);
	}

	/**
	 * Unlike Gui.find, it also matches the component it starts from, and it starts from any
	 * Component rather than a Container.
	 */
	private static <T> List<T> find(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** The Units chart of a new diagram tab, painted at 800 x 600 as the window does. */
	private static PlotPanel unitsChart() {
		// The first of the pane's three PlotPanels is the Units chart.
		PlotPanel panel = find(new GraphicsPane(frame, warData), PlotPanel.class).get(0);
		panel.setSize(800, 600);
		// Painted once at 800 × 600 before a test clicks captions or saves.
		render(panel);
		return panel;
	}

	/**
	 * Pixels the panel doesn't paint stay black, the zero value of TYPE_INT_RGB.
	 */
	private static BufferedImage render(GraphicPanel panel) {
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		panel.paint(image.createGraphics());
		return image;
	}

	/** The first row from the top, in column x, whose pixel the test accepts. */
	private static int firstRow(BufferedImage image, int x, Predicate<Color> test) {
		// Scans from row 0 downwards. It returns -1 when no pixel matches, and the asserts with a
		// tolerance of 2 reject that.
		for (int y = 0; y < image.getHeight(); y++) {
			if (test.test(new Color(image.getRGB(x, y)))) {
				return y;
			}
		}
		return -1;
	}

	/**
	 * Loose on purpose, to accept blended reds. For example (200, 60, 60) passes: 200 > 90, 200 >
	 * 60 + 40 and 200 > 2 × 60.
	 */
	private static boolean reddish(Color c) {
		return c.getRed() > 90 && c.getRed() > c.getGreen() + 40 && c.getRed() > 2 * c.getBlue();
	}

	@Test
	void diagramBarsShowTheKilledUnitsOfBothParties() {
		List<PlotPanel> charts = find(new GraphicsPane(frame, warData), PlotPanel.class);
		// One pane holds three charts, and the first is checked.
		assertEquals(3, charts.size());
		charts.get(0).setSize(800, 600);
		BufferedImage image = render(charts.get(0));
		// values 70 (half of 150, rounded down) to 710 over rows 467 to 30: 700 tops at 37, 150 at 413
		assertEquals(37, firstRow(image, 380, ChartJobsTest::reddish), 2);
		// Column 620 falls in the blue bar; a pixel counts as blue when blue passes 90 and leads
		// red by more than 40.
		assertEquals(413, firstRow(image, 620, c -> c.getBlue() > 90 && c.getBlue() > c.getRed() + 40), 2);
		// a window narrower than the margins of the plot area still paints, without the emblem
		charts.get(0).setSize(150, 100);
		render(charts.get(0));
	}

	@Test
	void historyTooltipShowsTheRunningTotalOfTheNearestReport() {
		// A new HistoryPane built on the same war, with its first HistoryPanel.
		HistoryPanel panel = find(new HistoryPane(frame, warData), HistoryPanel.class).get(0);
		panel.setSize(800, 600);
		render(panel);
		// Three pixels right of the day-3 battle, so the cursor is near that report. The y values
		// are the running totals 700 and 150 as mapped by the panel.
		int x = panel.getX(start + 3 * DAY) + 3;
		String red = panel.getToolTipText(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, x, panel.getY(700), 0, false));
		assertTrue(red.contains("Red Dragons: 700") && !red.contains("Blue"), red);
		String blue = panel.getToolTipText(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, x, panel.getY(150), 0, false));
		assertTrue(blue.contains("Blue Sharks: 150") && !blue.contains("Red"), blue);
		// half way between the two battles no report is within reach
		assertNull(panel.getToolTipText(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, panel.getX(start + 2 * DAY), panel.getY(400), 0, false)));
	}

	@Test
	void okOnTheColourBoxOfACaptionSavesBothColoursAndTheChartFollows() throws Exception {
		// Its upper colour is set first, then the lower radio button is clicked and magenta is
		// set; OK is pressed through the root pane's default button.
		PlotPanel panel = unitsChart();
		// The watcher finds the ColorChooserBox that the caption click opens and acts on it in the
		// event thread.
		Gui.whenShown(w -> w instanceof ColorChooserBox, box -> {
			JColorChooser chooser = find(box, JColorChooser.class).get(0);
			chooser.setColor(Color.green);
			String lower = frame.getDataManager().getI18nText("colorChooser.lowerColor");
			find(box, JRadioButton.class).stream().filter(b -> b.getText().equals(lower)).findFirst().get().doClick();
			chooser.setColor(Color.magenta);
			((ColorChooserBox) box).getRootPane().getDefaultButton().doClick();
		});
		// the red caption ends left of the middle of the plot area, below the axis
		panel.actionClick(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 365, 572, 1, false));
		// Read again through a new WarDataDao, so the asserts see what was stored rather than the
		// party in memory.
		Party red = new WarDataDao().findByWar(warData.getWar().getId()).getRed();
		// The chooser was given opaque colours, yet the saved ones come back with alpha 239 for
		// the upper colour and 127 for the lower.
		assertEquals(new Color(0, 255, 0, 239), red.getUpperColor());
		assertEquals(new Color(255, 0, 255, 127), red.getLowerColor());
		// (380, 40) lies just below the top of the 700 bar at row 37, in the upper colour, which
		// now has far more green than red.
		Color top = new Color(render(panel).getRGB(380, 40));
		assertTrue(top.getGreen() > 2 * top.getRed(), top.toString());
		// back to the old colours for the other tests
		red.setUpperColor(Colors.UPPERRED);
		red.setLowerColor(Colors.LOWERRED);
		DatabaseFactory.getDao(PartyDao.class).save(red);
		DatabaseFactory.commit();
	}

	@Test
	void captionsOfASavedSizeOpenNoColourBoxOnTheShownChart() throws Exception {
		// Here the panel is shown in a real window at its preferred size, unlike the off-screen
		// charts.
		PlotPanel panel = unitsChart();
		panel.setPreferredSize(new Dimension(800, 600));
		JFrame window = new JFrame();
		window.add(panel);
		window.pack();
		window.setVisible(true);
		// a saved 400 x 300 image has its red caption near (200, 272), inside the shown plot area
		save(panel, dir.resolve("small").toFile(), "400", "300", null);
		// An empty task run with invokeAndWait returns only after the events already queued,
		// including those from the save, have run.
		SwingUtilities.invokeAndWait(() -> {});
		// Clicked later on the event thread. Any colour box it opens would block there, so the
		// test only sleeps and then looks.
		SwingUtilities.invokeLater(() -> panel.actionClick(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 272, 1, false)));
		Thread.sleep(1000);
		List<Window> boxes = new ArrayList<Window>();
		// Looking and disposing on the event thread ends any modal loop that opened, and lets the
		// click task finish.
		SwingUtilities.invokeAndWait(() -> {
			for (Window shown : Window.getWindows()) {
				if (shown instanceof ColorChooserBox && shown.isShowing()) {
					boxes.add(shown);
					shown.dispose();
				}
			}
			window.dispose();
		});
		// No colour box may open from this click.
		assertTrue(boxes.isEmpty(), "a colour box opened");
	}

	@Test
	void closingTheColourBoxKeepsTheOldColours() {
		Party blue = warData.getBlue();
		ColorChooserBox box = new ColorChooserBox(frame.getDataManager(), blue);
		find(box, JColorChooser.class).get(0).setColor(Color.yellow);
		// Closing the window this way, without OK, leaves both of the party's colours as they
		// were, even after yellow was picked.
		box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
		assertEquals(Colors.UPPERBLUE, blue.getUpperColor());
		assertEquals(Colors.LOWERBLUE, blue.getLowerColor());
	}

	/**
	 * Saves through the file chooser dialog. With a null overwrite no confirmation is expected;
	 * otherwise the confirmation is answered with that option.
	 */
	private static void save(GraphicPanel panel, File file, String width, String height, Integer overwrite) throws Exception {
		// Matches the dialog window that contains the ImageFileChooser.
		Gui.whenShown(w -> !find(w, ImageFileChooser.class).isEmpty(), dialog -> {
			// Component 1 of the dialog's content pane holds the width field and then the height
			// field.
			List<JTextField> fields = find(((JDialog) dialog).getContentPane().getComponent(1), JTextField.class);
			fields.get(0).setText(width);
			fields.get(1).setText(height);
			// approveSelection runs inside the watcher's invokeAndWait on the event thread, as if
			// the user pressed the approve button.
			find(dialog, ImageFileChooser.class).get(0).approveSelection();
			if (overwrite != null) {
				// Started only once the file has been approved, so it waits for the overwrite
				// confirmation that follows. setValue on the option pane gives the answer.
				Gui.whenShown(w -> !find(w, JOptionPane.class).isEmpty(), box -> find(box, JOptionPane.class).get(0).setValue(overwrite));
			}
		});
		// from the event thread, so the chooser's modal loop runs before the watcher approves it
		SwingUtilities.invokeAndWait(() -> panel.actionSave(file.getPath()));
	}

	@Test
	void saveWritesTheImageAtTheSizeAskedForAndAsksBeforeOverwriting() throws Exception {
		PlotPanel panel = unitsChart();
		File file = dir.resolve("units").toFile();
		// The saver writes to the given path with .png appended.
		File png = new File(file.getPath() + ".png");
		save(panel, file, "320", "240", null);
		assertEquals(320, ImageIO.read(png).getWidth());
		assertEquals(240, ImageIO.read(png).getHeight());
		// Answering NO keeps the 320-wide file from the first save, and YES then replaces it with
		// 300 × 200.
		save(panel, file, "300", "200", JOptionPane.NO_OPTION);
		assertEquals(320, ImageIO.read(png).getWidth());
		save(panel, file, "300", "200", JOptionPane.YES_OPTION);
		assertEquals(300, ImageIO.read(png).getWidth());
		assertEquals(200, ImageIO.read(png).getHeight());
	}

	@Test
	void printDrawsTheChartOnPageZeroOnly() throws Exception {
		PlotPanel panel = unitsChart();
		PageFormat format = new PageFormat();
		// Letter with one inch margins: the chart fills 458 x 638 points from (77, 77)
		for (int page = 0; page < 2; page++) {
			BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 612, 792);
			// Page 0 exists and page 1 doesn't.
			assertEquals(page == 0 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE, panel.print(g, format, page));
			int black = 0;
			// Counts the pure black pixels along row 80 within the chart's 458 columns. Page 0
			// must have more than 400, and page 1 must draw nothing.
			for (int x = 77; x < 77 + 458; x++) {
				black += image.getRGB(x, 80) == Color.black.getRGB() ? 1 : 0;
			}
			assertTrue(page == 0 ? black > 400 : black == 0, "black points: " + black);
			// (70, 80) lies left of the chart's 77-point margin, so it stays white.
			assertEquals(Color.white.getRGB(), image.getRGB(70, 80));
		}
	}
}
