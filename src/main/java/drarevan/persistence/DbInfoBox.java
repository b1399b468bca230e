/*
 * Builds a dialog showing the config file path, the database name, and counts of wars, battle
 * reports, recycling reports and players for the active account. Everything is built once in the
 * constructor: each count comes from the DAO that DatabaseFactory.getDao caches per class, and a
 * failing query goes to MainFrame.showErrorInfo while its counter is left without a count. The Ok
 * button, the Enter key through the default button, and the window's close box all route to
 * close(), which disposes the dialog.
 */
package drarevan.persistence;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.components.ReportText;
import drarevan.persistence.dao.BattleReportDao;
import drarevan.persistence.dao.PlayerDao;
import drarevan.persistence.dao.RecyclingReportDao;
import drarevan.persistence.dao.WarDao;

public class DbInfoBox extends JDialog {

    /** serial */
    private static final long serialVersionUID = 4449017221348079404L;

    public DbInfoBox(MainFrame mainFrame) {
        super(mainFrame);
        // Enabling window events makes processWindowEvent receive WINDOW_CLOSING even though no
        // WindowListener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setTitle("DbInfo");
        // Labels, config path, database name and the active account id all come from the main
        // frame's DataManager.
        DataManager dataManager = mainFrame.getDataManager();
        JPanel root = (JPanel)getContentPane(); {
            root.setLayout(new BorderLayout());
            root.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            // Seven rows: config, database path, a contents heading, then four count rows; an
            // eighth component would make GridLayout lay the grid out in two columns.
            JPanel centerPanel = new JPanel(new GridLayout(7, 1)); {
                // Each row is a 1x2 grid, label left and value right, so both halves get equal
                // width.
                JPanel row = new JPanel(new GridLayout(1, 2));
                centerPanel.add(row);
                    ReportText label = new ReportText(dataManager.getI18nText("DbInfo.config"));
                    row.add(label);
                    ReportText content = new ReportText(dataManager.getConfigFile());
                    row.add(content);
                row = new JPanel(new GridLayout(1, 2));
                centerPanel.add(row);
                    label = new ReportText(dataManager.getI18nText("DbInfo.dbpath"));
                    row.add(label);
                    content = new ReportText(dataManager.getDbName());
                    row.add(content);
                // The contents heading goes straight into the grid without a row panel, so it
                // spans the full width.
                label = new ReportText(dataManager.getI18nText("DbInfo.contents"));
                centerPanel.add(label);
                row = new JPanel(new GridLayout(1, 2));
                centerPanel.add(row);
                    label = new ReportText(dataManager.getI18nText("DbInfo.wars"));
                    row.add(label);
                    // The counter starts without text and receives the count only when the query
                    // succeeds.
                    ReportText counter = new ReportText();
                    try {
                        // Counts are scoped to the active account id; any exception here is shown
                        // through showErrorInfo and construction carries on, so the dialog still
                        // opens.
                        long count = DatabaseFactory.getDao(WarDao.class).countByAccount(dataManager.getActiveAccountId());
                        counter.setText(Long.toString(count));
                    } catch (Exception e) {
                        mainFrame.showErrorInfo(e);
                    }
                    // Right alignment lines the four counts up along the right edge.
                    counter.setHorizontalAlignment(SwingConstants.RIGHT);
                    row.add(counter);
                // The following rows repeat the wars pattern with a different DAO, reusing the
                // label and counter variables for each new row.
                row = new JPanel(new GridLayout(1, 2));
                centerPanel.add(row);
                    label = new ReportText(dataManager.getI18nText("DbInfo.battleReports"));
                    row.add(label);
                    counter = new ReportText();
                    try {
                        long count = DatabaseFactory.getDao(BattleReportDao.class).countByAccount(dataManager.getActiveAccountId());
                        counter.setText(Long.toString(count));
                    } catch (Exception e) {
                        mainFrame.showErrorInfo(e);
                    }
                    counter.setHorizontalAlignment(SwingConstants.RIGHT);
                    row.add(counter);
                row = new JPanel(new GridLayout(1, 2));
                centerPanel.add(row);
                    label = new ReportText(dataManager.getI18nText("DbInfo.recyclingReports"));
                    row.add(label);
                    counter = new ReportText();
                    try {
                        long count = DatabaseFactory.getDao(RecyclingReportDao.class).countByAccount(dataManager.getActiveAccountId());
                        counter.setText(Long.toString(count));
                    } catch (Exception e) {
                        mainFrame.showErrorInfo(e);
                    }
                    counter.setHorizontalAlignment(SwingConstants.RIGHT);
                    row.add(counter);
                row = new JPanel(new GridLayout(1, 2));
                centerPanel.add(row);
                    label = new ReportText(dataManager.getI18nText("DbInfo.players"));
                    row.add(label);
                    counter = new ReportText();
                    try {
                        long count = DatabaseFactory.getDao(PlayerDao.class).countByAccount(dataManager.getActiveAccountId());
                        counter.setText(Long.toString(count));
                    } catch (Exception e) {
                        mainFrame.showErrorInfo(e);
                    }
                    counter.setHorizontalAlignment(SwingConstants.RIGHT);
                    row.add(counter);
            }
            // Button bar centred with 4-pixel gaps.
            JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4)); {
                JButton button = new JButton("Ok");
                button.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        close();
                    }});
                southPanel.add(button);
                // As the root pane's default button, Ok also fires on Enter, which closes the
                // dialog.
                getRootPane().setDefaultButton(button);
            }
            root.add(centerPanel, BorderLayout.CENTER);
            root.add(southPanel, BorderLayout.SOUTH);
        }
        // pack sizes the dialog to its rows' preferred sizes; the constructor never makes the
        // dialog visible, so showing it is up to the caller.
        pack();
    }

    /* (non-Javadoc)
     * @see java.awt.Component#processWindowEvent(java.awt.event.WindowEvent)
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // The close box goes through close() as well, so an override of close covers both exit
        // paths.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            close();
        }
        // The superclass call still runs so default close handling and any registered listeners
        // see the event.
        super.processWindowEvent(e);
    }

    /**
     * Single exit path shared by the Ok button and the close box; dispose releases the dialog's
     * window resources.
     */
    protected void close() {
        dispose();
    }
}
