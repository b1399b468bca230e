package drarevan.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * The purpose of this renderer is to show {@link Boolean} instances using a check box.<br> 
 * The renderer honours selection colours for the check box using the {@link AlternateLineTableCellRenderer}.
 * It is also possible to use icons instead of the check box marks to indicate selected and deselected values.
 * The icons must be set using the {@link #CheckBoxTableCellRenderer(Icon, Icon)} constructor. If icons are
 * used then values which are no {@link Boolean} instances are shown as an empty {@link JLabel}.
 * 
 */
public class CheckBoxTableCellRenderer implements TableCellRenderer {

	/**
	 * One check box is reused for every cell, so its state and icon are set again on each call.
	 */
	private JCheckBox component = new JCheckBox();
	private TableCellRenderer delegate;
	private Icon selectedIcon = null;
	private Icon unselectedIcon = null;
	private JLabel blank = new JLabel();
	
	/**
	 * Creates a new table call renderer for showing {@link Boolean} instances. The default {@link AlternateLineTableCellRenderer}
	 * is used as delegate for obtaining the cell colour.
	 */
	public CheckBoxTableCellRenderer() {
		this.delegate = new AlternateLineTableCellRenderer();
		this.component.setHorizontalAlignment(SwingConstants.CENTER);
		// A JLabel is not opaque by default and would not paint the background.
		this.blank.setOpaque(true);
	}
	
	/**
	 * Creates a new table call renderer for showing {@link Boolean} instances based on the given icons.
	 * 
	 * @param selectedIcon the icon for the selected state
	 * @param unselectedIcon the icon for the unselected state
	 * 
	 * @see #CheckBoxTableCellRenderer()
	 */
	public CheckBoxTableCellRenderer(Icon selectedIcon, Icon unselectedIcon) {
		this();
		this.selectedIcon = selectedIcon;
		this.unselectedIcon = unselectedIcon;
	}

	/**
	 * This method is invoked before the table is painted. Thus this method should do
	 * as little work as possible because it directly slows down the paint operation.
	 * <p>
	 * The {@link #delegate} renders the cell, then its background colour will be used as the background
	 * colour for the returned component. Using this trick this component honours
	 * colour changes if a row is marked.<br>
	 * The stored icons will be used as appropriate based on the value.
	 * <p>
	 * The {@link #component} check box will be returned, unless icons are used and the value is no
	 * {@link Boolean}; then the {@link #blank} component will be returned.
	 * 
	 * @param table the table in whose context the check box will be used
	 * @param value the value to assign to the cell at <code>[row, column]</code>
	 * @param isSelected true if cell is selected
	 * @param hasFocus true if cell has focus
	 * @return the component used for painting the cell
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The delegate is used only to work out the background, including stripes and selection;
		// its component is not returned.
		Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// get appropriate background color (e.g. alternating)
		Color bg = c.getBackground();
		
		// reuse the same check box instead of creating a new instance
		Component comp = this.component;
		// Only a value whose text is "true" (ignoring case) is checked; a Boolean and a String
		// behave the same here, and null is unchecked.
		this.component.setSelected(Boolean.parseBoolean(String.valueOf(value)));
		// Icons are used only when both are set; a single icon is ignored.
		if (this.selectedIcon != null && this.unselectedIcon != null) {
			if (value instanceof Boolean) {
				Icon i = ((this.component.isSelected()) ? selectedIcon : unselectedIcon);
				this.component.setIcon(i);
			}
			else {
				// With icons, a non-Boolean value such as the string "true" shows an empty cell.
				comp = this.blank;
			}
		}
				
		// Applied to whichever component is returned, so the blank label also shows the stripes.
		comp.setBackground(bg);
		
		return comp;		
	}
	
	/**
	 * This method provides the functionality of {@link JCheckBox#setHorizontalAlignment(int)}.
	 * @see JCheckBox#setHorizontalAlignment(int)
	 * @param horizontalAlignment 
	 */
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.component.setHorizontalAlignment(horizontalAlignment);
	}


}
