/*
 * Swing wizard that runs a chosen SQL script against the configured database. The first card shows
 * the configuration file, its properties and a list of .sql files found in the working directory,
 * the home directory and an optional "sql.dir" directory, each with its "sql" subdirectory. "Next"
 * switches to the second card and starts a worker thread that executes the script statement by
 * statement and echoes each statement into a text area. The worker passes every change to a
 * component through SwingUtilities.invokeLater. Exiting, by "Finish" or by closing the window,
 * commits, closes the database and ends the JVM.
 */
package drarevan.init;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import drarevan.MainFrame;
import drarevan.Resources;
import drarevan.persistence.DatabaseException;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.SQLParser;
import drarevan.table.TooltipTable;

public class InitGui extends JFrame {
    private static final long serialVersionUID = -5569107566589870498L;
    /**
     * Card names under which the two panels are registered with the CardLayout.
     */
    private static final String info = "info";
    private static final String message = "message";
    /**
     * Name of the subdirectory that is also searched inside each candidate directory.
     */
    private static final String subdir = "sql";
    private CardLayout layout;

// Info panel
    private JTextField propertyFile = new JTextField();
    private JComboBox sqlSources = new JComboBox();
    private PropertyTableModel propertyListModel = new PropertyTableModel();
    private JButton infoDefault;

// Message panel
    private JLabel messageTitle = new JLabel();
    private JTextArea messageArea = new JTextArea();
    private JButton messageDefault;
    private JButton messageBack;

    public static void main(String[] args) {
        InitGui gui = new InitGui();

        gui.validate();
        gui.setVisible(true);

        try {
            DatabaseFactory.open();
        } catch (DatabaseException ex) {
            gui.showErrorInfo(ex);
            // actionExit ends the JVM, so actionShowInfo is reached only when the database opened.
            gui.actionExit();
        }

        gui.actionShowInfo();
    }

    public InitGui() throws HeadlessException {
        setIconImage(Resources.getIcon("/symbol.png").getImage());
        // Without this mask processWindowEvent would not see the closing event that routes through
        // actionExit.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        JPanel p = (JPanel) getContentPane();

        setTitle("SI Archive Initialization");
        layout = new CardLayout();
        p.setLayout(layout);

        JPanel infoPanel = createInfoPanel();
        JPanel messagePanel = createMessagePanel();

        p.add(infoPanel, info);
        p.add(messagePanel, message);
        setSize(640, 480);
    }

    private JPanel createInfoPanel() {
        JPanel infoPanel = new JPanel(new BorderLayout());
        JPanel p = new JPanel();

        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        p.setLayout(gbl);

// property file description
        propertyFile.setPreferredSize(sqlSources.getPreferredSize());
        propertyFile.setEditable(false);
        propertyFile.setText(DatabaseFactory.getConfigFile());

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        p.add(new JLabel("Properties"), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        p.add(propertyFile, gbc);

        TooltipTable table = new TooltipTable(propertyListModel) {
            private static final long serialVersionUID = -5570614492994721767L;

            public Dimension getPreferredScrollableViewportSize() {
                Dimension d = super.getPreferredSize();

                // The width follows the table's own preferred size, and the viewport height is
                // fixed at 300 pixels.
                d.height = 300;

                return d;
            }
        };
        JScrollPane scroller = new JScrollPane(table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        scroller.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        p.add(scroller, gbc);

// sql source selector description
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        p.add(new JLabel("SQL File"), gbc);
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        p.add(sqlSources, gbc);

        sqlSources.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ev) {
                    // "Next" can be pressed only while a script is selected, because
                    // actionShowMessage casts the selection to a path.
                    infoDefault.setEnabled(sqlSources.getSelectedItem() != null);
                }
            });

// navigation button
        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
        JButton b = new JButton("Next >>");

