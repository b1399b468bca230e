/*
 * Lets the user add, edit, reorder and remove accounts, each with a name, a default flag, a
 * language and a version, inside one database transaction. The form at the top builds an Account
 * and hands it to an AccountTableModel, which backs the table below. The table picks its cell
 * editors and renderers by model column. The form's language and version combos share their models
 * with the table's editors. Ok commits the transaction, asking first if the name field still holds
 * text. Closing the window rolls back and clears the account DAO cache. The default checkbox is
 * kept checked exactly while the model reports no default account.
 */
package drarevan;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import drarevan.components.EnumWrapper;
import drarevan.components.Version;
import drarevan.i18n.Language;
import drarevan.persistence.Account;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.dao.AccountDao;
import drarevan.table.AccountTableModel;
import drarevan.table.AlternateLineTableCellRenderer;
import drarevan.table.CheckBoxTableCellRenderer;
import drarevan.table.ImageTableCellRenderer;
import drarevan.table.TooltipTable;

/**
 * PACKAGE: drarevan
 * FILE   : AccountBox.java
 * @description     Dialog to create, edit and remove accounts with their language and version.
 */
public class AccountBox extends JDialog implements ActionListener, TableModelListener {
	
	private static final long serialVersionUID = -5828822386166972579L;

	/**
	 * Source of the DataManager for all texts, and the target for SQL error reports.
	 */
	private MainFrame mainFrame = null;
	private DataManager dataManager;
	/**
	 * Non-empty text here means an account is still pending, which makes actionPerformed ask
	 * before committing.
	 */
	private JTextField accountName = new JTextField();
	/**
	 * Set by the code whenever the table changes, so it starts checked while no account is
	 * default.
	 */
	private JCheckBox defaultAccount = new JCheckBox();
	/**
	 * The combos of the new-account form. The table's language and version editors, col2Editor and
	 * col3Editor, are combos of their own on the same models, so editing one of those cells also
	 * moves the form's selection.
	 */
	private JComboBox accountLang = new JComboBox();
	private JComboBox accountVersion = new JComboBox();
	
	/**
	 * Also registered as the table's mouse listener, so it receives clicks on the table as well as
	 * holding the rows.
	 */
	private AccountTableModel accounts;
	private JTable accountTable;

	/**
	 * Constructor.
	 * @param frame the parent frame
	 */
	public AccountBox(MainFrame frame) {

		super(frame);
		this.mainFrame = frame;
		// Has to be set before createCenterPanel runs, because every label there is fetched
		// through it.
		this.dataManager = mainFrame.getDataManager();

		// Routes WINDOW_CLOSING to processWindowEvent, so closing the window rolls back through
		// cancel.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		JPanel contentPane;

		this.setTitle(dataManager.getI18nText("Account.title"));
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JPanel cp = createCenterPanel();
		cp.setPreferredSize(new Dimension(540, 240));

		JPanel okButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		JButton okButton = new JButton(dataManager.getI18nText("OK"));
		okButton.addActionListener(this);
		okButtonPanel.add(okButton);

		contentPane.add(cp, BorderLayout.CENTER);
		contentPane.add(okButtonPanel, BorderLayout.SOUTH);

		pack();
	}
	
