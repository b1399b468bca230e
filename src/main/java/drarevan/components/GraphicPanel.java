/*
 * Base panel that draws values against dates on a black star field with a central emblem, and can
 * show, print or save that drawing as an image. The screen, the printer and image export each call
 * plot with their own target size. plot stores that size in width and height, which the plot-area
 * bounds and the getX and getY mappings read, so coordinates always refer to the surface being
 * drawn at that moment. A popup menu offers print and save, plain clicks go to actionClick, and
 * drawCaption shrinks fonts derived from the baseFont that plot records.
 */
package drarevan.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import drarevan.DataManager;
import drarevan.MainFrame;

public abstract class GraphicPanel extends JPanel implements Printable
{
   private static final long serialVersionUID = -3253924789699863415L;
   /**
    * Number of gray dots scattered on each plot; they are placed at random, so every repaint shows
    * a different pattern.
    */
   private static final int starCount = 250;
   /**
    * Base dot size; plot multiplies it by a random factor in [1, 2) and truncates, so each dot is
    * 2 or 3 pixels across.
    */
   private static final int starSize  = 2;

   protected static final int bOffset = 110;
   /**
    * Margin on the right and at the top of the plot area.
    */
   protected static final int sOffset = 30;
   /**
    * Space kept free below the plot area in getMaxY, together with a fixed 73 pixels.
    */
   protected static final int dOffset = 60;

   protected DataManager dataManager;
   /**
    * Size passed to the last plot call, which is not always the panel's own size; the plot-area
    * bounds are derived from it.
    */
   protected int width;
   protected int height;
   /**
    * Value range that getY maps onto the vertical axis; maxValue must exceed minValue before getY
    * runs, because their difference is its divisor.
    */
   protected long maxValue;
   protected long minValue;
   protected long minDate;
   /**
    * Date range for getX and getInverseX; with the initial values 0 and 1, their divisor maxDate -
    * minDate is 1 rather than zero before any range is set.
    */
   protected long maxDate = 1;
   /**
    * Font of the last Graphics2D passed to plot; adjustFontSize derives every caption font from
    * it, so drawCaption needs plot to have run first.
    */
   protected Font baseFont;

   private int stars;
   private JMenuItem popupSave = new JMenuItem();
   private JMenuItem popupPrint = new JMenuItem();
   /**
    * Emblem bitmap, rebuilt at the plot area's size on every plot call.
    */
   private BufferedImage image;

