package drarevan.views;

import java.awt.Color;

import javax.swing.JFrame;

import drarevan.DataManager;

/**
 * Window showing one stored report on a dark background. It is disposed when closed.
 */
public class ReportView extends JFrame {
	private static final long serialVersionUID = 2958263385913315744L;

	/** light text on the dark backgrounds */
	protected Color fg = new Color(220, 220, 220);
	/** background of the window */
	protected Color bg = Color.black;
	/** background of plain rows */
	protected Color neutral = new Color(32, 32, 40);
	/** background of highlighted rows */
	protected Color rose = new Color(72, 32, 44);
	/** background of lists and headers */
	protected Color darkBlue = new Color(16, 24, 64);
	/** background of section headers */
	protected Color sectionBg = new Color(40, 40, 96);
	/** text of section headers */
	protected Color sectionFg = new Color(255, 220, 120);
	/** text of the report header */
	protected Color headerFg = new Color(255, 190, 60);
	/** background of other rows */
	protected Color defaultBg = new Color(24, 24, 24);
	/** text of column headers */
	protected Color columnFg = new Color(150, 200, 255);

	protected DataManager dataManager;

	/**
	 * Creates the window.
	 * @param dataManager data manager giving the texts
	 */
	public ReportView(DataManager dataManager) {
		this.dataManager = dataManager;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
