/*
 * Edits table cells with one reused JSpinner that wraps the given SpinnerModel. Each editing
 * session loads the cell value into the spinner, and getCellEditorValue reads the spinner's
 * current value back when editing stops. A mouse event starts editing after a single click.
 */
package drarevan.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.table.TableCellEditor;

public class SpinnerCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 8559972395158246159L;
	
	private JSpinner spinner;
	
	public SpinnerCellEditor(SpinnerModel model) {
		spinner = new JSpinner();
		spinner.setModel(model);
	}

	@Override
	public Object getCellEditorValue() {
		return spinner.getValue();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The value goes to the model, which throws IllegalArgumentException for a value it cannot
		// hold.
		spinner.setValue(value);
		return spinner;
	}
	
	@Override
	public boolean isCellEditable(EventObject eo) {
		boolean result = true;
		if(eo instanceof MouseEvent) {
			// Mouse events need at least one click; keyboard and other events always start
			// editing.
			result = ((MouseEvent)eo).getClickCount() >= 1;
		}
		return result;
	}
}
