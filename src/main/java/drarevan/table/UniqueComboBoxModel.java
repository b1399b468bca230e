/*
 * Ignores adding or inserting an element that getIndexOf already finds in the list. For example,
 * adding "a" twice keeps a single entry.
 */
package drarevan.table;

import javax.swing.DefaultComboBoxModel;

public class UniqueComboBoxModel extends DefaultComboBoxModel {

	private static final long serialVersionUID = -7499795910107559412L;

	@Override
	public void addElement(Object obj) {
		if(getIndexOf(obj) < 0) {
			super.addElement(obj);
		}
	}
	
	@Override
	public void insertElementAt(Object obj, int index) {
		if(getIndexOf(obj) < 0) {
			super.insertElementAt(obj, index);
		}
	}
}
