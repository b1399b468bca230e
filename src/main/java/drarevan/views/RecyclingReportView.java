/*
 * Shows one stored RecyclingReport read-only in a fixed-size window titled with its position and
 * creation time. createCenterPanel chooses the body by version: for v13 the raw text is shown on a
 * black StarPanel, otherwise the text is split into lines and tab-separated cells and laid out as
 * coloured grid rows. Ctrl+C copies the raw report text to the system clipboard. dataManager and
 * the colours bg, fg, darkBlue, neutral and rose come from ReportView.
 */
package drarevan.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import drarevan.MainFrame;
import drarevan.Resources;
import drarevan.components.DateParser;
import drarevan.components.Position;
import drarevan.components.StarPanel;
import drarevan.components.Version;
import drarevan.persistence.RecyclingReport;

public class RecyclingReportView extends ReportView {

    private static final long serialVersionUID=-1924148250146185249L;

    /**
     * Source of the title, the displayed body and the text copied by Ctrl+C.
     */
    private RecyclingReport report;

    /**
     * Erstellt neue Dialogbox
     */
    public RecyclingReportView(RecyclingReport rr,MainFrame owner) throws HeadlessException {
        super(owner.getDataManager());
        report=rr;
        setIconImage(Resources.getIcon("/symbol.png").getImage());

        // Fensterereignisse abfangen und behandeln
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        JPanel mainPanel=(JPanel)this.getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(createCenterPanel(),BorderLayout.CENTER);

        mainPanel.setBorder(null);
        mainPanel.requestFocus();
        pack();
        this.setResizable(false);

        // Registered on the window itself; the v13 text area is made unfocusable so the key events
        // reach it.
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                eventKeyPressed(e);
            }
        });

    }

    protected void eventKeyPressed(KeyEvent e) {
        // Strg+C kopiert den Rohtext des Reports
        if (e.getKeyCode()==KeyEvent.VK_C&&e.getModifiers()==KeyEvent.CTRL_MASK) {
            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new StringSelection(report.getData()),null);
        }

    }

    /**
     * Erstellt das Eingabepanel
     */
    protected JComponent createCenterPanel() {

        StringBuilder title=new StringBuilder();
        title.append(dataManager.getI18nText("Details.recyclingReport"));
        title.append(' ');
        // The title reads label, position, then formatted creation time, separated by single
        // spaces.
        title.append(Position.createFromId(report.getPosition()).toString());
        title.append(' ');
        title.append(DateParser.format(report.getCreationTime()));
        this.setTitle(title.toString());

        JPanel p;

        if (dataManager.getVersion()==Version.v13) {
            p=getRecyclingPanel();
        } else {
            p=getRecyclingPanel2();
        }
        return p;
    }

    private JPanel getRecyclingPanel() {
        JPanel p=new StarPanel(new BorderLayout());
        Font font=p.getFont().deriveFont(Font.BOLD);
        p.setBackground(Color.black);
        // text eintragen
        String text=report.getData();
        JTextArea rtf=new JTextArea();
        rtf.setEditable(false);
        // Not focusable, so Ctrl+C reaches the window's key listener instead of the text area.
        rtf.setFocusable(false);
        rtf.setLineWrap(true);
        rtf.setText(text);
        rtf.setForeground(Color.white);
        rtf.setFont(font);
        rtf.setOpaque(false);
        // Enforces a minimum of 400 by 120; a text needing 250 by 80 is padded to 400 by 120,
        // larger sizes are kept.
        Dimension d=rtf.getPreferredSize();
        d.width=d.width>400?d.width:400;
        d.height=d.height>120?d.height:120;
        rtf.setPreferredSize(d);
        p.add(rtf,BorderLayout.CENTER);

        return p;
    }

    private JPanel getRecyclingPanel2() {
        String data=report.getData();
        // One column with as many rows as lines are added.
        JPanel tablePanel=new JPanel(new GridLayout(0,1,0,0));
        Font font=tablePanel.getFont();
        Font boldFont=font.deriveFont(Font.BOLD,font.getSize2D()+2);
        tablePanel.setBackground(bg);
        BufferedReader in=new BufferedReader(new StringReader(data));
        // The first two non-empty lines become dark blue header labels; later lines are table rows
        // whose stripe colour depends on the parity of count.
        int count=0;
        String line;
        try {
            while (( line=in.readLine() )!=null) {
                if (line.length()>0) {
                    // Blank lines are skipped before this check and never advance count.
                    if (count<2) {
                        JLabel l=new JLabel();
                        l.setBorder(BorderFactory.createEmptyBorder(1,5,1,2));
                        l.setText(line);
                        l.setForeground(fg);
                        l.setOpaque(true);
                        l.setBackground(darkBlue);
                        tablePanel.add(l);
                    } else {
                        // After two header lines the first data row has count 2, so jumping from 3
                        // to 4 gives the second data row an even count too; both are neutral, then
                        // rows alternate rose, neutral.
                        if (count==3) {
                            count=4;
                        }
                        // Limit 0 drops trailing empty cells, so a line ending in tabs yields
                        // fewer columns.
                        String cols[]=line.split("\\t",0);
                        JPanel rowPanel=new JPanel(new GridLayout(1,0,1,1));
                        rowPanel.setBorder(BorderFactory.createEmptyBorder(1,5,1,2));

                        for (String value : cols) {
                            JLabel l=new JLabel();
                            l.setText(value);
                            l.setHorizontalAlignment(SwingConstants.LEFT);
                            if (cols.length==1) {
                                l.setFont(boldFont);
                                l.setHorizontalAlignment(SwingConstants.CENTER);
                                // nicht eintragen
                                count--;
                            }
                            l.setForeground(fg);
                            rowPanel.add(l);
                        }
                        // Single-cell heading rows use the plain background; other rows are
                        // neutral on even count and rose on odd.
                        rowPanel.setBackground(cols.length==1?bg:count%2==0?neutral:rose);
                        tablePanel.add(rowPanel);
                    }
                    count++;
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return tablePanel;
    }

}
