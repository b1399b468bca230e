package drarevan.persistence.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import drarevan.MainFrame;
import drarevan.components.Side;
import drarevan.persistence.DatabaseException;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.DbObject;
import drarevan.persistence.LRUCache;

/**
 * shared insert, update, delete and lookup for one table, with an id cache whose size each
 * subclass sets.
 */
public abstract class BaseDao<T extends DbObject<T>> {
	private LRUCache<T> cache;
	/**
	 * placeholder id used before a generated key has been read
	 */
	protected static final long maxLowId = -1;

	public BaseDao(int cache) {
		this.cache = new LRUCache<T>(cache);
	}

	/**
	 * these strings are built while the base constructor runs, before any subclass field is set.
	 * so getTable must not depend on subclass instance fields.
	 */
	private final String COUNT = "SELECT COUNT(*) FROM " + this.getTable();
	private final String COUNTBYACCOUNT = "SELECT COUNT(*) FROM "
			+ this.getTable() + " WHERE ACCOUNT = ?";
	private final String DELETE = "DELETE FROM " + this.getTable()
			+ " WHERE ID=?";
	private final String FIND = "SELECT * FROM " + this.getTable();
	private final String FINDID = "SELECT ID FROM " + this.getTable();
	private final String GET = "SELECT * FROM " + this.getTable()
			+ " WHERE ID=?";

	public long count() throws SQLException {
		long result = 0;
		PreparedStatement countStatement = this.getConnection()
				.prepareStatement(COUNT);
		ResultSet resultSet = countStatement.executeQuery();

		if (resultSet.next()) {
			result = resultSet.getLong(1);
		}

		resultSet.close();
		countStatement.close();

		return result;
	}

	/**
	 * the table needs an ACCOUNT column. account must not be null, since it is unboxed.
	 */
	public long countByAccount(Long account) throws SQLException {
		long result = 0;
		PreparedStatement countStatement = this.getConnection()
				.prepareStatement(COUNTBYACCOUNT);

		countStatement.setLong(1, account);

		ResultSet resultSet = countStatement.executeQuery();

		if (resultSet.next()) {
			result = resultSet.getLong(1);
		}

		resultSet.close();
		countStatement.close();

		return result;
	}

	/**
	 * the subclass statement must be prepared with RETURN_GENERATED_KEYS. if no key comes back, o
	 * keeps its current id.
	 */
	protected T create(T o) throws SQLException {
		long generatedId = BaseDao.maxLowId;
		PreparedStatement createStatement = this.createStatement(o);
		try {
			createStatement.executeUpdate();
			ResultSet resultSet = createStatement.getGeneratedKeys();
			if (resultSet.next()) {
				generatedId = resultSet.getLong(1);
				o.setId(Long.valueOf(generatedId));
			}
			resultSet.close();
		} finally {
			createStatement.close();
		}

		return o;
	}

	protected abstract PreparedStatement createStatement(T o)
			throws SQLException;

	public final void delete(long id) throws SQLException {
		PreparedStatement deleteStatement = this.getConnection()
				.prepareStatement(DELETE);

		deleteStatement.setLong(1, id);
		deleteStatement.execute();
		deleteStatement.close();

		// removed from the cache as well, so a later get reads the database and finds nothing.
		this.cache.remove(Long.valueOf(id));
	}

	/**
	 * o must have an id.
	 */
	public final void delete(T o) throws SQLException {
		this.delete(o.getId().longValue());
	}

	/**
	 * reads all data
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<T> find() throws SQLException {
		PreparedStatement findStatement = this.getConnection()
				.prepareStatement(FIND);

		ResultSet resultSet = findStatement.executeQuery();

		List<T> result = createDTO(resultSet);

		resultSet.close();
		findStatement.close();

		return result;
	}

	public List<Long> findId() throws SQLException {
		PreparedStatement findStatement = this.getConnection()
				.prepareStatement(FINDID, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);

		ResultSet resultSet = findStatement.executeQuery();

		List<Long> result = new ArrayList<Long>();

		while (resultSet.next()) {
			Long id = Long.valueOf(resultSet.getLong("ID"));
			result.add(id);
		}

		resultSet.close();
		findStatement.close();

		return result;
	}

	/**
	 * reads the data that are unique, e.g. war by account and name. returns
	 * null if no data is found.
	 * 
	 * 
	 * @param o
	 * @return
	 * @throws SQLException
	 */
	protected abstract T findUnique(T o) throws SQLException;

