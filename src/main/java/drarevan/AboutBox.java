package drarevan;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import drarevan.components.Revision;

/**
 * PACKAGE: drarevan
 * FILE   : AboutBox.java
 * <p>
 * @description Dialog to display program version, product info, etc.
 */
public class AboutBox extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 9141620080105019507L;
	
	/**
	 * Selectors for readLicense, one per license resource. Any other value matches no case, and
	 * readLicense then returns null.
	 */
	protected static final int GPL     = 1;
	protected static final int APACHE  = 2;
	protected static final int BSD     = 3;
	
	private static final char   copyright = 169;
	
	private static final String product = "SI Drarevan";
	
	/**
	 * Shown in the header and returned by getVersion, so both always report the same revision.
	 */
	private static final Revision version = new Revision(2, 0, 3);
	
	private static final String copyright1 = "Copyright " + copyright + " 2013-2017 by Jan Novak";
	private static final String comment1 = "This software is released under the GNU GPL.";
	private static final String comment2 = "This software may not be used commercially and there is NO WARRANTY of any kind attached to it.";

	private static final String comment3 = "SI-Drarevan uses Apache Derby DB (db.apache.org/derby),";
	private static final String comment4 = "Jackson core and Jackson Jr. JSON libraries,";
	private static final String comment5 = "Postgres JDBC driver, xerial/sqlite-jdbc and MySQL Connector/J.";

	private static final String comment6 = "For further information see the License Tabs below.";
	
	/**
	 * Instantiates a new AboutBox.
	 * @param frame the parent frame
	 */
	public AboutBox(Frame frame)
	{
		super(frame);

		// Without this mask, processWindowEvent would not receive WINDOW_CLOSING, and closing the
		// window would skip cancel.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		JPanel contentPane;
		this.setTitle("About");
		contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// The horizontal gap of 50 keeps the icon apart from the block of text labels.
		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 50 , 5));
		JLabel iconPanel = new JLabel();
		iconPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 20));
		iconPanel.setIcon(new ImageIcon(drarevan.AboutBox.class.getResource("/help.png")));
		headerPanel.add(iconPanel);
		
		// Thirteen rows match the thirteen labels added below, spacers included. GridLayout
		// derives the column count as (components + rows - 1) / rows, so a fourteenth label would
		// give (14 + 12) / 13 = 2 columns.
		JPanel pan = new JPanel(new GridLayout(13, 1));
		pan.add(new JLabel(product));
		pan.add(new JLabel(version.toString()));
		pan.add(new JLabel(copyright1));
		JLabel contactLabel = new JLabel("Contact:");
		contactLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		contactLabel.setIcon(new ImageIcon(drarevan.AboutBox.class.getResource("/contact.gif")));
		pan.add(contactLabel);
		pan.add(new JLabel());
		
		pan.add(new JLabel(comment1));
		pan.add(new JLabel(comment2));
		pan.add(new JLabel());
		
		pan.add(new JLabel(comment3));
		pan.add(new JLabel(comment4));
		pan.add(new JLabel(comment5));
		
		pan.add(new JLabel());
		pan.add(new JLabel(comment6));
		
		headerPanel.add(pan);

		// The width stays as the license tabs want it, but the height is pinned to 350, so long
		// license texts scroll inside their tabs instead of growing the dialog.
		JPanel cp = createCenterPanel();
		Dimension d = cp.getPreferredSize();
		d.height = 350;
		cp.setPreferredSize(d);

		JPanel okButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		JButton okButton = new JButton("Ok");
		okButton.addActionListener(this);
		okButtonPanel.add(okButton);
		// Pressing Enter anywhere in the dialog triggers Ok and closes it.
		getRootPane().setDefaultButton(okButton);
		
		contentPane.add(headerPanel, BorderLayout.NORTH);
		contentPane.add(cp, BorderLayout.CENTER);
		contentPane.add(okButtonPanel, BorderLayout.SOUTH);
		
		pack();
	}
	
	public static Revision getVersion() {
		return version;
	}
	
	/**
	 * Creates the center panel, which is a tabbed pane and has at least one tab for display of the license(s).
	 * @return center panel
	 */
	protected JPanel createCenterPanel()
	{
		// A default GridLayout has one cell, so the tabbed pane fills the padded panel.
		JPanel ret = new JPanel(new GridLayout());
		ret.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		
		JTabbedPane tab = new JTabbedPane();
		JTextArea gplText = readLicense(GPL);
		JTextArea apaText = readLicense(APACHE);
		JTextArea bsdText = readLicense(BSD);
		
		// The vertical scrollbar is always shown, so every tab keeps the same width whatever the
		// text length.
		tab.add(new JScrollPane(gplText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "GNU General Public License");
		tab.add(new JScrollPane(apaText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "The Apache Software License");
		tab.add(new JScrollPane(bsdText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "PostgreSQL JDBC License");
		ret.add(tab);
		
		return ret;
	}
	
	/**
	 * Reads the text files including the license(s)
	 * @param which number of the license
	 * @return the JTextArea displaying the text of the desired license
	 */
	protected JTextArea readLicense(int which) {

		JTextArea ret = null;
		URL resource = null;
		
		// The int picks the classpath resource; the leading slash resolves it from the classpath
		// root.
		switch (which) {
		case GPL:
			resource = drarevan.AboutBox.class.getResource("/GPL-v2.txt");
			break;
		case APACHE:
			resource = drarevan.AboutBox.class.getResource("/LICENSE-2.0.txt");
			break;
		case BSD:
			resource = drarevan.AboutBox.class.getResource("/Postgres-BSD.txt");
			break;
		}
		
		// A missing resource leaves ret null, and that null is returned to the caller.
		if (resource != null) {
			ret = new JTextArea();

			try {
				BufferedReader input = new BufferedReader(new InputStreamReader(resource.openStream()));
				String line = null;
				// readLine strips line terminators, so each line gets "\n" back. A last line
				// without a terminator gets one too.
				while ((line = input.readLine()) != null)
					ret.append(line + "\n");

				// Appending leaves the caret at the end; resetting it makes the scroll pane open
				// at the top of the text.
				ret.setCaretPosition(0);
				input.close();
			} catch (IOException e) {
				// On a read error the area keeps whatever lines were appended before the failure.
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Processes windows events occurring on this component.
	 * @param  e  the window event
	 * @see     java.awt.Component#enableEvents
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {

		// Closing from the title bar disposes through cancel before the default window handling
		// runs.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			cancel();

		super.processWindowEvent(e);
	}

	// Close the dialog on a button event
	void cancel() {
		dispose();
	}

	//Close the dialog
	@Override
	public void actionPerformed(ActionEvent e) {
		// Fired only by the Ok button, the one component that registers this listener.
		cancel();
	}

}
