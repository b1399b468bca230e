/*
 * A dialog that collects a new war's name, the names of its red and blue parties, and its start
 * date. The OK button is enabled only while all three text fields hold text, and Enter presses it
 * then. On OK the fields are turned into a War and two Party objects with fixed sides and colours,
 * handed to SummaryPane.makeWar for saving, and the dialog is disposed. Closing the window
 * disposes the dialog without creating anything.
 */
package drarevan.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import drarevan.DataManager;
import drarevan.components.Colors;
import drarevan.components.DateTimeField;
import drarevan.components.Side;
import drarevan.components.WarData;
import drarevan.persistence.Party;
import drarevan.persistence.War;

public class WarBox extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = -4586875011135823902L;

	private SummaryPane parent;
	
	private DataManager dataManager;

	/**
	 * Preferred width in characters of the name, red and blue text fields.
	 */
	private static final int columns = 50;
	
	private JTextField name = new JTextField(columns); 

	private JTextField red = new JTextField(columns);

	private JTextField blue = new JTextField(columns); 

	private DateTimeField start = new DateTimeField();

	private JButton button;

	public WarBox(SummaryPane parent) {
		super(parent.getMainFrame());
		
		this.parent = parent;
		this.dataManager = parent.getMainFrame().getDataManager();
		
		// Enables window events so processWindowEvent receives WINDOW_CLOSING even with no window
		// listener registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		setTitle(dataManager.getI18nText("WarBox.title"));
		
		JPanel pane = (JPanel) this.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		JPanel centerPanel = createCenterPanel();
		
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		button = new JButton(dataManager.getI18nText("OK"));
		// Starts disabled because every field is empty; check() enables it once name, red and blue
		// hold text.
		button.setEnabled(false);
		button.addActionListener(this);
		southPanel.add(button);
		getRootPane().setDefaultButton(button);
		
		pane.add(centerPanel, BorderLayout.CENTER);
		pane.add(southPanel, BorderLayout.SOUTH);
		
		pack();
	}

	protected JPanel createCenterPanel() {
		JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
		result.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		
		JLabel label = new JLabel(dataManager.getI18nText("War.name"));
		// Lets the label stretch across the full width in the vertical BoxLayout so it stays
		// left-aligned with the field below.
		label.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		label.setAlignmentX(LEFT_ALIGNMENT);
		result.add(label);
		name.setAlignmentX(LEFT_ALIGNMENT);
		result.add(name);
		result.add(Box.createRigidArea(new Dimension(0, 10)));
		
		label = new JLabel(dataManager.getI18nText("War.red"));
		label.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		result.add(label);
		red.setAlignmentX(LEFT_ALIGNMENT);
		result.add(red);
		result.add(Box.createRigidArea(new Dimension(0, 10)));
		
		label = new JLabel(dataManager.getI18nText("War.blue"));
		label.setAlignmentX(LEFT_ALIGNMENT);
		label.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		result.add(label);
		blue.setAlignmentX(LEFT_ALIGNMENT);
		result.add(blue);
		result.add(Box.createRigidArea(new Dimension(0, 10)));

		label = new JLabel(dataManager.getI18nText("War.startDate"));
		label.setAlignmentX(LEFT_ALIGNMENT);
		label.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		result.add(label);
		start.setAlignmentX(LEFT_ALIGNMENT);
		result.add(start);
		
		// One listener serves all three text fields, so any insert, removal or attribute change
		// re-evaluates the OK button; the date field is not watched and does not affect it.
		DocumentListener listener = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				check();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				check();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				check();
			}
		};
		
		name.getDocument().addDocumentListener(listener);
		red.getDocument().addDocumentListener(listener);
		blue.getDocument().addDocumentListener(listener);
		
		return result;
	}
	
	protected void check() {
		// Only emptiness is tested, so a field holding just a space still counts as filled.
		boolean enabled = name.getText().length() > 0;
		enabled = enabled && (red.getText().length() > 0);
		enabled = enabled && (blue.getText().length() > 0);
		button.setEnabled(enabled);
	}
	
	// Overridden so the dialog is disposed when the window is closed
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
		super.processWindowEvent(e);
	}

	/** Close the dialog */
	void cancel() {
		dispose();
	}

	/** Create the war from the entered values and close the dialog */
	public void actionPerformed(ActionEvent e) {
		// Builds the objects without ids; makeWar assigns the saved war's id to both parties
		// before saving them.
		WarData warData = new WarData();
		War war = new War();
		// Links the war to the account that is active while the dialog is open.
		war.setAccount(dataManager.getActiveAccountId());
		war.setName(name.getText());
		war.setStartDate(start.getDate().getTime());
		Party red = new Party();
		red.setName(this.red.getText());
		// Each side gets its fixed side value and its pair of upper and lower colours.
		red.setSide(Side.Red);
		red.setUpperColor(Colors.UPPERRED);
		red.setLowerColor(Colors.LOWERRED);
		Party blue = new Party();
		blue.setName(this.blue.getText());
		blue.setSide(Side.Blue);
		blue.setUpperColor(Colors.UPPERBLUE);
		blue.setLowerColor(Colors.LOWERBLUE);
		warData.setWar(war);
		warData.setRed(red);
		warData.setBlue(blue);
		parent.makeWar(warData);
		// Called whatever makeWar did; on a database error SummaryPane shows the message and the
		// dialog still closes.
		dispose();
	}

}
