package drarevan.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import drarevan.components.DateParser;

/**
 * This renderer is used to convert table cell entries which are dates stored as long
 * values to text having the format as defined by {@link DateParser#dateFormat}.
 * 
 */
public class DateCellRenderer extends AlternateLineTableCellRenderer {

	private static final long serialVersionUID = 4325019266377370024L;

	public DateCellRenderer() {
		super();
		// Dates are right aligned.
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	/**
	 * This method takes the given value and if instance of long it will
	 * be treated as date stored as long and the date string will be set as the text to
	 * be displayed.<br>
	 * The call will be forwarded to {@link AlternateLineTableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)}.
	 * 
	 * @param table
	 *            the table in whose context the cell is rendered
	 * @param value
	 *            the value to be represented visually
	 * @param isSelected
	 *            how the selection should be visualized
	 * @param row
	 *            the row of the cell in the table
	 * @param column
	 *            the column of the cell in the table
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass sets the stripes and the default text; only Long values are then replaced
		// by a formatted date. All other values keep the superclass text.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof Long) {
			this.setText(DateParser.format(((Long) value).longValue()));
		}
		
		return this;
	}
}
