/*
 * File chooser that also asks for the pixel size of the image to save. createDialog places width
 * and height fields above the chooser, filled from the stored size. getSelectedSize reads them
 * back after the dialog closes, keeping the earlier value for any field that isn't a positive
 * number.
 */
package drarevan.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import drarevan.DataManager;

public class ImageFileChooser extends JFileChooser
{
   private static final long serialVersionUID = 941749580506511820L;

   private int width;
   private int height;
   private DataManager dataManager;
   private JTextField widthField = new JTextField(8);
   private JTextField heightField = new JTextField(8);

   public ImageFileChooser(int width, int height, DataManager dataManager)
   {
      super();
      this.width = width;
      this.height = height;
      this.dataManager = dataManager;
   }

   /**
    * Runs when the chooser builds its dialog, so the fields show the constructor's size, or the
    * last size accepted by getSelectedSize.
    */
   protected JDialog createDialog(Component parent) throws HeadlessException
   {
      JDialog dialog = super.createDialog(parent);
      Container pane = dialog.getContentPane();
      JPanel boxes = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
      boxes.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      boxes.add(new JLabel(dataManager.getI18nText("Chooser.width")));
      widthField.setText(Integer.toString(width));
      boxes.add(widthField);
      boxes.add(new JLabel(dataManager.getI18nText("Chooser.height")));
      heightField.setText(Integer.toString(height));
      boxes.add(heightField);
      pane.add(boxes, BorderLayout.NORTH);
      return dialog;
   }

   /**
    * A field whose parsed value isn't above zero keeps the earlier value; accepted numbers are
    * stored, so later calls return them too.
    */
   public Dimension getSelectedSize()
   {
      int num = DataManager.parseIntegerAttribute(widthField.getText());
      if(num > 0)
         width = num;
      num = DataManager.parseIntegerAttribute(heightField.getText());
      if(num > 0)
         height = num;
      return new Dimension(width, height);
   }
}