	/**
	 * Creates the center panel with the form for new accounts and the table of existing accounts.
	 * @return center panel
	 */
	protected JPanel createCenterPanel() {
		JPanel ret = new JPanel(new BorderLayout());
		ret.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

		JPanel formPanel = new JPanel(new GridBagLayout());
		// One constraints object is reused for every add; GridBagLayout keeps its own copy per
		// component, so changing fields afterwards does not move components already placed.
		GridBagConstraints c = new GridBagConstraints();

		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.weighty = 1;
		c.weightx = 1;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		formPanel.add(new JLabel(dataManager.getI18nText("Account.name")), c);

		c.gridx = 4;
		formPanel.add(new JLabel(dataManager.getI18nText("Account.isdefault")), c);

		// here comes the new account creator, etc.
		c.gridy = 1;
		c.gridx = 0;
		// The name field spans grid columns 0 to 3 and the checkbox columns 4 and 5, lining up
		// under their header labels at x 0 and 4.
		c.gridwidth = 4;
		formPanel.add(accountName, c);
		
		c.gridx = 4;
		c.gridwidth = 2;
		formPanel.add(defaultAccount, c);

		c.gridy = 2;
		c.gridx = 0;
		c.gridwidth = 1;
		formPanel.add(new JLabel(dataManager.getI18nText("Account.language")), c);
		// Each Language constant is wrapped with the DataManager for display. actionAddAccount
		// gets the constant back with getBase.
		for (Language lang : Language.values()) {
			accountLang.addItem(new EnumWrapper(dataManager, lang));
		}
		c.gridx = 1;
		c.gridwidth = 1;
		formPanel.add(accountLang, c);

		c.gridx = 2;
		c.gridwidth = 1;
		formPanel.add(new JLabel(dataManager.getI18nText("Account.version")), c);

		for (Version vers : Version.values()) {
			accountVersion.addItem(new EnumWrapper(dataManager, vers));
		}

		c.gridx = 3;
		c.gridwidth = 1;
		formPanel.add(accountVersion, c);

		JButton createAccountButton = new JButton(dataManager.getI18nText("Account.create"));
		createAccountButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAddAccount();
			}
		});
		// The create button spans columns 1 to 3, under the two combos and their labels.
		c.gridy = 3;
		c.gridx = 1;
		c.gridwidth = 3;
		formPanel.add(createAccountButton, c);

		ret.add(formPanel, BorderLayout.NORTH);
		// Enter creates an account instead of closing the dialog.
		getRootPane().setDefaultButton(createAccountButton);
		
		
		// create account table
		accounts = new AccountTableModel(mainFrame);
		
		// Every model change calls tableChanged, which resynchronises the default checkbox.
		accounts.addTableModelListener(this);
		
		// Set up editors and renderers for the table cells.
		final DefaultCellEditor col0Editor = new DefaultCellEditor(new JTextField());
		final CheckBoxTableCellRenderer col1renderer = new CheckBoxTableCellRenderer();
		final JCheckBox col1editor = new JCheckBox();
		col1editor.setHorizontalAlignment(SwingConstants.CENTER);
		final DefaultCellEditor col1Editor = new DefaultCellEditor(col1editor);
		final DefaultCellEditor col2Editor = new DefaultCellEditor(new JComboBox(accountLang.getModel()));
		final DefaultCellEditor col3Editor = new DefaultCellEditor(new JComboBox(accountVersion.getModel()));
		
		final ImageTableCellRenderer imgRend = new ImageTableCellRenderer();
		
		// Editors and renderers are chosen by model column index, so each column keeps its editor
		// even if the view reorders the columns.
		accountTable = new TooltipTable(accounts) {
			private static final long serialVersionUID = -7124731757030093187L;

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				TableCellEditor ret;
				switch (this.convertColumnIndexToModel(column)) {
				case 0: ret = col0Editor;	break;
				case 1: ret = col1Editor;	break;
				case 2: ret = col2Editor;	break;
				case 3: ret = col3Editor;	break;
				default: ret = super.getCellEditor(row, column);
				}
				return ret;
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				TableCellRenderer ret;
				switch (this.convertColumnIndexToModel(column)) {
				case 1: ret = col1renderer;	break;
				// The DOWN and UP columns are drawn by the image renderer.
				case AccountTableModel.DOWN:
				case AccountTableModel.UP:	ret = imgRend; 	break;
				default: ret = super.getCellRenderer(row, column);
				}
				return ret;
			}

		};
		
		// Cells with no specific renderer from the override above fall back to this
		// alternating-line renderer for Object columns.
		accountTable.setDefaultRenderer(Object.class, new AlternateLineTableCellRenderer());
		accountTable.addMouseListener(accounts);
		
		ret.add(new JScrollPane(accountTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

		final JButton removeAccount = new JButton(dataManager.getI18nText("Account.remove.selected"));
		removeAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// All selected row indices are passed to the model in one call, which removes
				// them.
				int[] rows = accountTable.getSelectedRows();
				accounts.removeRows(rows);
			}
		});
		// Enabled only while a row is selected.
		removeAccount.setEnabled(false);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JPanel bP = new JPanel(new GridLayout(1, 1, 4, 4));
		bP.add(removeAccount);
		buttonPanel.add(bP);
		ret.add(buttonPanel, BorderLayout.EAST);
		
		accountTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Events sent while the selection is still changing are skipped, so the button
				// updates once per finished selection.
				if (!e.getValueIsAdjusting()) {
					boolean hasSelection = accountTable.getSelectedRowCount() > 0;
					removeAccount.setEnabled(hasSelection);
				}
			}
		});
		
		// adjust column widths
		final int IMAGE_COL_WIDTH = 16;
		TableColumn tc = accountTable.getColumnModel().getColumn(AccountTableModel.UP);
		tc.setMinWidth(IMAGE_COL_WIDTH);
		tc.setMaxWidth(IMAGE_COL_WIDTH);
		tc.setPreferredWidth(IMAGE_COL_WIDTH);
		tc = accountTable.getColumnModel().getColumn(AccountTableModel.DOWN);
		tc.setMinWidth(IMAGE_COL_WIDTH);
		tc.setMaxWidth(IMAGE_COL_WIDTH);
		tc.setPreferredWidth(IMAGE_COL_WIDTH);
		final int NAME_COL_WIDTH = 130;
		tc = accountTable.getColumnModel().getColumn(0);
		tc.setMinWidth(NAME_COL_WIDTH);
		tc.setMaxWidth(NAME_COL_WIDTH);
		tc.setPreferredWidth(NAME_COL_WIDTH);
		final int DEFAULT_COL_WIDTH = 80;
		tc = accountTable.getColumnModel().getColumn(1);
		tc.setMinWidth(DEFAULT_COL_WIDTH);
		tc.setMaxWidth(DEFAULT_COL_WIDTH);
		tc.setPreferredWidth(DEFAULT_COL_WIDTH);
		
		// preselect the default account checkbox if no account is default yet
		defaultAccount.setSelected(!accounts.hasDefault());
		
		return ret;
	}

	/**
	 * Add a new account
	 */
	protected void actionAddAccount() {

		// A blank or whitespace-only name does nothing; the name itself is stored untrimmed.
		String accname = accountName.getText();
		if (accname.trim().length() > 0) {
			try {
				Account acc = new Account(accname, defaultAccount.isSelected());
				acc.setLanguage(((EnumWrapper<Language>) accountLang
						.getSelectedItem()).getBase());
				acc.setVersion(((EnumWrapper<Version>) accountVersion
						.getSelectedItem()).getBase());
				List<Account> dataManagerAccounts = new ArrayList<Account>(dataManager.getAccounts());
				// Duplicates are detected with Account.equals against the DataManager's accounts
				// and only produce an information dialog.
				if (!dataManagerAccounts.contains(acc)) {
					// A new default account clears the flag on every existing account and saves
					// each one, then repaints all table rows so the old checkmarks disappear.
					if (defaultAccount.isSelected()) {
						AccountDao accountDao = DatabaseFactory.getDao(AccountDao.class);
						for (Account dAcc : dataManagerAccounts) {
							dAcc.setDefault(false);
							accountDao.save(dAcc);
						}
						// Guarded because an empty model would give the invalid range 0 to -1.
						if (accounts.getRowCount() > 0)
							accounts.fireTableRowsUpdated(0, accounts.getRowCount()-1);
					}
					// The new index is one more than the index of the last account in the list.
					// For example, a last index of 4 gives 5; an empty list gives 0.
					acc.setIndex(dataManagerAccounts.size()>0?dataManagerAccounts.get(dataManagerAccounts.size()-1).getIndex()+1:0);
					accounts.addRow(acc);
					// Clearing the field means a later Ok commits without the unsaved-data
					// question.
					accountName.setText("");
				} else {
					JOptionPane.showConfirmDialog(this, dataManager.getI18nText("Account.already.exists"), dataManager.getI18nText("Warning"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (SQLException ex) {
				// Any SQLException from saving or adding is reported, and the dialog stays open.
				mainFrame.showErrorInfo(ex);
			}
		}
	}

	/**
	 * Processes windows events occurring on this component.
	 * @param  e  the window event
	 * @see     java.awt.Component#enableEvents
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {

		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			cancel();

		super.processWindowEvent(e);
	}

	// Roll back pending changes and close the dialog
	protected void cancel() {

		try {
			// Discards the database work done in this dialog, such as the default flags saved by
			// actionAddAccount.
			DatabaseFactory.rollback();
			// The cached accounts still hold the edits; they are read again from the database.
			DatabaseFactory.getDao(AccountDao.class).cleanupCache();
		} catch (SQLException ex) {
			mainFrame.showErrorInfo(ex);
		}
		// Disposes even when the rollback failed.
		dispose();
	}

	// Commit the changes and close the dialog
	@Override
	public void actionPerformed(ActionEvent e) {

		// Starts at JOptionPane.YES_OPTION. With an empty name field, the changes are therefore
		// committed without asking.
		int answer = JOptionPane.YES_OPTION;
		// Text in the field means a name was typed but not added. Answering No keeps the dialog
		// open and nothing is committed.
		if (accountName.getText().length() > 0) {
			answer = JOptionPane.showConfirmDialog(this,
					dataManager.getI18nText("Account.unsaved.data"),
					dataManager.getI18nText("Really.quit"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}
		if (answer == JOptionPane.YES_OPTION) {
			try {
				// A failed commit is reported, but the dialog still closes.
				DatabaseFactory.commit();
			} catch (SQLException ex) {
				mainFrame.showErrorInfo(ex);
			}
			dispose();
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {

		// the accounts changed, so the default account may have changed too
		
		defaultAccount.setSelected(!accounts.hasDefault());
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}
}
