/*
 * Starts the setup wizard on an empty in-memory Derby database. It picks the shipped schema file
 * and goes on, then waits up to a minute for Finish to become enabled and checks the log for the
 * seven CREATE TABLE statements. The wizard window is found among the open windows after
 * InitGui.main returns.
 */
package drarevan.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarevan.Gui;

class InitGuiTest {

	@Test
	void wizardListsTheSchemaRunsItAndShowsEachStatement(@TempDir Path dir) throws Exception {
		// an empty database, as before the first start
		Files.writeString(dir.resolve("datasource.properties"),
				"database.Driver=org.apache.derby.jdbc.EmbeddedDriver\n"
				+ "database.URL=jdbc:derby:memory:wizard;create=true\n");
		// Makes the program read this directory's datasource.properties, as TestDatabase does.
		System.setProperty("drarevan.configdir", dir.toString());
		InitGui.main(new String[0]);
		InitGui gui = (InitGui) Arrays.stream(Window.getWindows()).filter(InitGui.class::isInstance).findFirst().get();

		String schema = new File("sql/derby.sql").getAbsolutePath();
		JComboBox<?> files = Gui.find(gui.getContentPane(), JComboBox.class).get(0);
		// The item is given as an absolute path, and the box keeps exactly that text selected.
		files.setSelectedItem(schema);
		assertEquals(schema, files.getSelectedItem());
		Gui.button(gui.getContentPane(), "Next >>").doClick();

		// Finish ends the program with System.exit: it is only checked to come up
		AbstractButton finish = Gui.button(gui.getContentPane(), "Finish (x)");
		// Up to 1200 × 50 ms = 60 s for the statements to run.
		for (int i = 0; i < 1200 && !finish.isEnabled(); i++) {
			Thread.sleep(50);
		}
		assertTrue(finish.isEnabled());
		String log = Gui.find(gui.getContentPane(), JTextArea.class).get(0).getText();
		// A limit of -1 keeps trailing empty parts, so the number of parts minus one counts every
		// occurrence, even one at the very end.
		assertEquals(7, log.split("CREATE TABLE", -1).length - 1);
		assertTrue(log.contains("CREATE TABLE recyclingreport"));
	}
}
