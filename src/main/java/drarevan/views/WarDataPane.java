/*
 * A Swing panel that exports a single war's data as an XML document or as CSV. It wraps the war in
 * a one-element list and passes it to the main frame's export routines. Directory and extension
 * handling go to the frame's data manager, and actionExport passes the pane itself to that
 * manager's saveData.
 */
package drarevan.views;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

import org.w3c.dom.Document;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.Parser;
import drarevan.components.CsvImportExportPane;
import drarevan.components.WarData;

public class WarDataPane extends JPanel
    implements CsvImportExportPane {
  private static final long serialVersionUID = -5953952014343385404L;
  protected MainFrame mainFrame;
  protected DataManager dataManager;
  protected WarData warData;

  public WarDataPane(MainFrame mainFrame, WarData warData) {
    this.mainFrame = mainFrame;
    this.dataManager = mainFrame.getDataManager();
    this.warData = warData;
  }

  @Override
  public String getFileName() {
    StringBuilder b = new StringBuilder();
    // The name is the current time in the manager's shared format, then a space, then the war's
    // name.
    b.append(DataManager.getFileFormat().format(new Date())).append(' ');
    b.append(warData.getWar().getName());
    return b.toString();
  }

  @Override
  public String getExtension() {
    return dataManager.getExtension();
  }

  @Override
  public String[] getExtensions() {
    // CSV comes first, then the data manager's own extension.
    return new String[]{".csv", getExtension()};
  }

  @Override
  public File getCurrentDir() {
    return dataManager.getCurrentDir();
  }

  @Override
  public void setCurrentDir(File dir) {
    dataManager.setCurrentDir(dir);
  }

  @Override
  public Document getData(Parser parser) {
    // With a null parser nothing is exported and null is returned.
    Document doc = null;
    if (parser != null) {
      doc = parser.getDocument();
      // The application root is created before exportWar writes the war into the document.
      dataManager.createAppRoot(doc);
      ArrayList<WarData> lwd = new ArrayList<WarData>();
      lwd.add(warData);
      mainFrame.exportWar(doc, lwd);
    }
    return doc;
  }

  @Override
  public void saveCsvData(File file) {
    // exportWar takes a list, so the single war is wrapped in one.
    ArrayList<WarData> lwd = new ArrayList<WarData>();
    lwd.add(warData);
    mainFrame.exportWar(file, lwd);
  }

  @Override
  public MainFrame getMainFrame() {
    return mainFrame;
  }

  protected void actionExport() {
    dataManager.saveData(this);
  }
}
