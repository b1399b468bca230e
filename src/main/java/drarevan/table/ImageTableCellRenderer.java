package drarevan.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The purpose of this class is to paint an image (icon) inside a table cell. For this task this
 * component uses a {@link JLabel} instance which will contain the icon.  
 * 
 */
public class ImageTableCellRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;
	/**
	 * Holds the delegate component from the most recent call; only its background is used.
	 */
	protected Component renderer;
	protected JLabel canvas;

	public ImageTableCellRenderer() {
		this.delegate = new AlternateLineTableCellRenderer();
		this.canvas = new JLabel();
		// Must be opaque, otherwise the background set below is not painted.
		this.canvas.setOpaque(true);
	}
	
	/**
	 * This method is invoked before the table is painted. Thus this method should do
	 * as little work as possible because it directly slows down the paint operation.
	 * <p>
	 * The {@link #delegate} renders the cell, then its background colour will be used as the background
	 * colour for the {@link #canvas} object. Using this trick this component honours colour changes if a row
	 * is marked.
	 * <p>
	 * If an icon is present in the value object then it will be displayed.
	 * 
	 * @param table the table in whose context the image will be used
	 * @param value the value to assign to the cell at <code>[row, column]</code>
	 * @param isSelected true if cell is selected
	 * @param hasFocus true if cell has focus
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Rendered only to get the stripe or selection background for this cell.
		this.renderer = this.delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// get appropriate background color e.g. alternating
		Color bg = this.renderer.getBackground();
		
		this.canvas.setBackground(bg);
		
		if ((value instanceof Icon)) {
			canvas.setIcon((Icon)value);
		}
		else {
			// The label is shared by all cells, so a previous icon must be removed.
			canvas.setIcon(null);
		}
		
		return this.canvas;		
	}

}
