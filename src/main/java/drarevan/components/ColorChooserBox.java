/*
 * Lets the user pick a Party's lower and upper gradient colors and store them. Two radio buttons
 * choose which color the single JColorChooser edits. The chooser's change listener copies each
 * pick into lowerColor or upperColor with a fixed alpha, then repaints PreviewPane, which draws a
 * box shaded with both colors. The party itself is changed only in save, which the OK button
 * calls, so closing the window leaves it as it was. Both paths dispose the dialog.
 */
package drarevan.components;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.Resources;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.dao.PartyDao;

public class ColorChooserBox extends JDialog {
    private static final long serialVersionUID = 6481656636854386241L;
    private JColorChooser chooser;
    private PreviewPane preview;
    private JButton button;
    /**
     * Working copies of the party's colors. They change with every pick and are written into the
     * party only by save.
     */
    private Color lowerColor;
    private Color upperColor;
    private JRadioButton lowerColorButton;
    private JRadioButton upperColorButton;
    private Party party;
    private DataManager dataManager;

    public ColorChooserBox(DataManager dataManager, Party party) {
        this.party = party;
        this.dataManager = dataManager;
        this.lowerColor = party.getLowerColor();
        this.upperColor = party.getUpperColor();
        // Enabling window events lets processWindowEvent receive WINDOW_CLOSING without any
        // registered WindowListener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.setIconImage(Resources.getIcon("/symbol.png").getImage());
        JPanel cp = (JPanel)this.getContentPane();
        cp.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        // Both radio buttons must exist before createChooserPanel runs, because it places them
        // under the chooser.
        this.lowerColorButton = new JRadioButton(dataManager.getI18nText("colorChooser.lowerColor"));
        this.upperColorButton = new JRadioButton(dataManager.getI18nText("colorChooser.upperColor"));
        ButtonGroup group = new ButtonGroup();
        group.add(lowerColorButton);
        group.add(upperColorButton);
        // Upper is preselected to match createChooserPanel(upperColor) below, so the chooser
        // starts on the color of the selected button.
        upperColorButton.setSelected(true);
        upperColorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Loads the stored color of this side into the chooser. If the color differs from
                // the current one, this also fires the change listener, which stores it back with
                // this side's fixed alpha.
                chooser.setColor(upperColor);
            }
        });
        lowerColorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooser.setColor(lowerColor);
            }
        });
        // createChooserPanel assigns this.chooser, so it has to run before the listener is
        // attached on the next line.
        JPanel choosePanel = createChooserPanel(upperColor);
        chooser.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Color newColor = chooser.getColor();
                if (lowerColorButton.isSelected()) {
                    // The alpha is fixed per side whatever the chooser holds. An opaque pick of
                    // (10,20,30) is stored as (10,20,30,127) for lower, or (10,20,30,239) for
                    // upper.
                    lowerColor = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), 127);
                } else {
                    upperColor = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), 239);
                }
                // preview is assigned only further down. Nothing in the constructor changes the
                // color in between, so this runs only on later picks.
                preview.repaint();
            }
        });
        Dimension chooserSize = choosePanel.getPreferredSize();
        // The preview is a square whose side equals the chooser panel's preferred height, so both
        // sit at the same height in the row.
        Dimension previewSize = new Dimension(chooserSize.height, chooserSize.height);
        this.preview = new PreviewPane();
        this.preview.setPreferredSize(previewSize);
        mainPanel.add(choosePanel);
        mainPanel.add(this.preview);
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
        this.button = new JButton(dataManager.getI18nText("OK"));
        this.button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               save();
            }
        });
        buttonPanel.add(this.button);
        // Pressing Enter in the dialog triggers OK and therefore save.
        this.getRootPane().setDefaultButton(button);
        
        cp.add(mainPanel, BorderLayout.CENTER);
        cp.add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }
    
    protected void processWindowEvent(WindowEvent e) {
        int eventId = e.getID();
        // Closing through the window frame goes through cancel before the default handling, so
        // unsaved picks are dropped.
        if (eventId == WindowEvent.WINDOW_CLOSING) {
            this.cancel();
        }
        super.processWindowEvent(e);
    }
    
    void cancel() {
        this.dispose();
    }
    
    /**
     * Save the selected colors and close the dialog
     */
    protected void save() {
        // The old colors are kept so that a failed write puts the party back to its previous
        // colors.
        Color oldLowerColor = this.party.getLowerColor();
        Color oldUpperColor = this.party.getUpperColor();
        this.party.setLowerColor(this.lowerColor);
        this.party.setUpperColor(this.upperColor);
        try {
            PartyDao dao  = DatabaseFactory.getDao(PartyDao.class);
            dao.save(this.party);
            DatabaseFactory.commit();
        } catch (SQLException error) {
            this.party.setLowerColor(oldLowerColor);
            this.party.setUpperColor(oldUpperColor);
            MainFrame.showErrorInfo(this, dataManager.getI18nText("Warning"), error);
        }
        // The dialog closes after a successful save and also after a failure has been reported.
        this.dispose();
    }
    
    private JPanel createChooserPanel(Color color) {
        JPanel panel = new JPanel(new BorderLayout());
        this.chooser = new JColorChooser(color);
        JPanel buttonPanel = new JPanel(new GridLayout(2,1));
        buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        buttonPanel.add(lowerColorButton);
        buttonPanel.add(upperColorButton);
        // An empty panel replaces the chooser's built-in preview, since PreviewPane shows the
        // result instead.
        this.chooser.setPreviewPanel(new JPanel());
        this.chooser.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        AbstractColorChooserPanel [] panels = chooser.getChooserPanels();
        // Keeps only the panel at index 1 of the chooser's default panels and removes the rest.
        // The loop walks the array fetched before any removal, so the indexes do not shift.
        for (int i = 0; i < panels.length; i++) {
            if (i != 1) {
                chooser.removeChooserPanel(panels[i]);
            }
        }
        panel.add(chooser, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }
    
    class PreviewPane extends JComponent {
        private static final long serialVersionUID = -1312085992117917299L;

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setColor(Color.black);
            // The whole pane is filled black as the background for the translucent faces drawn
            // next.
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            Graphics2D g2 = (Graphics2D)g;
            drawBar(g2);
        }
        
        private void drawBar(Graphics2D g) {
            // Worked example for a 200x200 pane: squareSize is 100, and the origin moves to
            // (80,125). Shapes span x from -50 to 100 and y from -100 to 50, which is 30..180 by
            // 25..175 in pane pixels, so they fit inside.
            int squareSize = Math.min(this.getWidth(), this.getHeight()) / 2;
            int [] xPoints = new int [4];
            int [] yPoints = new int [4];
            // The face coordinates below are relative to this point, which is 10/25 of the width
            // and 10/16 of the height into the pane.
            g.translate(10 * this.getWidth()/25, 10 * this.getHeight()/16);
            // Bottom side - light
            g.setPaint(lowerColor);
            xPoints[0] = 0;
            yPoints[0] = 0;
            xPoints[1] = squareSize;
            yPoints[1] = 0;
            xPoints[2] = squareSize/2;
            yPoints[2] = squareSize/2;
            xPoints[3] = -squareSize/2;
            yPoints[3] = squareSize/2;
            // Each face is outlined and then filled with the same paint. Faces are painted back to
            // front, and later faces cover earlier ones, with the lower and upper alphas letting
            // them show through.
            g.drawPolygon(xPoints, yPoints, 4);
            g.fillPolygon(xPoints, yPoints, 4);
            // Back side - gradient 1
            GradientPaint gp = new GradientPaint(0, 0, lowerColor, squareSize, -squareSize, upperColor);
            g.setPaint(gp);
            xPoints[0] = 0;
            yPoints[0] = 0;
            xPoints[1] = squareSize;
            yPoints[1] = 0;
            xPoints[2] = squareSize;
            yPoints[2] = -squareSize;
            xPoints[3] = 0;
            yPoints[3] = -squareSize;
            g.drawPolygon(xPoints, yPoints, 4);
            g.fillPolygon(xPoints, yPoints, 4);
            // Front side - gradient 2
            gp = new GradientPaint(-squareSize/2, squareSize/2, lowerColor, squareSize/2, -squareSize/2, upperColor);
            xPoints[0] = -squareSize/2;
            yPoints[0] = squareSize/2;
            xPoints[1] = squareSize/2;
            yPoints[1] = squareSize/2;
            xPoints[2] = squareSize/2;
            yPoints[2] = -squareSize/2;
            xPoints[3] = -squareSize/2;
            yPoints[3] = -squareSize/2;
            g.setPaint(gp);
            g.drawPolygon(xPoints, yPoints, 4);
            g.fillPolygon(xPoints, yPoints, 4);
            // Right side - gradient 3
            gp = new GradientPaint(squareSize/2, squareSize/2, lowerColor, squareSize, -squareSize, upperColor);
            g.setPaint(gp);
            xPoints[0] = squareSize/2;
            yPoints[0] = squareSize/2;
            xPoints[1] = squareSize;
            yPoints[1] = 0;
            xPoints[2] = squareSize;
            yPoints[2] = -squareSize;
            xPoints[3] = squareSize/2;
            yPoints[3] = -squareSize;
            g.drawPolygon(xPoints, yPoints, 4);
            g.fillPolygon(xPoints, yPoints, 4);
            // Top side - dark
            g.setPaint(upperColor);
            xPoints[0] = 0;
            yPoints[0] = -squareSize;
            xPoints[1] = squareSize;
            yPoints[1] = -squareSize;
            xPoints[2] = squareSize/2;
            yPoints[2] = -squareSize/2;
            xPoints[3] = -squareSize/2;
            yPoints[3] = -squareSize/2;
            g.drawPolygon(xPoints, yPoints, 4);
            g.fillPolygon(xPoints, yPoints, 4);
        }
    }
}
