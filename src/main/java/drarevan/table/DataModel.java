package drarevan.table;

import java.util.Collection;

/**
 * This interface is used by some {@link javax.swing.table.TableModel} implementations.
 * 
 */
public interface DataModel<T> {
	/**
	 * Add a new row at the end of the table.
	 * 
	 * @param data the data to be added
	 */
	void addRow(T data);

	/**
	 * Returns the entry of the selected index.
	 * 
	 * @param selectedIndex
	 *            the index of the selected entry
	 * @return the data structure found at the specified index.
	 */
	T getRow(int selectedIndex);
	
	/**
	 * Removes the table entry with index <code>selectedRow</code>.
	 * 
	 * @param selectedRow row index
	 * @return the value of the entry at the specified row
	 * 
	 * @see java.util.List#remove(int)
	 */
	T removeRow(int selectedRow);
	
	/**
	 * Refills the table with the specified data. The data will completely
	 * replace the old data. This method needs to be used if all entries should
	 * be read from a data source.
	 * 
	 * @param src list of entries
	 */
	void setData(Collection<? extends T> src);
}
