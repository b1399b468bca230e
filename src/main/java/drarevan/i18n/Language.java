package drarevan.i18n;

/**
 * The languages of the program's texts and of the reports. The name of a constant is stored in
 * the database and in exported files, names the text bundle drarevan/i18n/&lt;name&gt;.properties
 * and is itself a text key.
 */
public enum Language {
	english
}
