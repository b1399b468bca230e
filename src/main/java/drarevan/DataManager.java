package drarevan;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import drarevan.components.CsvImportExportPane;
import drarevan.components.ImportExportPane;
import drarevan.components.Revision;
import drarevan.components.SiToolFileFilter;
import drarevan.components.Version;
import drarevan.components.WarData;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.ApplicationConfiguration;
import drarevan.persistence.DatabaseException;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.dao.AccountDao;
import drarevan.persistence.dao.ApplicationConfigurationDao;
import drarevan.persistence.dao.WarDataDao;

/**
 * The application logic: opens the database, holds the active account and the application
 * configuration, looks up the texts and reads and writes the XML files.
 */
public class DataManager {

	/** Name of the root element of an exported document. */
	private static final String appRoot = "Drarevan"; //$NON-NLS-1$

	/** Attribute of the root element holding the program version. */
	private static final String versionAttribute = "version"; //$NON-NLS-1$

	/** Size of the main window when none is stored. */
	private static final Dimension defaultSize = new Dimension(1024, 768);

	private Account activeAccount;

	private ApplicationConfiguration applicationConfiguration;

	private File currentDir;

	private Font defaultFont;

	/**
	 * Creates the data manager and opens the database.
	 * @throws IllegalStateException if the database cannot be opened
	 */
	public DataManager() {
		try {
			DatabaseFactory.open();
		} catch (DatabaseException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Formats a number with thousands separators.
	 * @param value number
	 * @return formatted number
	 */
	public static String format(long value) {
		return new DecimalFormat("#,##0").format(value); //$NON-NLS-1$
	}

	/**
	 * Parses a number leniently: blanks and the thousands separators '.' and ',' are dropped, so
	 * " 1.250" gives 1250. An invalid number gives 0.
	 * @param string text
	 * @return number
	 */
	public static long parseLongAttribute(String string) {
		long value = 0;
		if (string != null) {
			try {
				value = Long.parseLong(string.replaceAll("[\\s.,']", "")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return value;
	}

	/**
	 * Parses an integer leniently as {@link #parseLongAttribute(String)} does. An invalid number
	 * gives 0.
	 * @param string text
	 * @return number
	 */
	public static int parseIntegerAttribute(String string) {
		long value = parseLongAttribute(string);
		return value == (int) value ? (int) value : 0;
	}

	/**
	 * Returns the date format that prefixes the names of exported files.
	 * @return Format
	 */
	public static Format getFileFormat() {
		return new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
	}

	/**
	 * Returns the icon of the given class path resource.
	 * @param name resource name
	 * @return Icon
	 */
	public static Icon getIcon(String name) {
		return Resources.getIcon(name);
	}

	/**
	 * Returns the text of the key in the language of the active account.
	 * @param key text key
	 * @return text, or the key if there is none
	 */
	public String getI18nText(String key) {
		return getI18nText(getLanguage(), key);
	}

	/**
	 * Returns the text of the key in the language of the active account, with the arguments
	 * filled in.
	 * @param key text key
	 * @param args arguments for {0}, {1}, ...
	 * @return text
	 */
	public String getI18nText(String key, Object... args) {
		return getI18nText(getLanguage(), key, args);
	}

	/**
	 * Returns the text of the key in the given language.
	 * @param language language
	 * @param key text key
	 * @return text, or the key if there is none
	 */
	public String getI18nText(Language language, String key) {
		String text;
		try {
			text = ResourceBundle.getBundle("drarevan.i18n." + language.name()).getString(key); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			text = key;
		}
		return text;
	}

	/**
	 * Returns the text of the key in the given language, with the arguments filled in.
	 * @param language language
	 * @param key text key
	 * @param args arguments for {0}, {1}, ...
	 * @return text
	 */
	public String getI18nText(Language language, String key, Object... args) {
		String text = getI18nText(language, key);
		return args.length > 0 ? MessageFormat.format(text, args) : text;
	}

	private Language getLanguage() {
		return activeAccount != null && activeAccount.getLanguage() != null ? activeAccount.getLanguage() : Language.english;
	}

	/**
	 * Returns the active account.
	 * @return Account, null if none is active
	 */
	public Account getActiveAccount() {
		return activeAccount;
	}

	/**
	 * Sets the active account.
	 * @param account Account, null for none
	 */
	public void setActiveAccount(Account account) {
		this.activeAccount = account;
	}

	/**
	 * Returns the id of the active account.
	 * @return id, -1 if no account is active
	 */
	public long getActiveAccountId() {
		return activeAccount != null ? activeAccount.getId().longValue() : -1;
	}

	/**
	 * Returns the game version of the active account.
	 * @return Version, null if no account is active
	 */
	public Version getVersion() {
		return activeAccount != null ? activeAccount.getVersion() : null;
	}

	/**
	 * Reads all accounts from the database.
	 * @return accounts ordered by their index
	 * @throws SQLException
	 */
	public List<Account> getAccounts() throws SQLException {
		return DatabaseFactory.getDao(AccountDao.class).find();
	}

	/**
	 * Reads the wars of the active account from the database.
	 * @return war data
	 * @throws SQLException
	 */
	public Collection<? extends WarData> getWarData() throws SQLException {
		return DatabaseFactory.getDao(WarDataDao.class).findByAccount(getActiveAccountId());
	}

	/**
	 * Returns the application configuration, read from the database on the first call.
	 * @return ApplicationConfiguration
	 */
	public ApplicationConfiguration getApplicationConfiguration() {
		if (applicationConfiguration == null) {
			try {
				applicationConfiguration = DatabaseFactory.getDao(ApplicationConfigurationDao.class).get();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (applicationConfiguration == null) {
				applicationConfiguration = new ApplicationConfiguration();
				applicationConfiguration.setMainFrameSize(new Dimension(defaultSize));
			}
		}
		return applicationConfiguration;
	}

	/**
	 * Sets the default font of the program.
	 * @param font Font
	 */
	public void setDefaultFont(Font font) {
		this.defaultFont = font;
	}

	/**
	 * Ends the open transaction and closes the database.
	 */
	public void close() {
		try {
			DatabaseFactory.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		DatabaseFactory.close();
	}

	/**
	 * Returns the extension of exported XML files.
	 * @return extension with the dot
	 */
	public String getExtension() {
		return ".xml"; //$NON-NLS-1$
	}

	public File getCurrentDir() {
		return currentDir;
	}

	public void setCurrentDir(File currentDir) {
		this.currentDir = currentDir;
	}

	/**
	 * Returns the path of the database configuration file.
	 * @return String
	 */
	public String getConfigFile() {
		return DatabaseFactory.getConfigFile();
	}

	/**
	 * Returns the name of the connected database.
	 * @return String
	 */
	public String getDbName() {
		return DatabaseFactory.getConnectionName();
	}

	/**
	 * Appends the root element, carrying the program version, to the document.
	 * @param document empty document
	 */
	public void createAppRoot(Document document) {
		Element root = document.createElement(appRoot);
		root.setAttribute(versionAttribute, AboutBox.getVersion().toString());
		document.appendChild(root);
	}

	/**
	 * Returns the program version that wrote the document.
	 * @param document Document
	 * @return Revision, 0.0.0 if the document has none
	 */
	public Revision getDocumentVersion(Document document) {
		String[] parts = document.getDocumentElement().getAttribute(versionAttribute).split("\\."); //$NON-NLS-1$
		int[] numbers = new int[3];
		for (int i = 0; i < parts.length && i < numbers.length; i++) {
			numbers[i] = parseIntegerAttribute(parts[i]);
		}
		return new Revision(numbers[0], numbers[1], numbers[2]);
	}

	/**
	 * Lets the user choose a file of the pane's extensions and reads it as XML.
	 * @param pane pane that imports
	 * @return Document, null if the user cancelled or the file could not be read
	 */
	public Document readData(ImportExportPane pane) {
		Document document = null;
		JFileChooser chooser = createFileChooser(pane);
		if (chooser.showOpenDialog(pane.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			setCurrentDir(file.getParentFile());
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			} catch (Exception e) {
				pane.getMainFrame().showErrorInfo(e);
			}
		}
		return document;
	}

	/**
	 * Lets the user choose a file and saves the pane's data in it: as CSV for the extension
	 * ".csv" of a {@link CsvImportExportPane}, else as XML.
	 * @param pane pane that exports
	 */
	public void saveData(ImportExportPane pane) {
		JFileChooser chooser = createFileChooser(pane);
		chooser.setSelectedFile(new File(currentDir, pane.getFileName()));
		if (chooser.showSaveDialog(pane.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			setCurrentDir(file.getParentFile());
			String extension = ((SiToolFileFilter) chooser.getFileFilter()).getExtension();
			if (!file.getName().toLowerCase().endsWith(extension)) {
				file = new File(file.getPath() + extension);
			}
			if (".csv".equals(extension) && pane instanceof CsvImportExportPane) { //$NON-NLS-1$
				((CsvImportExportPane) pane).saveCsvData(file);
			} else {
				try {
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					transformer.transform(new DOMSource(pane.getData(new Parser())), new StreamResult(file));
				} catch (Exception e) {
					pane.getMainFrame().showErrorInfo(e);
				}
			}
		}
	}

	private JFileChooser createFileChooser(ImportExportPane pane) {
		JFileChooser chooser = new JFileChooser(pane.getCurrentDir());
		chooser.setAcceptAllFileFilterUsed(false);
		for (String extension : pane.getExtensions()) {
			chooser.addChoosableFileFilter(new SiToolFileFilter(extension.substring(1).toUpperCase(), extension));
		}
		chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
		return chooser;
	}
}
