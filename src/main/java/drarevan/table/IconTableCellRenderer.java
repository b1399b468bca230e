package drarevan.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * This class is used for rendering default table cells. If the value to be
 * rendered is instance of {@link Icon}, then the text will be set empty.
 * 
 */
public class IconTableCellRenderer extends AlternateLineTableCellRenderer {

	private static final long serialVersionUID = 3188162716117784007L;

	/**
	 * This method takes the given value and if present it must be
	 * an {@link Icon}. The icon will be set and the text will be cleared. All
	 * other values will result in an empty icon. This means that all icons
	 * must be present in the model.<br>
	 * The call will be forwarded to {@link AlternateLineTableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)}.
	 * 
	 * @param table
	 *            the table in whose context the cell is rendered
	 * @param value
	 *            the value to be represented visually
	 * @param isSelected
	 *            how the selection should be visualized
	 * @param hasFocus the representation of a selection
	 * @param row
	 *            the row of the cell in the table
	 * @param column
	 *            the column of the cell in the table
	 */
	@Override	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof Icon) {
			// Clears the text that the superclass set from the icon's toString.
			this.setText("");
			this.setIcon((Icon) value);
		}
		else {
			// The same renderer is used for every cell, so an icon from a previous cell would
			// remain otherwise.
			this.setIcon(null);
		}
		return this;
	}
}
