package drarevan.persistence;

import drarevan.components.Version;
import drarevan.i18n.Language;

/**
 * Represents an account
 */
public class Account extends DbObject<Account> implements Comparable<Account> {

	// Fields
	private String name;
	private boolean defaultAccount;
	private int index;
    private Language language;
    /**
     * New accounts start on Version.v13 unless a setter or a copy overrides it.
     */
    private Version version = Version.v13;

    // Constructors
	/** default constructor */
	public Account() {
	}

	/**
	 * Constructor
	 * @param name String representing the name of the account
	 * @param defaultAccount set if this is the default account
	 */
	public Account(String name, boolean defaultAccount) {
		this.name = name;
		this.defaultAccount = defaultAccount;
	}

	/**
	 * Copy-Constructor
	 * @param account other instance to copy
	 */
	public Account(Account account) {
		// Copies the id as well, unlike update, so the copy keeps the same id.
		assign(account);
	}

    // Accessors
	/**
	 * Gets the name
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name
	 * @param name Name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns true if this is the default account
	 * @return boolean
	 */
	public boolean isDefault() {
		return defaultAccount;
	}

	/**
	 * Marks this account as the default account.
	 * @param defaultAccount boolean
	 */
	public void setDefault(boolean defaultAccount) {
		this.defaultAccount = defaultAccount;
	}

	/**
	 * Returns the language
	 * @return Language
	 */
	public Language getLanguage() {
		return language;
	}

	/**
	 * Sets the language of this account.
	 * @param language Language
	 */
	public void setLanguage(Language language) {
		this.language = language;
	}

	/**
	 * Returns the version
	 * @return Version
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * Sets the version of this account.
	 * @param version Version
	 */
	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Gets the index
	 * @return int
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the index
	 * @param index int
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Updates this instance with the given data
	 * @param account Account
	 */
	@Override
	public void update(Account account) {
		// Copies every field except the id, which stays this instance's own.
		this.name = account.name;
		this.defaultAccount = account.defaultAccount;
		this.index = account.index;
	    this.language = account.language;
	    this.version = account.version;
	}

	/**
	 * String representation of this Account
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the name is returned, so the name is what shows wherever an Account is printed.
		return name;
	}

	/**
	 * Compares account names
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
    @Override
	public boolean equals(Object o) {
        // Identity is the name alone: accounts with different ids but the same name are equal. The
        // name must be non-null here and in hashCode and compareTo.
        boolean result = false;
        if (o instanceof Account)
            result = name.equals(((Account) o).name);
        return result;
	}

    /**
     * Returns the hash code of this account, based on the name
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Must stay consistent with equals, which also compares only the name.
        return name.hashCode();
    }

	/**
	 * Compares this instance to another instance of the same type, based on the name.
	 * @param account a given instance
	 * @return see {@link java.lang.String#compareTo(String str)}
	 */
	public int compareTo(Account account) {
		// Ordering is by name and is case-sensitive, as String.compareTo is.
		return name.compareTo(account.name);
	}

	/**
	 * Assigns all field contents from the given instance to this object
	 * @param account other instance to copy
	 */
	private void assign(Account account) {
		setId(account.getId());
		this.name = account.name;
		this.defaultAccount = account.defaultAccount;
		this.index = account.index;
		this.language = account.language;
		this.version = account.version;
	}
}
