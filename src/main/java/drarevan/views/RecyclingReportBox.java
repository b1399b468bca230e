/*
 * Lets the user paste the raw text of a recycling report, parses it into a single RecyclingReport
 * that is row 0 of a one-row table model, and saves it for the given party. Every edit of the text
 * area reruns the scanner through scan. scan picks scan1 for Version.v13 and scan2 for all other
 * versions. For v13 the creation time comes from the date field via updateCreationTime, and scan1
 * keeps it across rescans. After each change the OK button is enabled only while isValidReport
 * accepts row 0. actionSave stores the report and the updated party in one transaction, rolls back
 * on a database error, and then closes the dialog.
 */
package drarevan.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.components.Cost;
import drarevan.components.DateParser;
import drarevan.components.EnumWrapper;
import drarevan.components.Position;
import drarevan.components.Version;
import drarevan.i18n.Language;
import drarevan.persistence.AlreadyExistsException;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.RecyclingReport;
import drarevan.persistence.dao.PartyDao;
import drarevan.persistence.dao.RecyclingReportDao;
import drarevan.scan.RecyclingReportScanner;
import drarevan.table.RecyclingReportTableModel;
import drarevan.table.TooltipTable;

public class RecyclingReportBox extends JDialog {

    /**
     * Kept only so actionSave can hand SQL errors to showErrorInfo.
     */
    private MainFrame mainFrame=null;

    private DataManager dataManager;

    private static final long serialVersionUID = -4586875011135823902L;

    private JTextArea textArea=new JTextArea();

    /**
     * Owner of the imported report: actionSave sets its id on the report and appends the saved
     * report and its debris cost to its lists.
     */
    private Party party;

    /**
     * Always holds exactly one row at index 0, which every scan, date edit and save reads or
     * writes.
     */
    private RecyclingReportTableModel model;

    private JButton button;

    private JTextField reportDate;

    /**
     * Items are EnumWrapper instances around Language; the selected language tells the scanner how
     * to read the pasted text.
     */
    private JComboBox language;

    /**
     * Erstellt neue Dialogbox
     * 
     * @param owner
     *            Elternfenster
     * @param party
     *            Partei
     */

