package drarevan.views;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import drarevan.Gui;
import drarevan.MainFrame;
import drarevan.TestDatabase;
import drarevan.components.Version;
import drarevan.components.WarData;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.dao.AccountDao;

/**
 * Drives the war views of the main window as a user does: accounts chosen, wars made in the
 * WarBox, reports pasted into the BattleReportBox, clicks and keys sent to the tables.
 */
class WarDriver {

	static MainFrame frame;

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step on the event thread, where the window's own events run, and throws what it throws. */
	static void edt(Step step) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					step.run();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	static void start(Path dir) throws Throwable {
		TestDatabase.create(dir);
		edt(() -> frame = new MainFrame());
	}

	/** Stores a new account and makes it the active one, as choosing it in the account box does. */
	static Account account(String name, Version version) throws SQLException {
		Account account = new Account(name, false);
		account.setLanguage(Language.english);
		account.setVersion(version);
		DatabaseFactory.getDao(AccountDao.class).save(account);
		DatabaseFactory.commit();
		use(account);
		return account;
	}

	static void use(Account account) {
		frame.getDataManager().setActiveAccount(account);
		frame.updatePane();
	}

	/** Types the three names into the box and returns its OK button. */
	static AbstractButton fill(WarBox box, String name, String red, String blue) {
		List<JTextField> fields = Gui.find(box, JTextField.class);
		fields.get(0).setText(name);
		fields.get(1).setText(red);
		fields.get(2).setText(blue);
		return Gui.button(box, "OK");
	}

	/** Makes a war through the summary's WarBox; returns the row it adds to the list. */
	static WarData war(String name, String red, String blue, long start) {
		SummaryPane summary = frame.getSummaryPane();
		WarBox box = new WarBox(summary);
		Gui.find(box, JSpinner.class).get(0).setValue(new Date(start));
		fill(box, name, red, blue).doClick();
		return summary.model.getRow(summary.model.getRowCount() - 1);
	}

	/** Opens the war's details tab, as Show in the war list does. */
	static DetailsPane open(WarData war) {
		SummaryPane summary = frame.getSummaryPane();
		summary.showDetails(war);
		return (DetailsPane) summary.pane.getSelectedComponent();
	}

	/** Pastes the text into a new BattleReportBox of the war, as Import in the details tab opens it. */
	static BattleReportBox paste(WarData war, String text) {
		BattleReportBox box = new BattleReportBox(frame, war);
		Gui.find(box, JTextArea.class).get(0).setText(text);
		return box;
	}

	/** Chooses the fight (1 red attacks, 2 blue attacks) and the two alliance tags, then clicks OK. */
	static void save(BattleReportBox box, int fight, String attackerTag, String defenderTag) {
		List<JComboBox> boxes = Gui.find(box, JComboBox.class);
		boxes.get(1).setSelectedIndex(fight);
		boxes.get(2).setSelectedItem(attackerTag);
		boxes.get(3).setSelectedItem(defenderTag);
		Gui.button(box, "OK").doClick();
	}

	/** The cells of the first row of the table's model. */
	static List<Object> row(JTable table) {
		List<Object> cells = new ArrayList<Object>();
		for (int c = 0; c < table.getModel().getColumnCount(); c++) {
			cells.add(table.getModel().getValueAt(0, c));
		}
		return cells;
	}

	/** The table below the pane whose model is of the given class. */
	static JTable table(Container pane, Class<?> model) {
		return Gui.find(pane, JTable.class).stream().filter(t -> model.isInstance(t.getModel())).findFirst().get();
	}

	static void click(JTable table, int row, int column, int count) {
		Rectangle r = table.getCellRect(row, column, true);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, count, false, MouseEvent.BUTTON1));
	}

	/** Presses and releases the key on the component; its key listeners get both events. */
	static void key(Component c, int code, int modifiers) {
		for (KeyListener listener : c.getKeyListeners()) {
			listener.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
			listener.keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
		}
	}

	static long count(String sql, long... ids) throws SQLException {
		PreparedStatement statement = DatabaseFactory.getConnection().prepareStatement(sql);
		for (int i = 0; i < ids.length; i++) {
			statement.setLong(i + 1, ids[i]);
		}
		ResultSet rs = statement.executeQuery();
		rs.next();
		long n = rs.getLong(1);
		statement.close();
		return n;
	}

	static String text(String name) throws IOException {
		return new String(WarDriver.class.getResourceAsStream("/reports/" + name).readAllBytes(), StandardCharsets.UTF_8);
	}
}