        b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // The info card was added first and the message card second, so next() always
                    // moves from info to message.
                    layout.next(getContentPane());
                    actionShowMessage();
                }
            });
        southPanel.add(b);
        infoDefault = b;
        // Starts disabled, and actionShowInfo enables it once the combo box holds a selection.
        infoDefault.setEnabled(false);

        infoPanel.add(p, BorderLayout.NORTH);
        infoPanel.add(southPanel, BorderLayout.SOUTH);

        return infoPanel;
    }

    private JPanel createMessagePanel() {
        JPanel messagePanel = new JPanel(new BorderLayout());

        messageTitle.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Placeholder text that actionShowMessage replaces with the selected script path.
        messageTitle.setText(DatabaseFactory.getConfigFile());
        messagePanel.add(messageTitle, BorderLayout.NORTH);

        JPanel center = new JPanel(new BorderLayout());

        center.setBorder(BorderFactory.createEtchedBorder());
        messageArea.setEditable(false);

        JScrollPane scroller = new JScrollPane(messageArea,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        center.add(scroller);

        JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));

        messageBack = new JButton("<< Back");
        messageBack.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    layout.first(getContentPane());
                    actionShowInfo();
                }
            });
        south.add(messageBack);
        messageBack.setEnabled(false);

        messageDefault = new JButton("Finish (x)");

        messageDefault.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    actionExit();
                }
            });
        south.add(messageDefault);
        getRootPane().setDefaultButton(messageDefault);
        messageDefault.setEnabled(false);

        messagePanel.add(center, BorderLayout.CENTER);
        messagePanel.add(south, BorderLayout.SOUTH);

        return messagePanel;
    }

    private void actionShowInfo() {
        propertyFile.setText(DatabaseFactory.getConfigFile());
        // Sets the enabled state from the current selection before the list is refilled, and the
        // item listener updates it again as items are replaced.
        infoDefault.setEnabled(sqlSources.getSelectedItem() != null);
        getRootPane().setDefaultButton(infoDefault);

        List<File> sqlDirs = new ArrayList<File>();
        String userDir = System.getProperty("user.dir");

        sqlDirs.add(new File(userDir));

        String userHome = System.getProperty("user.home");

        sqlDirs.add(new File(userHome));

        // When no properties are available, the table keeps its old rows and only the working and
        // home directories are searched.
        Properties conf = DatabaseFactory.getProperties();

        if (conf != null) {
            propertyListModel.setData(conf);

            String additionalSqlDir = conf.getProperty("sql.dir");

            if (additionalSqlDir != null) {
                additionalSqlDir = DatabaseFactory.expandVariables(additionalSqlDir);

                File f = new File(additionalSqlDir);

                sqlDirs.add(f);
            }
        }

        Collection<String> files = getSqlFiles(sqlDirs);
        // The previous choice is saved before the list is cleared and is re-applied after
        // refilling. Otherwise the first file is chosen, so returning with "Back" keeps the same
        // script when it still exists.
        String selected = (String) sqlSources.getSelectedItem();

        sqlSources.removeAllItems();

        for (String elm : files) {
            sqlSources.addItem(elm);
        }

        if (selected != null) {
            sqlSources.setSelectedItem(selected);
        } else if (sqlSources.getItemCount() > 0) {
            sqlSources.setSelectedIndex(0);
        }
    }

    private void actionShowMessage() {
        messageArea.setText("");
        getRootPane().setDefaultButton(messageDefault);
        // Both buttons stay disabled while the worker runs, so the user can neither leave the card
        // nor exit in the middle of a script.
        messageBack.setEnabled(false);
        messageDefault.setEnabled(false);

        String sqlFile = (String) sqlSources.getSelectedItem();

        messageTitle.setText(sqlFile);
        (new Thread(new MessageAppender(sqlFile))).start();
    }

    /**
     * Worker that runs off the event thread, so long scripts do not freeze the window. It shares
     * the database connection held by DatabaseFactory.
     */
    class MessageAppender implements Runnable {
        private String sqlFile;

        public MessageAppender(String sqlFile) {
            this.sqlFile = sqlFile;
        }

        public void run() {
            Connection conn = DatabaseFactory.getConnection();
            String sql = null;

            // Try-with-resources closes both the statement and the parser however the loop ends.
            try (Statement stmt = conn.createStatement(); SQLParser parser = new SQLParser(sqlFile)) {
                while ((sql = parser.getNextStatement()) != null) {
                    appendText(sql);

                    try {
                        stmt.execute(sql);
                    } catch (SQLException ex) {
                        // Rolls back what this script already executed before the error reaches
                        // the handlers below, so a failed script leaves no partial changes
                        // committed.
                        DatabaseFactory.rollback();
                        throw ex;
                    }
                }

                DatabaseFactory.commit();
                // "Finish" is enabled only after a successful commit.
                SwingUtilities.invokeLater(() -> messageDefault.setEnabled(true));
            } catch (SQLException ex) {
                SwingUtilities.invokeLater(() -> showErrorInfo(ex));
            } catch (FileNotFoundException ex) {
                SwingUtilities.invokeLater(() -> showErrorInfo(ex));
            } catch (IOException ex) {
                SwingUtilities.invokeLater(() -> showErrorInfo(ex));
            }

            // "Back" is enabled on success and on every caught failure, so another script can be
            // chosen.
            SwingUtilities.invokeLater(() -> messageBack.setEnabled(true));
        }
    }

    private void appendText(String text) {
        // Called from the worker thread, so the text area is changed on the event thread.
        SwingUtilities.invokeLater(() -> {
            messageArea.append(text);
            messageArea.append("\n");
            // Moving the caret to the end keeps the newest statement scrolled into view.
            messageArea.setCaretPosition(messageArea.getDocument().getLength());
            messageArea.repaint();
        });
    }

    private Collection<String> getSqlFiles(List<File> userDirs) {
        // A TreeSet sorts the absolute paths and drops duplicates. For example, when user.dir and
        // user.home are the same directory, each file there is listed only once.
        Set<String> sqlFiles = new TreeSet<String>();

        for (File f : userDirs) {
            sqlFiles.addAll(getSqlFilesInDir(f));
            sqlFiles.addAll(getSqlFilesInDir(new File(f, subdir)));
        }

        return sqlFiles;
    }

    /**
     * Returns an empty list for a path that is missing or is not a directory, so callers can pass
     * any candidate directory.
     */
    private Collection<String> getSqlFilesInDir(File dir) {
        List<String> files = new ArrayList<String>();

        if (dir.exists() && dir.isDirectory()) {
            File[] sqlFiles = dir.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            // Only regular files whose names end in ".sql" are accepted, which
                            // leaves out directories with that suffix.
                            return name.endsWith(".sql") &&
                                   new File(dir, name).isFile();
                        }
                    });

            // listFiles returns null when the directory cannot be read, and that case is treated
            // like an empty directory.
            if ((sqlFiles != null) && (sqlFiles.length > 0)) {
                for (File f : sqlFiles) {
                    files.add(f.getAbsolutePath());
                }
            }
        }

        return files;
    }

    private void showErrorInfo(Exception ex) {
        MainFrame.showErrorInfo(this, "Warning", ex);
    }

    protected void processWindowEvent(WindowEvent ev) {
        super.processWindowEvent(ev);

        // Closing the window goes through the same commit, close and exit path as the "Finish"
        // button.
        if (ev.getID() == WindowEvent.WINDOW_CLOSING) {
            actionExit();
        }
    }

    /**
     * Commits pending work, or rolls back and reports the error if the commit fails. The database
     * is closed either way, and then the process exits with status 0.
     */
    private void actionExit() {
        try {
            DatabaseFactory.commit();
        } catch (SQLException ex) {
            try {
                DatabaseFactory.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            showErrorInfo(ex);
        } finally {
            DatabaseFactory.close();
        }

        System.exit(0);
    }

    /**
     * Read-only two-column table model of configuration entries, with the key in column 0 and the
     * value in column 1, sorted by key.
     */
    class PropertyTableModel extends AbstractTableModel {
        private static final long serialVersionUID = -2821249160388159034L;
        private List<Map.Entry<Object, Object>> properties = new ArrayList<Map.Entry<Object, Object>>();

        public int getRowCount() {
            return properties.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int row, int col) {
            // Any column other than 0 or 1 yields an empty string.
            Object result = "";

            switch (col) {
            case 0:
                result = properties.get(row).getKey();

                break;

            case 1:
                result = properties.get(row).getValue();

                break;
            }

            return result;
        }

        public String getColumnName(int col) {
            return "";
        }

        public Class<?> getColumnClass(int col) {
            return Object.class;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public void setData(Properties p) {
            properties.clear();
            properties.addAll(p.entrySet());
            // Sorting compares the keys' string forms, so for example "db.url" comes before
            // "sql.dir".
            Collections.sort(properties,
                new Comparator<Map.Entry<Object, Object>>() {
                    public int compare(Map.Entry<Object, Object> e1,
                                       Map.Entry<Object, Object> e2) {
                        return e1.getKey().toString().compareTo(e2.getKey()
                                                                       .toString());
                    }
                });
            // Tells the table to redraw every row, because the row count may have changed.
            fireTableDataChanged();
        }
    }
}
