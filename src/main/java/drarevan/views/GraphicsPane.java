package drarevan.views;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

import drarevan.MainFrame;
import drarevan.components.GradientLabel;
import drarevan.components.ModulePane;
import drarevan.components.Plot;
import drarevan.components.PlotPanel;
import drarevan.components.UpdatePane;
import drarevan.components.WarData;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.dao.WarDataDao;

/**
 * Diagram view of a {@link WarData} with tabs for units, plunder and debris.
 * Note that updating this view validates the {@link WarData} with the current
 * database access. If the account has changed, the data will be reset.
 * 
 * @see WarData
 */
public class GraphicsPane extends WarDataPane implements ModulePane, UpdatePane {
  private JTabbedPane pane;
  
  private static final long serialVersionUID = -2188054919087415866L;

  /**
   * updateData must run before createCenterPanel, which reads warData, and update must run last
   * because it needs the tabbed pane.
   */
  public GraphicsPane(MainFrame mainFrame, WarData warData) {
    super(mainFrame, warData);
    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    setLayout(new BorderLayout());
    // init Data
    updateData();
    // Center
    add(createCenterPanel(), BorderLayout.CENTER);
    
    // set strings
    update();
  }

  /**
   * Return whether the user shall navigate to a detailed view with the given
   * {@link WarData} id.
   */
  @Override
  public boolean isDisplayed(List<Long> ids) {
    return ids.contains(warData.getWar().getId());
  }
  
  /**
   * Update component labels (internationalize)
   */
  @Override
  public void update() {
    updateLabel();
  }

  /**
   * Sets labels based on current locale.
   */
  private void updateLabel() {
    // update tab titles
    pane.setTitleAt(0, dataManager.getI18nText("diagramView.units"));
    pane.setTitleAt(1, dataManager.getI18nText("diagramView.plunder"));
    pane.setTitleAt(2, dataManager.getI18nText("diagramView.debris"));
  }
  
  /**
   * Reloads the war data if it belongs to the active account.
   */
  private boolean updateData() {
    // The war is reloaded only if it belongs to the active account. Otherwise warData becomes null
    // and the result is false.
    if (warData != null && warData.getWar().getAccount() == dataManager.getActiveAccountId()) {
      // login user and account still valid
      WarDataDao dao = DatabaseFactory.getDao(WarDataDao.class);
      try {
        warData = dao.findByWar(warData);
      }
      catch (SQLException e) {
        mainFrame.showErrorInfo(e);
      }
    }
    else {
      // destroy selection if account is changed
      warData = null;
    }
    return warData != null;
  }
  
  /**
   * Create diagram panels.
   */
  private JComponent createCenterPanel() {
    JPanel top = new JPanel(new BorderLayout());
    
    // header
    GradientLabel header = new GradientLabel(warData.getRed().getName() + " vs. " + warData.getBlue().getName());
    header.setFont(header.getFont().deriveFont(26f));
    header.setHorizontalAlignment(JLabel.CENTER);
    top.add(header, BorderLayout.NORTH);
    
    // center
    pane = new JTabbedPane();
    // Each tab plots the same warData as units, plunder or debris.
    pane.add(new PlotPanel(dataManager, warData, Plot.Units), dataManager.getI18nText("diagramView.units"));
    pane.add(new PlotPanel(dataManager, warData, Plot.Plunder), dataManager.getI18nText("diagramView.plunder"));
    pane.add(new PlotPanel(dataManager, warData, Plot.Debris), dataManager.getI18nText("diagramView.debris"));
    pane.setSelectedIndex(0);
    top.add(pane, BorderLayout.CENTER);

    return top;
  }
  
  /**
   * Only the selected tab is repainted here.
   */
  protected void updateView() {
    // update active view
    pane.getSelectedComponent().repaint();
  }

  /**
   * Updates data and refreshes view. If data is invalid the data is set to null.
   * 
   * @return returns true if data is valid.
   */
  @Override
  public boolean updatePane() {
    // reload data from database
    boolean result = updateData();
    if (result) {
      // update GUI
      updateView();
    }
    return result;
  }

  @Override
  public String getTitle() {
    // The war name is passed as an argument to the localized title text.
    return dataManager.getI18nText("diagramView.title", warData.getWar().getName());
  }
}
