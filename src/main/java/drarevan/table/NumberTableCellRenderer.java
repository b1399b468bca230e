package drarevan.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import drarevan.DataManager;

/**
 * This class is used for rendering numbers in default table cells. All Numbers that are
 * displayed by this class are formatted and aligned to the right side; other values are
 * aligned to the left side.
 * 
 */
public class NumberTableCellRenderer extends AlternateLineTableCellRenderer {

	private static final long serialVersionUID = 2791643082756476431L;

	public NumberTableCellRenderer() {
		super();
	}

	public NumberTableCellRenderer(Color bg) {
		super(bg);
	}

	/**
	 * This method takes the given value and if instance of {@link Number} it will
	 * be represented by the specified Number as text, and aligned to the right hand side.<br>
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
		if (value instanceof Number) {
			// longValue truncates fractions, so 2.7 is shown as 2.
			String s = DataManager.format(((Number) value).longValue());
			setHorizontalAlignment(SwingConstants.RIGHT);
			setText(s);
		}
		else {
			// The instance is reused, so right alignment from a previous number would carry over
			// without this reset.
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		return this;
	}
}
