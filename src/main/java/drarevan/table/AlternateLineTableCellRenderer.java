package drarevan.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is used for rendering default table cells with alternate line
 * highlighting. The GUI looks much more beautiful if the cells in each table
 * line have the same color and the line color alternates.
 * 
 */
public class AlternateLineTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 550851450050603301L;

	/**
	 * Scales each RGB channel; for example, a red value of 200 becomes 180.
	 */
	private static double FACTOR = 0.9d;

	/**
	 * When no color is given, this is taken from the first rendered unselected cell and then kept
	 * for all later rows.
	 */
	Color bg = null;

	/**
	 * Creates a new table cell renderer. The background color of the first
	 * rendered unselected component will be used for even rows.
	 */
	public AlternateLineTableCellRenderer() {
	}

	/**
	 * Creates a new table cell renderer using the provided background color.
	 * 
	 * @param bg the background color used for even rows
	 */
	public AlternateLineTableCellRenderer(Color bg) {
		this.bg = bg;
	}

	/**
	 * If the given value is a {@link JComponent} then it will be returned.
	 * All other values will be handled as {@link DefaultTableCellRenderer}
	 * cells. If the cell is not selected, then the stored background color will
	 * be used for even rows and a darker one for odd rows.
	 * 
	 * @param table
	 *            the table used for rendering
	 * @param value
	 *            the value to assign to the cell at <code>[row, column]</code>
	 * @param isSelected
	 *            true if cell is selected
	 * @param hasFocus
	 *            true if cell has focus
	 * @param row
	 *            the row of the cell to render
	 * @param column
	 *            the column of the cell to render
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (bg == null && !isSelected) {
			bg = c.getBackground();
		}
	    
	    // Component values are returned as they are, without striping.
	    if (value instanceof JComponent) {
	    	c = (Component) value;
	    }
	    else if (!isSelected) {
	    	// Uses the view row, so the stripes follow the displayed order after sorting.
	    	if (row % 2 != 0) {
	    		c.setBackground(darker(bg));
	        } else {
	        	c.setBackground(bg);
	        }
	    }

	    return c;
    }

	/**
	 * Create a darker color of the given one. The {@link #FACTOR} has a fixed
	 * value of 0.9, i.e. the color has 90% of the original RGB value, the
	 * alpha value is kept. No property can be negative.
	 * 
	 * @param color
	 *            the color to be evaluated
	 * @return a darker color of the given one
	 */
	public Color darker(Color color) {
		// The cast truncates: (200, 100, 50, a) becomes (180, 90, 45, a).
		return new Color(Math.max((int) (color.getRed() * FACTOR), 0),
				Math.max((int) (color.getGreen() * FACTOR), 0),
				Math.max((int) (color.getBlue() * FACTOR), 0), color
						.getAlpha());
	}

	/**
	 * Returns a version of the given color that is appropriate to use for a cell line in the table. The
	 * returned color is a darker version of the given one with an alpha value of 68<br>
	 * 
	 * @param c the color to be evaluated
	 * @return a darker transparent version of the given color
	 * @see #getLighterColor(Color)
	 */
	public Color getDarkerColor(Color c) {
		// Example: (200, 100, 50) becomes (180, 90, 45) with alpha 68, because darker keeps the
		// alpha.
		return darker(new Color(c.getRed(), c.getGreen(),
				c.getBlue(), 68));
	}

	/**
	 * Returns a version of the given color that is appropriate to use for a cell line in the table. The
	 * returned color is a lighter transparent version of the given one with an alpha value of 32<br>
	 * 
	 * @param c the color to be evaluated
	 * @return a lighter transparent version of the given color
	 * @see #getDarkerColor(Color)
	 */
	public static Color getLighterColor(Color c) {
		// Only the alpha is replaced; the RGB values stay the same.
		return new Color(c.getRed(), c.getGreen(),
				c.getBlue(), 32);
	}
}
