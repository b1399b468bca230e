/*
 * Tints the metal and kryptonite columns of the recycling report table with their resource colours
 * on top of the number renderer. Odd and even rows alternate darker and lighter shades, and
 * selected cells keep the superclass colouring.
 */
package drarevan.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import drarevan.components.Colors;

public class RecyclingRecordTableCellRenderer extends NumberTableCellRenderer {

	private static final long serialVersionUID = 1982714155020060538L;

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		Component result 	= super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (table != null) {
			// Converted to the model index, so the tint stays with its column if the view reorders
			// columns.
			int modelColumn = table.convertColumnIndexToModel(column);
			Color color = null;
			switch (modelColumn) {
			case RecyclingReportTableModel.METAL:
				color = Colors.METAL;
				break;
			case RecyclingReportTableModel.KRYPTONITE:
				color = Colors.KRYPTONITE;
				break;
			}

			if (color != null && !isSelected) {
				// row is the view row, so the striping follows the displayed order: rows 1, 3, …
				// get the darker shade.
				if (row % 2 != 0) {
					result.setBackground(getDarkerColor(color));
				} else {
					result.setBackground(getLighterColor(color));
				}
			}
		}

		return result;
	}
}
