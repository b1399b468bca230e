package drarevan.persistence;

/**
 * Superclass of every object that is stored in a database table. It holds the generated id.
 * @param <T> the type of the subclass itself
 */
public abstract class DbObject<T extends DbObject<T>> {

	// Fields
	/**
	 * Stays null until the object is stored or read from the database.
	 */
	private Long id;

	// Constructors
	/** default constructor */
	public DbObject() {
	}

	// Accessors
	/**
	 * Gets the id
	 * @return Long
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Sets the id
	 * @param id Long
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Updates this instance with the data of the given one, except the id.
	 * @param o other instance
	 */
	public abstract void update(T o);

	/**
	 * Two objects of the same class are equal when both have the same id. Objects without an id
	 * are only equal to themselves; subclasses add their own comparison for that case.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = this == o;
		if (!result && o != null && o.getClass() == getClass()) {
			Long other = ((DbObject<?>) o).id;
			result = id != null && id.equals(other);
		}
		return result;
	}

	/**
	 * Returns the hash code of the id.
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