    public RecyclingReportBox(MainFrame owner,Party party) {
        super(owner);
        mainFrame=owner;
        this.party=party;
        dataManager=owner.getDataManager();
        model=new RecyclingReportTableModel(dataManager);
        // The blank report seeded here is the row 0 that getRow(0) in the other methods relies on
        // existing.
        List list=new ArrayList();
        list.add(new RecyclingReport());
        model.setData(list);
        // Fensterereignisse abfangen und behandeln
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setTitle(dataManager.getI18nText("Import"));
        JPanel mainPanel=(JPanel)this.getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        JPanel top=new JPanel(new FlowLayout(FlowLayout.LEADING,5,5));
        top.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        top.add(new JLabel(dataManager.getI18nText("Account.language")));
        language=new JComboBox();
        for (Language l : Language.values()) {
            language.addItem(new EnumWrapper(dataManager,l));
        }
        language.setSelectedItem(new EnumWrapper(dataManager,dataManager.getActiveAccount().getLanguage()));
        top.add(language);
        top.add(new JLabel("  "));
        top.add(new JLabel(dataManager.getI18nText("report.incoming")));
        reportDate=new JTextField(20);
        // Only v13 lets the user type the time; for other versions the field stays disabled and
        // the time is whatever scan2 copies from the parsed text.
        reportDate.setEditable(dataManager.getVersion()==Version.v13);
        reportDate.setEnabled(dataManager.getVersion()==Version.v13);
        // Each insert, removal or attribute change reparses the whole field into row 0.
        reportDate.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateCreationTime();

            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateCreationTime();

            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateCreationTime();

            }
        });
        top.add(reportDate);
        JPanel centerPanel=createCenterPanel();
        centerPanel.setPreferredSize(new Dimension(480,320));

        JPanel bottom=new JPanel(new FlowLayout(FlowLayout.CENTER,4,4));
        button=new JButton(dataManager.getI18nText("OK"));
        // The button stays disabled until row 0 passes isValidReport, so Enter on the default
        // button cannot save an incomplete report.
        button.setEnabled(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });
        bottom.add(button);
        // Enter triggers actionSave, but only once isValidReport has enabled the button.
        this.getRootPane().setDefaultButton(button);

        mainPanel.add(top,BorderLayout.NORTH);
        mainPanel.add(centerPanel,BorderLayout.CENTER);
        mainPanel.add(bottom,BorderLayout.SOUTH);
        pack();
        // Rechtsklick ersetzt den Feldinhalt durch den Text aus der Zwischenablage
        MouseAdapter clipboard=new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Starts empty, so a right-click with no text on the clipboard, or a failed
                    // read, clears the field instead of leaving it unchanged.
                    String data="";
                    Transferable t=Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

                    boolean contains=t!=null&&t.isDataFlavorSupported(DataFlavor.stringFlavor);
                    if (contains) {
                        try {
                            data=(String)t.getTransferData(DataFlavor.stringFlavor);
                        } catch (UnsupportedFlavorException e1) {
                            System.out.println(e1);
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            System.out.println(e1);
                            e1.printStackTrace();
                        }
                    }
                    ((JTextComponent)e.getComponent()).setText(data);
                }
            }
        };
        reportDate.addMouseListener(clipboard);
        // The same listener serves both fields; the cast to JTextComponent in it holds because
        // only these two text components register it.
        textArea.addMouseListener(clipboard);
        // setText from a right-click paste fires a removal and then an insertion, so one paste can
        // scan the text twice; each scan overwrites row 0 from scratch, so only the last result
        // counts.
        textArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                scan(textArea.getText());

            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                scan(textArea.getText());

            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                scan(textArea.getText());

            }
        });

    }

    /**
     * Writes the parsed time into row 0 and re-evaluates the OK button.
     */
    protected void updateCreationTime() {
        // isValidReport needs a time above 0, so text that parses to 0 or less keeps OK disabled.
        long datum=DateParser.parse(reportDate.getText());
        RecyclingReport p=model.getRow(0);
        p.setCreationTime(datum);
        // Repaints the single table row so the parsed time shows at once.
        model.fireTableRowsUpdated(0,0);
        button.setEnabled(isValidReport(p));
    }

    /**
     * Erstellt das Eingabepanel
     */

    protected JPanel createCenterPanel() {
        JPanel p=new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        textArea.setLineWrap(true);
        // Line wrap plus no horizontal scrollbar makes long pasted lines wrap instead of widening
        // the dialog.
        JScrollPane sp=new JScrollPane(textArea,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setBorder(BorderFactory.createEmptyBorder(2,2,4,2));

        p.add(sp,BorderLayout.CENTER);
        TooltipTable table=new TooltipTable(model);
        table.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // Added without a JScrollPane, so the table shows no column header, only the parsed row.
        p.add(table,BorderLayout.SOUTH);
        return p;
    }

    /**
     * Verarbeitet Windowevents (Fenster schließen) allg.
     */

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Bei Fensterschließen
        if (e.getID()==WindowEvent.WINDOW_CLOSING) {
            // Abbruch
            actionCancel();
        }
        // Standardbehandlung
        super.processWindowEvent(e);
    }

    /**
     * Verarbeitet Abbruch / Fenster schließen
     */

    protected void actionCancel() {
        // Discards row 0 without saving; nothing was written to the database before actionSave.
        this.dispose();
    }

    /**
     * Speichert Daten
     */

    protected void actionSave() {
        RecyclingReportDao dao=DatabaseFactory.getDao(RecyclingReportDao.class);
        PartyDao partyDao=DatabaseFactory.getDao(PartyDao.class);
        RecyclingReport rr=model.getRow(0);
        try {
            // Set before dao.save so the stored report already points at its party.
            rr.setParty(party.getId());

            // The object returned by save, not rr, is what goes into the party's lists.
            RecyclingReport savedRr=dao.save(rr);

            Cost cost=savedRr.getDebris();
            party.getDebris().add(cost);

            party.getRecyclingreports().add(savedRr);

            // Party and report are committed together; the rollbacks below also undo the report
            // save when the party save fails.
            partyDao.save(party);
            DatabaseFactory.commit();
        } catch (AlreadyExistsException e) {
            try {
                // Failures of the rollback itself are only printed, and the user still gets the
                // duplicate message.
                DatabaseFactory.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // Fehler
            JOptionPane.showConfirmDialog(this,dataManager.getI18nText("report.exists"),dataManager.getI18nText("Error"),
                    JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);

        } catch (SQLException e) {
            try {
                DatabaseFactory.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // Any other SQL error is rolled back and reported through the main frame; the dialog
            // closes afterwards either way.
            mainFrame.showErrorInfo(e);
        }

        // Dialog schließen
        dispose();
    }

    protected void scan(String data) {

        // Same version test that decides whether the date field is editable.
        if (dataManager.getVersion()==Version.v13) {

            scan1(data);
        } else {
            scan2(data);
        }
    }

    /**
     * Suche Report 1.3
     */
    private void scan1(String data) {

        RecyclingReportScanner rrs=new RecyclingReportScanner(dataManager);
        RecyclingReport rr=rrs.scan((Language)((EnumWrapper)language.getSelectedItem()).getBase(),data);
        RecyclingReport p=model.getRow(0);
        // time erhalten
        long datum=p.getCreationTime();
        p.update(rr);
        // wiederherstellen
        p.setCreationTime(datum);
        model.fireTableRowsUpdated(0,0);
        button.setEnabled(isValidReport(p));
    }

    /**
     * Suche Report für die übrigen Versionen
     */
    private void scan2(String data) {

        RecyclingReportScanner rrs=new RecyclingReportScanner(dataManager);
        RecyclingReport rr=rrs.scan2((Language)((EnumWrapper)language.getSelectedItem()).getBase(),data);
        RecyclingReport p=model.getRow(0);

        // No time is restored here, so the creation time comes from the scanned report.
        p.update(rr);
        model.fireTableRowsUpdated(0,0);
        button.setEnabled(isValidReport(p));

    }

    private boolean isValidReport(RecyclingReport p) {
        // All three must hold: a real map position, a non-empty debris cost and a time above 0;
        // for example a parsed report with no debris keeps OK disabled even with valid position
        // and time.
        return Position.createFromId(p.getPosition()).isRealPosition()&&!p.getDebris().isEmpty()&&p.getCreationTime()>0;
    }
}
