/*
 * Builds cell tooltips from the raw model value under the mouse and installs TooltipTableHeader
 * for header tooltips. Non-blank strings show as they are. Non-zero numbers go through
 * DataManager.format, and players show by name. Cost values are rendered by the model when it
 * implements CostRenderer. getFont falls back to the look-and-feel "Table.font" until a font is
 * stored here.
 */
package drarevan.table;

import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import drarevan.DataManager;
import drarevan.components.Cost;
import drarevan.persistence.Player;

public class TooltipTable extends JTable {

	private static final long serialVersionUID = 5374293775888082770L;

	private Font font;
	
	public TooltipTable() {
		super();
	}
	
	public TooltipTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}
	
	public TooltipTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}
	
	public TooltipTable(TableModel dm, TableColumnModel cm,
			ListSelectionModel sm) {
		super(dm, cm, sm);
	}
	
	public TooltipTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}
	
	public TooltipTable(TableModel dm) {
		super(dm);
	}
	
	@Override
	protected JTableHeader createDefaultTableHeader() {
        // JTable calls this while it is constructed, so every constructor above gets the tooltip
        // header.
        return new TooltipTableHeader(columnModel);
    }
	
	@Override
	public String getToolTipText(MouseEvent e) {
		String result = null;
		
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		int mrow = convertRowIndexToModel(row);
		// Outside any column, col is -1; convertColumnIndexToModel passes negatives through
		// unchanged, so the check below gives no tooltip.
		int mcol = convertColumnIndexToModel(col);
		
		if(mrow >= 0 && mcol >=0) {
			// Reads the model, not the renderer, so the tooltip can differ from the text shown in
			// the cell.
			Object data = getModel().getValueAt(mrow, mcol);
			if(data instanceof String) {
				result = data.toString();
				if(result.trim().length() == 0) {
					result = null;
				}
			} else if(data instanceof Number) {
				// Zero gives no tooltip; 1500 gives DataManager.format(1500).
				if(((Number)data).longValue() != 0) {
					result = DataManager.format(((Number)data).longValue());
				}
			} else if(data instanceof Player) {
				Player player = (Player) data;
				StringBuilder tooltip = new StringBuilder();
				tooltip.append(player.getName());
				result = tooltip.toString();
				if(result.trim().length() == 0) {
					result = null;
				}

			} else if(data instanceof Cost && getModel() instanceof CostRenderer) {
				result = ((CostRenderer) getModel()).renderCost((Cost)data);
			}
		}
		return result;
	}
	
	@Override
	public Font getFont() {
		// Null until setFont stores a font on this table.
		Font result = font;
		if(result == null) {
			result = (Font) UIManager.getDefaults().get("Table.font");
		}
		return result;
	}
	
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		this.font = font;
	}
}
