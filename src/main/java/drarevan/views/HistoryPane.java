/*
 * Shows the history of one war as three diagram tabs (units, plunder and debris) under a header
 * naming the red and blue sides. Construction first reloads the war data for the active account
 * and then builds the tabs from it. Changing tabs, or a call to updatePane, refreshes only the
 * panel that is currently selected. Tab titles and the window title are read from the data
 * manager's localized texts, so update has to be called again after a language change.
 */
package drarevan.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import drarevan.MainFrame;
import drarevan.components.GradientLabel;
import drarevan.components.HistoryPanel;
import drarevan.components.ModulePane;
import drarevan.components.Plot;
import drarevan.components.UpdatePane;
import drarevan.components.WarData;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.dao.WarDataDao;

public class HistoryPane extends WarDataPane implements ModulePane,
		UpdatePane {

	private static final long serialVersionUID = -2188054919087415866L;
	
	private JTabbedPane pane;

	
	/**
	 * The order matters: updateData replaces warData before createCenterPanel reads the side names
	 * from it, and update can only rename tabs once createCenterPanel has created pane.
	 */
	public HistoryPane(MainFrame mainframe, WarData warData) {
		super(mainframe, warData);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		setLayout(new BorderLayout());
		updateData();
		add(createCenterPanel(),BorderLayout.CENTER);
		update();
		
		// Tooltip timing
		ToolTipManager.sharedInstance().setInitialDelay(350);
		// ToolTipManager.sharedInstance is one object for the whole application, so these delays
		// change every tooltip in the program, not just the ones in this pane.
		ToolTipManager.sharedInstance().setDismissDelay(3000);
		ToolTipManager.sharedInstance().setReshowDelay(200);
	}

	@Override
	public boolean isDisplayed(List<Long> ids) {
		// The pane counts as showing one of the given wars when its war id is in the list, and
		// list membership is tested with equals.
		return ids.contains(warData.getWar().getId());
	}

	@Override
	public void update() {
		updateLabel();
	}

	private void updateLabel() {
		// Indexes 0, 1 and 2 follow the order in which createCenterPanel adds the units, plunder
		// and debris tabs, so the two lists must stay in step.
		pane.setTitleAt(0, dataManager.getI18nText("diagramView.units"));
		pane.setTitleAt(1, dataManager.getI18nText("diagramView.plunder"));
		pane.setTitleAt(2, dataManager.getI18nText("diagramView.debris"));
	}


	private boolean updateData() {
		// A fresh copy is loaded only when the war belongs to the active account; any other war,
		// or no data at all, clears warData, and the method then reports false.
		if(warData != null && warData.getWar().getAccount() == dataManager.getActiveAccountId()) {
			WarDataDao wdDao = DatabaseFactory.getDao(WarDataDao.class);
			try {
				warData = wdDao.findByWar(warData); //get a newer version
			}
			catch(SQLException sex) {
				// When the query fails the error is shown and warData keeps its previous value, so
				// the method still returns true.
				mainFrame.showErrorInfo(sex);
			}
		}
		else {
			warData = null;
		}
		return warData != null;
	}

	private JComponent createCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		GradientLabel topLabel = new GradientLabel(warData.getRed().getName() + " vs. " + warData.getBlue().getName());
		topLabel.setFont(topLabel.getFont().deriveFont(26f));
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(topLabel,BorderLayout.NORTH);
		pane = new JTabbedPane();
		pane.add(new HistoryPanel(dataManager, warData, Plot.Units), dataManager.getI18nText("diagramView.units"));
		pane.add(new HistoryPanel(dataManager, warData, Plot.Plunder), dataManager.getI18nText("diagramView.plunder"));
		pane.add(new HistoryPanel(dataManager, warData, Plot.Debris), dataManager.getI18nText("diagramView.debris"));
		pane.setSelectedIndex(0);
		// Switching tabs refreshes and repaints the newly selected panel, so tabs the user has not
		// opened are never recalculated.
		pane.addChangeListener(new ChangeListener() {
	         public void stateChanged(ChangeEvent e) {
	        	 updateView();
	         }
		});
		panel.add(pane,BorderLayout.CENTER);
		
		return panel;
	}




	protected void updateView() {
		Component component = pane.getSelectedComponent();
		// A selected component that is not a HistoryPanel is only repainted.
		if(component instanceof HistoryPanel) {
			((HistoryPanel) component).update();
		}
		component.repaint();
	}

	@Override
	public boolean updatePane() {
		// When the war no longer belongs to the active account the view is left as it is, and
		// false tells the caller so.
		boolean result = updateData();
		if(result) {
			updateView();
		}
		return result;
	}

	@Override
	public String getTitle() {
		return dataManager.getI18nText("historyView.title",warData.getWar().getName());
	}
}
