/*
 * Drives the account dialog end to end against a temporary database. One box creates accounts, has
 * a duplicate name refused with a message, then renames, moves, changes the default and removes
 * rows in its table before OK commits them. A second box is closed by its window, and its edits
 * must reach neither the database nor the main frame's account list. The helpers read the stored
 * rows by SQL and the listed names from the frame's first combo box.
 */
package drarevan;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarevan.components.EnumWrapper;
import drarevan.components.Version;
import drarevan.persistence.DatabaseFactory;
import drarevan.table.AccountTableModel;

class AccountBoxTest {

	private static List<String> stored() throws Exception {
		List<String> rows = new ArrayList<String>();
		// Reads the table directly in SEQUENCE order, so the checks see what the database holds
		// rather than what the dialog's model shows.
		ResultSet rs = DatabaseFactory.getConnection().createStatement().executeQuery("SELECT NAME, VERSION, ISDEFAULT FROM account ORDER BY SEQUENCE");
		while (rs.next()) {
			rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getBoolean(3));
		}
		rs.close();
		return rows;
	}

	private static List<String> listed(MainFrame frame) {
		JComboBox<?> box = Gui.find(frame.getContentPane(), JComboBox.class).get(0);
		List<String> names = new ArrayList<String>();
		// Starts at index 1, so item 0 is left out of the compared names.
		for (int i = 1; i < box.getItemCount(); i++) {
			names.add(box.getItemAt(i).toString());
		}
		return names;
	}

	@Test
	void accountsAreCreatedEditedMovedRemovedAndKeptOnlyOnOk(@TempDir Path dir) throws Exception {
		// Must run before MainFrame is built, because the DataManager constructor opens the
		// database.
		TestDatabase.create(dir);
		MainFrame frame = new MainFrame();
		DataManager dm = frame.getDataManager();
		AccountBox box = new AccountBox(frame);
		JTextField name = Gui.find(box, JTextField.class).get(0);
		JTable table = Gui.find(box, JTable.class).get(0);
		name.setText("Alpha");
		Gui.button(box, dm.getI18nText("Account.create")).doClick();
		name.setText("Beta");
		Gui.find(box, JComboBox.class).get(1).setSelectedItem(new EnumWrapper<Version>(dm, Version.v20));
		Gui.button(box, dm.getI18nText("Account.create")).doClick();

		name.setText("Alpha");
		// Registered before the click, because the refusal dialog opens during it; the future
		// yields the dialog's message.
		CompletableFuture<Object> refused = Gui.closeWhenShown(JDialog.class, d -> Gui.find(d, JOptionPane.class).get(0).getMessage());
		Gui.button(box, dm.getI18nText("Account.create")).doClick();
		assertEquals(dm.getI18nText("Account.already.exists"), refused.get(10, SECONDS));
		// Still two rows: the refused duplicate was not added.
		assertEquals(2, table.getRowCount());
		// a language cell edited in the table leaves the form's two combos in place
		table.editCellAt(0, 2);
		table.getCellEditor().stopCellEditing();
		assertEquals(2, Gui.find(box, JComboBox.class).size());

		name.setText("Gamma");
		Gui.button(box, dm.getI18nText("Account.create")).doClick();
		table.setValueAt("Bravo", 1, 0);
		Rectangle down = table.getCellRect(0, AccountTableModel.DOWN, true);
		// The down arrow in row 0 moves Alpha below Bravo, giving the rows Bravo, Alpha, Gamma.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, down.x + 2, down.y + 2, 1, false, MouseEvent.BUTTON1));
		// Bravo becomes the default in place of Alpha, which was the first account
		table.setValueAt(Boolean.TRUE, 0, 1);
		// After the move, row 2 is Gamma.
		table.setRowSelectionInterval(2, 2);
		Gui.button(box, dm.getI18nText("Account.remove.selected")).doClick();
		Gui.button(box, dm.getI18nText("OK")).doClick();
		// Any open transaction is rolled back here, so rows still found afterwards prove that OK
		// committed them.
		DatabaseFactory.rollback();
		assertEquals(List.of("Bravo v20 true", "Alpha v13 false"), stored());

		// changes in a box closed by its window are dropped
		box = new AccountBox(frame);
		name = Gui.find(box, JTextField.class).get(0);
		name.setText("Delta");
		Gui.button(box, dm.getI18nText("Account.create")).doClick();
		Gui.find(box, JTable.class).get(0).setValueAt("Charlie", 0, 0);
		box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
		// Reloads the frame's combo box from the database, so listed shows the stored order.
		frame.updateAccounts();
		assertEquals(List.of("Bravo v20 true", "Alpha v13 false"), stored());
		assertEquals(List.of("Bravo", "Alpha"), listed(frame));
	}
}
