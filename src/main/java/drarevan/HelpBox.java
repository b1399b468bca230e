package drarevan;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * Dialog to display a short help on the use of the program.
 */
public class HelpBox extends JDialog implements ActionListener
{
	private static final long serialVersionUID = -3402915284616411522L;

	/**
	 * Instantiates a new HelpBox.
	 * @param frame the main window, whose data manager gives the texts
	 */
	public HelpBox(MainFrame frame)
	{
		super(frame);

		// Enables window events so processWindowEvent receives WINDOW_CLOSING.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		DataManager dataManager = frame.getDataManager();
		this.setTitle(dataManager.getI18nText("HelpBox.title")); //$NON-NLS-1$
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JTextArea text = new JTextArea(dataManager.getI18nText("HelpBox.text")); //$NON-NLS-1$
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		text.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(text);
		scrollPane.setPreferredSize(new Dimension(500, 350));

		JPanel okButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		JButton okButton = new JButton("Ok"); //$NON-NLS-1$
		okButton.addActionListener(this);
		okButtonPanel.add(okButton);
		getRootPane().setDefaultButton(okButton);

		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(okButtonPanel, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Closes the dialog when its window is closed.
	 * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			dispose();

		super.processWindowEvent(e);
	}

	//Close the dialog
	@Override
	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
