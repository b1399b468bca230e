/*
 * Uses the model's column name under the mouse as the header tooltip. Both constructors disable
 * column dragging. An empty name yields no tooltip.
 */
package drarevan.table;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class TooltipTableHeader extends JTableHeader {

	private static final long serialVersionUID = -5084733589389608262L;

	public TooltipTableHeader() {
		super();
		setReorderingAllowed(false);
	}
	
	public TooltipTableHeader(TableColumnModel cm) {
		super(cm);
		setReorderingAllowed(false);
	}
	
	
	@Override
	public String getToolTipText(MouseEvent e) {
		String result = null;
		int column = columnModel.getColumnIndexAtX(e.getX());
		// Converted to the model index, so the name comes from the model column actually shown at
		// that x position.
		int realIndex = table.convertColumnIndexToModel(column);
		result = table.getModel().getColumnName(realIndex);
		if(result != null && result.length()==0) {
			result = null;
		}
		return result;
	}
}