   public GraphicPanel(DataManager dataManager)
   {
      super();
      this.dataManager = dataManager;

      stars = starCount;

      popupPrint.setText(dataManager.getI18nText("Print"));
      popupSave.setText(dataManager.getI18nText("Save"));
      popupSave.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            actionSave(getFileName());
         }
      });
      popupPrint.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            actionPrint();
         }
      });

      // Popup menus open on press on some platforms and on release on others, so both events are
      // checked; every click, popup or not, also reaches actionClick.
      addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e)
         {
            if(e.isPopupTrigger())
               showPopup(e);
         }
         public void mouseReleased(MouseEvent e)
         {
            if(e.isPopupTrigger())
               showPopup(e);
         }
         public void mouseClicked(MouseEvent e)
         {
            actionClick(e);
         }
      });
   }

   /**
    * Subclass hook for a mouse click anywhere on the panel.
    */
   protected abstract void actionClick(MouseEvent e);

   /**
    * File name proposed in the save dialog; when it returns null, no file is preselected.
    */
   protected abstract String getFileName();

   /**
    * Shows the dialog modally over this panel, so the call returns only after the dialog is
    * closed.
    */
   protected void showModalBox(JDialog modalBox)
   {
      Dimension size = modalBox.getPreferredSize();
      Dimension dialogSize = this.getSize();
      Point point = this.getLocation();
      modalBox.setLocation((dialogSize.width - size.width) / 2 + point.x, (dialogSize.height - size.height) / 2 + point.y);
      modalBox.setModal(true);
      modalBox.setLocationRelativeTo(this);
      modalBox.setVisible(true);
   }

   /**
    * Lets the user pick a print service, then prints this panel as a Printable; the job calls
    * print(Graphics, PageFormat, int) to draw the page. A cancelled dialog returns null and
    * nothing is printed; print failures are shown to the user.
    */
   protected void actionPrint()
   {
      DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
      PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
      PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, aset);
      PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
      PrintService service = ServiceUI.printDialog(null, getWidth() / 2, getHeight() / 2, services, defaultService, flavor, aset);
      if (service != null)
      {
         DocPrintJob docPrintJob = service.createPrintJob();
         DocAttributeSet daset = new HashDocAttributeSet();
         Doc doc = new SimpleDoc(this, flavor, daset);
         try
         {
            docPrintJob.print(doc, aset);
         }
         catch (PrintException e)
         {
            MainFrame.showErrorInfo(this, dataManager.getI18nText("Warning"), e);
         }
      }
   }

   /**
    * Asks for a file, a format and a pixel size, then renders the plot at that size and writes it;
    * the size fields start at the last plotted width and height.
    */
   protected void actionSave(String filename)
   {
      ImageFileChooser chooser = new ImageFileChooser(width, height, dataManager);
      // With the accept-all filter off, every selectable filter is a SiToolFileFilter, which the
      // cast below depends on.
      chooser.setAcceptAllFileFilterUsed(false);
      for(GraphicFormat format: GraphicFormat.values())
         chooser.addChoosableFileFilter(new SiToolFileFilter(format.getDescription(), format.getExtension()));
      if(filename != null)
         chooser.setSelectedFile(new File(filename));
      int val = chooser.showSaveDialog(this);
      if(val == JFileChooser.APPROVE_OPTION)
      {
         Dimension size = chooser.getSelectedSize();
         String extension = ((SiToolFileFilter)chooser.getFileFilter()).getExtension();
         String fileName = chooser.getSelectedFile().getAbsolutePath();
         // The chosen format's extension is appended when the typed name lacks it, so the file
         // name matches the format written.
         if(!fileName.endsWith(extension))
            fileName += extension;
         File file = new File(fileName);
         // A new file needs no confirmation; an existing one is overwritten only if the user
         // answers yes.
         val = JOptionPane.YES_OPTION;
         if(file.exists())
            val = JOptionPane.showConfirmDialog(this,
                                                dataManager.getI18nText("file.exists"),
                                                dataManager.getI18nText("confirm.overwrite"),
                                                JOptionPane.YES_NO_OPTION);
         if(val == JOptionPane.YES_OPTION)
         {
            try
            {
               // Dots are removed from the extension to form the ImageIO format name.
               saveImage(file, size, extension.replace(".", ""));
            }
            catch (IOException e)
            {
               MainFrame.showErrorInfo(this, dataManager.getI18nText("Warning"), e);
            }
         }
      }
   }

   /**
    * The format name is uppercased before ImageIO looks up a writer for it.
    */
   private void saveImage(File file, Dimension size, String format) throws IOException
   {
      BufferedImage image = getMyImage(size);
      ImageIO.write(image, format.toUpperCase(), file);
   }

   /**
    * Builds a fresh menu around the two shared items on each trigger and opens it at the mouse
    * position.
    */
   protected void showPopup(MouseEvent e)
   {
      if(e.isPopupTrigger())
      {
         JPopupMenu menu = new JPopupMenu();
         menu.add(popupPrint);
         menu.add(new JSeparator());
         menu.add(popupSave);
         menu.pack();
         menu.show(this, e.getX(), e.getY());
      }
   }

   /**
    * Draws into an opaque RGB image of the requested size; plot stores that size in width and
    * height, so those fields no longer match the panel until it paints again.
    */
   private BufferedImage getMyImage(Dimension size)
   {
      BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = image.createGraphics();
      plot(g2, size.width, size.height);
      g2.dispose();
      // The panel paints again, so its bounds and the caption hotspots are the screen's once more.
      repaint();
      return image;
   }

   /**
    * Screen path: plot receives the panel's current size, so the plot-area bounds follow resizing.
    */
   protected void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      plot((Graphics2D)g, getWidth(), getHeight());
   }

   /**
    * Plot area runs in x from a fixed 170 to width - 30 and in y from 30 to height - 133; an 800
    * by 400 surface gives x 170..770 and y 30..267.
    */
   protected int getMinX()
   {
      return 170;
   }
   protected int getMaxX()
   {
      return width - sOffset;
   }
   protected int getMinY()
   {
      return sOffset;
   }
   protected int getMaxY()
   {
      return height - 73 - dOffset;
   }

   /**
    * Clamps the value into [minValue, maxValue] and maps it linearly, growing upward from getMaxY.
    * With values 0..1000 on a 400-high surface (y 30..267, span 237), 500 gives 267 - 500*237/1000
    * = 267 - 118 = 149, the division truncating.
    */
   protected int getY(long val)
   {
      if(val < minValue)
         val = minValue;
      if(val > maxValue)
         val = maxValue;
      long totSpace = getMaxY() - getMinY();
      return (int)(getMaxY() - (val - minValue) * totSpace / (maxValue - minValue));
   }
   /**
    * Clamps the date to the date range and maps it linearly onto getMinX..getMaxX. With dates
    * 0..1000 on an 800-wide surface (span 600), date 250 gives 170 + 250*600/1000 = 320.
    */
   protected int getX(long date)
   {
      if(date < minDate)
         date = minDate;
      if(date > maxDate)
         date = maxDate;
      long totSpace = getMaxX() - getMinX();
      return (int)(getMinX() + (date - minDate) * totSpace / (maxDate - minDate));
   }
   /**
    * Inverse of getX for a pixel column clamped to the plot area; in the same example, 320 gives 0
    * + 150*1000/600 = 250. Its divisor is getMaxX - getMinX, so the surface must be wider than 200
    * pixels.
    */
   protected long getInverseX(int x)
   {
      if(x < getMinX())
         x = getMinX();
      if(x > getMaxX())
         x = getMaxX();
      long totSpace = maxDate - minDate;
      return minDate + (x - getMinX()) * totSpace / (getMaxX() - getMinX());
   }

   /**
    * Rounds a maximum up to a round axis limit, using a step of ten to the power of the digit
    * count minus two, at least ten. 4567 has four digits, so the step is 100 and the result is
    * 4500 + 100 = 4600; 57 gives 60; an exact 4600 still rises to 4700.
    */
   protected long getMaxValue(long max)
   {
      int exp = Long.toString(max).length() - 2;
      if(exp < 1)
         exp = 1;
      long bump = (long)Math.pow(10.0, exp);
      return max - max % bump + bump;
   }

   /**
    * Printable entry point: only page 0 exists, so a job prints exactly one page.
    */
   public int print(Graphics g, PageFormat pf, int page) throws PrinterException
   {
      if (page == 0)
         print((Graphics2D)g, pf.getPaper(), pf.getOrientation() == PageFormat.PORTRAIT);
      else
         return NO_SUCH_PAGE;
      return PAGE_EXISTS;
   }

   /**
    * Fits the plot inside the imageable area less a 5-point margin on each side; for landscape,
    * the imageable width and height are swapped before plotting.
    */
   protected void print(Graphics2D g2, Paper paper, boolean portrait)
   {
      g2.translate(paper.getImageableX() + 5.0, paper.getImageableY() + 5.0);
      int width;
      int height;
      if(portrait)
      {
         width = (int)paper.getImageableWidth() - 10;
         height = (int)paper.getImageableHeight() - 10;
      }
      else
      {
         height = (int)paper.getImageableWidth() - 10;
         width = (int)paper.getImageableHeight() - 10;
      }

      plot(g2, width, height);
      // As after saving: the next paint gives the panel back its own bounds and hotspots.
      repaint();
   }

   /**
    * Draws the backdrop at w by h and stores that size and the graphics font in fields; the
    * plot-area bounds and caption fonts read those fields, so this must run before they are used.
    */
   protected void plot(Graphics2D g2, int w, int h)
   {
      baseFont = g2.getFont();

      width = w;
      height = h;

      // Background
      g2.setColor(Color.black);
      g2.fillRect(0, 0, w, h);

      // Stars
      g2.setColor(Color.gray);
      for(int cnt = 0; cnt < stars; cnt++)
      {
         int size = (int)((Math.random() + 1) * starSize);
         int x = (int)(w * Math.random());
         int y = (int)(h * Math.random());
         g2.fillOval(x, y, size, size);
      }

      // The emblem fills a square as large as the smaller side of the plot area. A side under one
      // pixel leaves no room for the BufferedImage, so such a plot area gets no emblem.
      float minSize = Math.min(getMaxX() - getMinX(), getMaxY() - getMinY());
      if(minSize < 1)
         return;
      image = new BufferedImage((int)minSize, (int)minSize, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      // The emblem is laid out on a 32 by 32 grid of px units; a 320-pixel square gives px 10 and
      // a stroke 18 pixels wide.
      float px = minSize / 32.0f;
      g.setStroke(new BasicStroke(px * 1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(Colors.NEUTRALGRAY);
      float ipx = 1;
      // The scale factor is 31/32 for any size, followed by a small shift and slant; each segment
      // is appended with connect true, so they join into one continuous stroke.
      float factor = (32.0f - ipx) * px / minSize;
      g.scale(factor, factor);
      g.translate(ipx * minSize / 10.0f - px / 2, px / 2);
      g.shear(-ipx / 10.0f, 0);
      GeneralPath path = new GeneralPath(new Line2D.Float(1 * px, 9 * px, 7 * px, 3 * px));
      path.append(new Line2D.Float(7 * px, 3 * px, 7 * px, 24 * px), true);
      path.append(new Arc2D.Float(1 * px, 19 * px, 6 * px, 10 * px, 0, -248, Arc2D.OPEN), true);
      path.append(new Line2D.Float(3 * px, 19.25f * px, 16 * px, 10.6f * px), true);
      path.append(new Arc2D.Float(12 * px, 1.45f * px, 6 * px, 9.4f * px, -67, 247, Arc2D.OPEN), true);
      path.append(new Line2D.Float(12 * px, 6.3f * px, 12 * px, 21.5f * px), true);
      path.append(new Arc2D.Float(12 * px, 18 * px, 4 * px, 7 * px, 180, 119, Arc2D.OPEN), true);
      path.append(new Line2D.Float(15.1f * px, 24.45f * px, 27.1f * px, 13.1f * px), true);
      path.append(new Arc2D.Float(21 * px, 1 * px, 8 * px, 13 * px, -56, 281, Arc2D.OPEN), true);
      path.append(new Line2D.Float(22.25f * px, 12.2f * px, 28.65f * px, 20.9f * px), true);
      path.append(new Arc2D.Float(20.9f * px, 19.1f * px, 9 * px, 12 * px, 42, -280, Arc2D.OPEN), true);
      path.append(new Line2D.Float(23.19f * px, 19.84f * px, 30.6f * px, 13.3f * px), true);
      g.draw(path);
      g.dispose();
      // Centers the emblem in the plot area rather than on the whole surface.
      g2.drawImage(image, (getMaxX() + getMinX() - image.getWidth()) / 2, (getMaxY() + getMinY() - image.getHeight()) / 2, null);
   }

   /**
    * Draws a caption in a font shrunk to fit the box and returns the rectangle it covers, which
    * callers can hit-test. box.x is an anchor: the default left alignment starts there, CENTER
    * centers on it, and RIGHT ends 2 pixels before it. The caller's box is moved down 10 pixels.
    */
   protected Rectangle drawCaption(Graphics2D g2, Color textColor, int style, float size, Rectangle box, String caption, int align)
   {
      Dimension d = adjustFontSize(g2, style, size, box, caption);
      box.y += 10;
      g2.setPaint(textColor);
      Rectangle rect;
      switch(align)
      {
      case SwingConstants.CENTER:
         g2.drawString(caption, box.x - d.width / 2 - 2, box.y + d.height);
         rect = new Rectangle(box.x - d.width / 2 - 2, box.y, d.width, d.height);
         break;
      case SwingConstants.RIGHT:
         g2.drawString(caption, box.x - d.width - 2, box.y + d.height);
         rect = new Rectangle(box.x - d.width - 2, box.y, d.width, d.height);
         break;
      default:
         g2.drawString(caption, box.x, box.y + d.height);
         rect = new Rectangle(box.x, box.y, d.width, d.height);
         break;
      }
      return rect;
   }

   /**
    * Starting at the requested size, steps the font down by 0.5 point until its maximum ascent is
    * at most box height minus 2 and its string width at most box width minus 5; a box 12 high
    * allows an ascent of at most 10. The fitting font is left set on g2.
    */
   private Dimension adjustFontSize(Graphics2D g2, int style, float size, Rectangle box, String caption)
   {
      Dimension d = new Dimension();
      Font font = baseFont.deriveFont(style, size);
      FontMetrics metrics = g2.getFontMetrics(font);
      d.height = metrics.getMaxAscent();
      d.width = metrics.stringWidth(caption);
      while(d.height > box.height - 2 || d.width > box.width - 5)
      {
         size -= 0.5f;
         font = baseFont.deriveFont(style, size);
         metrics = g2.getFontMetrics(font);
         d.height = metrics.getMaxAscent();
         d.width = metrics.stringWidth(caption);
      }
      g2.setFont(font);
      return d;
   }
}
