package drarevan.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import drarevan.components.Colors;
import drarevan.components.Side;
import drarevan.components.WarData;
import drarevan.persistence.BattleReport;
import drarevan.persistence.Party;

/**
 * This renderer colorize table cells containing battle record resources.
 * The battle resource colour will be used as background cell colour.
 * 
 */
public class BattleRecordTableCellRenderer extends NumberTableCellRenderer {

	private static final long serialVersionUID = 1982714155020060538L;
	
	private WarData warData;
	
	/**
	 * Create a new cell renderer using the side colours of the given war data.
	 * 
	 * @param warData the source for the side colours
	 */
	public BattleRecordTableCellRenderer(WarData warData) {
		this.warData = warData;
	}

	/**
	 * This method fills the attacker and defender cells with the colour of the
	 * owning side and the resource cells with the colour of the resource. For
	 * this colour a transparency will be set to make the number visible.
	 * 
	 * @param table the table used for rendering
	 * @param value the value to assign to the cell at <code>[row, column]</code>
	 * @param isSelected true if cell is selected
	 * @param hasFocus true if cell has focus
	 * @param row the row of the cell to render
	 * @param column the column of the cell to render
	 * @return a Component whose paint method will render the specified value    
	 * 
	 * @see NumberTableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 * @see WarData#getSide(Side)
	 * @see JTable#convertColumnIndexToModel(int)
	 * @see JTable#convertRowIndexToModel(int)
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// With any other model, cells are rendered as plain striped numbers.
		if ((table == null) || !(table.getModel() instanceof BattleReportTableModel)) {
			return c;
		}
		
		BattleReportTableModel model = (BattleReportTableModel) table.getModel();
		
		Color color = null;
		
		// Converted so the model column constants still match after the user reorders columns.
		int col = table.convertColumnIndexToModel(column);
				
		switch (col) {
		case BattleReportTableModel.ATTACKER:
		case BattleReportTableModel.DEFENDER:
			// The row is looked up by its model index, because sorting changes the view order.
			// Striping below still uses the view row.
			int modelRow = table.convertRowIndexToModel(row);
			BattleReport data = model.getRow(modelRow);
			// get the colour for the owner
			Party red = this.warData.getSide(Side.Red);
			Party blue = this.warData.getSide(Side.Blue);
			if (col == BattleReportTableModel.ATTACKER) {
				// A party id that is not red's is shown in blue's color, whatever party it is.
				if (red.getId().longValue() == data.getAttacker()) {
					color = red.getUpperColor();
				}
				else {
					color = blue.getUpperColor();
				}
			}
			else {
				if (red.getId().longValue() == data.getDefender()) {
					color = red.getUpperColor();
				}
				else {
					color = blue.getUpperColor();
				}
			}
			break;
		case BattleReportTableModel.IRON:
			color = Colors.IRON;
			break;
		case BattleReportTableModel.METAL:
			color = Colors.METAL;
			break;
		case BattleReportTableModel.KRYPTONITE:
			color = Colors.KRYPTONITE;
			break;
		case BattleReportTableModel.SPICE:
			color = Colors.SPICE;
			break;
		}
		
		// Selected cells and columns without a color keep the background set by the superclass.
		if ((color != null) && !isSelected) {
			if (row % 2 != 0) {
				// Odd view rows use a darker color with alpha 68, and even rows use the original
				// color with alpha 32, so colored columns still alternate.
				c.setBackground(this.getDarkerColor(color));
			} else {
				c.setBackground(BattleRecordTableCellRenderer.getLighterColor(color));
			}
		}
		
		return c;
    }

	/**
	 * Same result as the inherited method.
	 */
	@Override
    public Color getDarkerColor(Color c) {
		return darker(new Color(c.getRed(), c.getGreen(),
				c.getBlue(), 68));
    }

	/**
	 * Static, so it hides the parent method rather than overriding it; below it is called through
	 * the class name.
	 */
	public static Color getLighterColor(Color c) {
		return new Color(c.getRed(), c.getGreen(),
				c.getBlue(), 32);
	}
}
