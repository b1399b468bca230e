/*
 * Tests DataManager helpers on a schema loaded into an in-memory Derby database. It covers lenient
 * number parsing, message formatting of i18n keys, the version kept on an application root
 * element, and how EnumWrapper instances match inside a Swing combo box. The database and the one
 * DataManager are built once, before all tests, and every test shares them.
 */
package drarevan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import drarevan.components.EnumWrapper;
import drarevan.components.Version;
import drarevan.i18n.Language;

class DataManagerTest {

	/**
	 * JUnit fills this static directory once for the class, and TestDatabase writes the datasource
	 * file into it.
	 */
	@TempDir
	static Path dir;

	static DataManager dm;

	@BeforeAll
	static void open() throws Exception {
		TestDatabase.create(dir);
		// Built only after TestDatabase.create, so the configuration directory property and the
		// schema are in place when it starts.
		dm = new DataManager();
	}

	@Test
	void parseLongAttributeIsLenient() {
		// A dot counts as a grouping separator and a leading blank is tolerated. Text that is no
		// number gives 0 rather than an exception.
		assertEquals(1250, DataManager.parseLongAttribute("1.250"));
		assertEquals(5, DataManager.parseLongAttribute(" 5"));
		assertEquals(0, DataManager.parseLongAttribute("x"));
	}

	@Test
	void textLookUpFillsInTheArguments() {
		// a key the bundle lacks stands for its own text
		assertEquals("3 of 4", dm.getI18nText("{0} of {1}", 3, 4));
		// The overload that takes a language formats the same way, with "W" filling {0}.
		assertEquals("war: W", dm.getI18nText(Language.english, "war: {0}", "W"));
	}

	@Test
	void documentVersionIsReadBackFromTheRoot() {
		Document document = new Parser().getDocument();
		dm.createAppRoot(document);
		// A newly created root carries the running program's version, as AboutBox reports it.
		assertEquals(AboutBox.getVersion().toString(), dm.getDocumentVersion(document).toString());

		Document foreign = new Parser().getDocument();
		foreign.appendChild(foreign.createElement("Other"));
		// A document whose root is some other element reads as 0.0.0.
		assertEquals("0.0.0", dm.getDocumentVersion(foreign).toString());
	}

	@Test
	void aNewWrapperSelectsItsConstantInACombo() {
		JComboBox<EnumWrapper<Version>> combo = new JComboBox<EnumWrapper<Version>>();
		for (Version version : Version.values()) {
			combo.addItem(new EnumWrapper<Version>(dm, version));
		}
		// A new wrapper, not one of the added items, is selected. A non-editable JComboBox selects
		// only an item equal to the object it is given, so this passes only if two wrappers of the
		// same constant are equal.
		combo.setSelectedItem(new EnumWrapper<Version>(dm, Version.v20));
		assertEquals(Version.v20, ((EnumWrapper<?>) combo.getSelectedItem()).getBase());
		assertEquals(dm.getI18nText("v20"), combo.getSelectedItem().toString());
	}
}
