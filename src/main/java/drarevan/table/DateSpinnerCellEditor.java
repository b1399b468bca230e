package drarevan.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;

import drarevan.components.DateParser;

/**
 * The cell editor for invoking the date spinner for date editing.
 * 
 */
public class DateSpinnerCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 8559972395158246159L;
	
	private JSpinner spinner = new JSpinner();
	
	public DateSpinnerCellEditor() {
		// No minimum or maximum. The arrows step by hour when no field of the editor has the
		// caret.
		SpinnerDateModel model = new SpinnerDateModel(new Date(), null, null, Calendar.HOUR_OF_DAY);
		this.spinner.setModel(model);
		this.spinner.setEditor(new JSpinner.DateEditor(this.spinner, DateParser.dateFormat));
	}
	
	/**
	 * Sets the initial selection into the spinner. The given value will be used
	 * if it is a {@link Long} number representing the number of milliseconds
	 * since January 1, 1970, 00:00:00 GMT, otherwise the current time is used.
	 * 
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		Date date = new Date();
		
		// Any other value, including null, starts the spinner at the current time.
		if ((value instanceof Long)) {
			date.setTime((Long)value);
		}

		this.spinner.setValue(date);

		return this.spinner;
	}
	

	@Override
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			// A single click is enough to start editing.
			return ((MouseEvent) e).getClickCount() >= 1;
		}
		return true;
	}

	/**
	 * Returns a {@link Long} instance containing the selection.<p/>
	 * The number represents the milliseconds since January 1, 1970, 00:00:00 GMT.
	 * 
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {
		Calendar c = Calendar.getInstance();
		c.setTime((Date)this.spinner.getValue());
		// Returned as a Long in milliseconds, the same form that getTableCellEditorComponent
		// accepts.
		return c.getTimeInMillis();
	}

}