	/**
	 * null id gives null. a cache hit skips the query. a found object is put into the cache again.
	 */
	public T get(Long id) throws SQLException {
		T result = null;

		if (id != null) {
			result = this.cache.get(id);

			if (result == null) {
				PreparedStatement getStatement = this.getConnection()
						.prepareStatement(GET);

				getStatement.setLong(1, id);

				ResultSet resultSet = getStatement.executeQuery();

				List<T> temp = this.createDTO(resultSet);
				resultSet.close();
				result = this.getFirst(temp);
				getStatement.close();
			}

			if (result != null) {
				this.updateCache(result);
			}
		}

		return result;
	}

	/**
	 * clears the cache.
	 */
	public void cleanupCache() {
		this.cache.clear();
	}

	/**
	 * reads information from the cache.
	 * 
	 * @param id
	 * @return
	 */
	protected T readCache(Long id) {
		return this.cache.get(id);
	}

	/**
	 * adds information to the cache. if the cache is filled the eldest entry
	 * will be removed.
	 * 
	 * @param o
	 */
	protected void updateCache(T o) {
		this.cache.put(o.getId(), o);
	}

	/**
	 * an id-less object that matches an existing row through findUnique updates that row instead
	 * of inserting a duplicate.
	 */
	public T save(T o) throws SQLException {
		// ---checks if the object already has an id---
		T result;

		if (o.getId() != null) {
			result = this.update(o);
		} else {
			T temp = this.findUnique(o);

			if (temp != null) {
				// in that case the stored instance, not o, is updated, returned and cached. o only
				// receives its id.
				temp.update(o);
				o.setId(temp.getId());
				result = this.update(temp);
			} else {
				result = this.create(o);
			}
		}

		// ---updates the cache---
		this.updateCache(result);

		return result;
	}

	/**
	 * converts the resultset into a list.
	 * 
	 * @return
	 */
	protected abstract List<T> createDTO(ResultSet resultSet)
			throws SQLException;

	protected Connection getConnection() throws DatabaseException {
		return DatabaseFactory.getConnection();
	}

	/**
	 * @return name of the table
	 */
	protected abstract String getTable();

	/**
	 * null for an empty list.
	 */
	protected T getFirst(List<T> list) {
		T result = null;
		if (list.size() > 0) {
			result = list.get(0);
		}
		return result;
	}

	/**
	 * replaces the wildcards * and ? by the SQL wildcards % and _; escaped
	 * wildcards are kept as literal * and ?
	 * 
	 * @param name
	 * @return
	 */
	protected String sqlSubstitute(String name) {
		// escapes are restored after the wildcards are replaced, e.g. "ab*" gives "ab%" and "a\*"
		// gives "a*". a '%' or '_' already in the name stays a SQL wildcard.
		return name.replace('*', '%').replace('?', '_').replace("\\%", "*")
				.replace("\\_", "?");
	}

	/**
	 * updates the object without caring about cache.
	 * 
	 * @param o
	 * @return
	 * @throws SQLException
	 */
	protected T update(T o) throws SQLException {
		// one statement per call. the subclass must bind every parameter, the id included.
		PreparedStatement updateStatement = this.updateStatement(o);

		try {
			updateStatement.executeUpdate();
		} finally {
			updateStatement.close();
		}

		return o;
	}

	protected abstract PreparedStatement updateStatement(T o)
			throws SQLException;

	/**
	 * A helper to convert the string into the appropriate side enumeration
	 * value.
	 * 
	 * @param key
	 * @return
	 */
	protected static Side getSide(String key) {
		return MainFrame.parseSideAttribute(key);
	}

	protected static String getSide(Side value) {
		// a null side is stored as null.
		return value != null ? value.name()
				: null;
	}
}
