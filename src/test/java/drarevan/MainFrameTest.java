/*
 * Drives the main window over an in-memory database that holds two accounts, saved and committed
 * before the frame is built. The tests share one frame, its DataManager and the account combo box,
 * and each test sets the account selection it needs. Modal boxes opened from the menus are closed
 * by Gui watcher threads while the menu click blocks. The last check stores the window size and
 * closes the DataManager, then builds a second MainFrame to read the size back.
 */
package drarevan;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarevan.components.ReportText;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.DbInfoBox;
import drarevan.persistence.War;
import drarevan.persistence.dao.AccountDao;
import drarevan.persistence.dao.ApplicationConfigurationDao;
import drarevan.persistence.dao.WarDao;

/**
 * The main window with two stored accounts, driven through its menus and account box.
 */
class MainFrameTest {

	@TempDir
	static Path dir;

	static MainFrame frame;

	static DataManager dm;

	static JComboBox<?> accountBox;

	@BeforeAll
	static void start() throws Exception {
		TestDatabase.create(dir);
		// Opened only for the account saves below and closed again after the commit, before the
		// frame is built.
		DatabaseFactory.open();
		String[] names = { "Alpha", "Beta" };
		for (int i = 0; i < names.length; i++) {
			Account account = new Account(names[i], false);
			account.setLanguage(Language.english);
			// Indexes 0 and 1 show up as box positions 1 and 2, behind the placeholder at position
			// 0.
			account.setIndex(i);
			DatabaseFactory.getDao(AccountDao.class).save(account);
		}
		DatabaseFactory.commit();
		DatabaseFactory.close();
		frame = new MainFrame();
		frame.setVisible(true);
		dm = frame.getDataManager();
		// The first combo box in the content pane is the account box.
		accountBox = Gui.find(frame.getContentPane(), JComboBox.class).get(0);
	}

	/**
	 * The first tabbed pane inside the summary pane. Its visibility follows whether an account is
	 * active.
	 */
	private static JTabbedPane summary() {
		return Gui.find(frame.getSummaryPane(), JTabbedPane.class).get(0);
	}

	@Test
	void windowShowsMenusAccountBoxAndDbState() {
		JMenuBar bar = frame.getJMenuBar();
		String[] keys = { "MainFrame.menu.file", "MainFrame.menu.tools", "MainFrame.menu.help" };
		assertEquals(keys.length, bar.getMenuCount());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(dm.getI18nText(keys[i]), bar.getMenu(i).getText());
		}
		assertTrue(frame.isShowing());
		// Three items: the placeholder, then both accounts.
		assertEquals(3, accountBox.getItemCount());
		assertEquals("Alpha", accountBox.getItemAt(1).toString());
		// The database state label is taken as the first label in the content pane that has an
		// icon.
		JLabel dbState = Gui.find(frame.getContentPane(), JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().get();
		assertTrue(dbState.isShowing());
	}

	@Test
	void choosingAnAccountMakesItActiveAndThePlaceholderClearsIt() {
		accountBox.setSelectedIndex(2);
		assertEquals("Beta", dm.getActiveAccount().getName());
		// Menu 1, Tools, is enabled only while an account is active, and the placeholder disables
		// it again.
		assertTrue(frame.getJMenuBar().getMenu(1).isEnabled());
		assertTrue(summary().isVisible());

		accountBox.setSelectedIndex(0);
		assertNull(dm.getActiveAccount());
		assertFalse(frame.getJMenuBar().getMenu(1).isEnabled());
		assertFalse(summary().isVisible());
	}

	@Test
	void dbInfoShowsConfigDatabaseAndTheActiveAccountsCounts() throws Exception {
		// Alpha becomes active, and a war is saved for it without a commit. The rollback after the
		// box has closed removes the war again, so the count of 1 shows the box saw the
		// uncommitted row.
		accountBox.setSelectedIndex(1);
		War war = new War();
		war.setAccount(dm.getActiveAccount().getId());
		war.setName("War");
		DatabaseFactory.getDao(WarDao.class).save(war);

		// Started before the click, because doClick on the menu item blocks while the modal box is
		// open. The watcher collects the box's ReportText fields and then disposes the box, which
		// lets doClick return.
		CompletableFuture<List<ReportText>> box = Gui.closeWhenShown(DbInfoBox.class, b -> Gui.find(b, ReportText.class));
		frame.getJMenuBar().getMenu(1).getItem(1).doClick();
		List<ReportText> texts = box.get(10, SECONDS);
		DatabaseFactory.rollback();
		// Text 1 holds the absolute path of the datasource file, and text 3 holds the database
		// URL, which names this temp directory.
		assertEquals(dir.resolve("datasource.properties").toAbsolutePath().toString(), texts.get(1).getText());
		assertTrue(texts.get(3).getText().contains("memory:" + dir.getFileName()));
		// wars, battle reports, recycling reports, players
		assertEquals("1 0 0 0", texts.get(6).getText() + " " + texts.get(8).getText() + " " + texts.get(10).getText() + " " + texts.get(12).getText());
	}

	@Test
	void helpMenuOpensAboutAndHelp() throws Exception {
		JMenu help = frame.getJMenuBar().getMenu(2);
		// Help item 1 opens the about box, and item 0 opens the help box. Each watcher is set up
		// before its click for the same blocking reason.
		CompletableFuture<AboutBox> about = Gui.closeWhenShown(AboutBox.class, b -> b);
		help.getItem(1).doClick();
		assertNotNull(about.get(10, SECONDS));
		CompletableFuture<String> box = Gui.closeWhenShown(HelpBox.class, HelpBox::getTitle);
		help.getItem(0).doClick();
		assertEquals(dm.getI18nText("HelpBox.title"), box.get(10, SECONDS));
	}

	@Test
	void exitStoresTheWindowSizeForTheNextStart() throws Exception {
		Dimension size = new Dimension(700, 500);
		// The loop below waits up to 100 × 50 ms = 5 s for the resize to reach the configuration.
		frame.setSize(size);
		// componentResized arrives through the event queue
		for (int i = 0; i < 100 && !size.equals(dm.getApplicationConfiguration().getMainFrameSize()); i++) {
			Thread.sleep(50);
		}
		// what jMenuFileExit_actionPerformed does before System.exit
		DatabaseFactory.getDao(ApplicationConfigurationDao.class).save(dm.getApplicationConfiguration());
		DatabaseFactory.commit();
		dm.close();

		// The new frame takes its size from the stored configuration.
		assertEquals(size, new MainFrame().getSize());
	}
}
