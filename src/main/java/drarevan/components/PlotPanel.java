/*
 * Paints a bar chart comparing the red and blue parties of a war in one of three views chosen by
 * plot: killed units, debris or plunder. Each paint runs plot. It first calls setLimits, which
 * computes the inherited minValue and maxValue and refreshes the party colors. It then draws the
 * y-axis grid from those limits, and finally the pseudo-3D bars and their captions, so the limits
 * must be set before anything is drawn. Drawing the two party names records their caption
 * rectangles in hotspots. A click inside one opens a color chooser for that party and repaints
 * with the current colors.
 */
package drarevan.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import drarevan.DataManager;
import drarevan.persistence.Party;

/**
 * Panel drawing bar charts that compare the two parties of a war
 */
public class PlotPanel extends GraphicPanel implements Colors {

  private static final long serialVersionUID = -3253924789699863415L;

  /**
   * Supplies the war name, the two parties and their totals; it is read again on every paint, so
   * the chart shows their current values.
   */
  private WarData warData = null;
  /**
   * Selects the quantity charted; every switch over it handles Units, Debris and Plunder.
   */
  private Plot plot = null;

  /**
   * Gradient colors are taken from each party on every paint. red and blue are the upper colors
   * with alpha dropped, since new Color(rgb, false) makes them fully opaque, and they color the
   * party name captions.
   */
  private Color upperRed = null;
  private Color lowerRed = null;
  private Color red = null;
  private Color upperBlue = null;
  private Color lowerBlue = null;
  private Color blue = null;

  /**
   * Maps each party caption rectangle to its party. Each painting fills a new map, so clicks match
   * only what was last drawn, not captions of an earlier size or of a saved or printed chart.
   */
  private Map<Rectangle, Party> hotspots = new HashMap<Rectangle, Party>();

  public PlotPanel(DataManager dataManager, WarData warData, Plot plot) {
    super(dataManager);
    this.warData = warData;
    this.plot = plot;
  }

  /**
   * Tests the click point against every recorded caption rectangle and does not stop at the first
   * match, so a point inside both rectangles opens one chooser per party.
   */
  protected void actionClick(MouseEvent event) {
    for (Map.Entry<Rectangle, Party> entry : hotspots.entrySet()) {
      if (entry.getKey().contains(event.getX(), event.getY())) {
        showModalBox(new ColorChooserBox(dataManager, entry.getValue()));
        // The repaint picks up any color change, since setColors reads the party colors afresh on
        // every paint.
        repaint();
      }
    }
  }

  protected void plot(Graphics2D g, int width, int height) {
    super.plot(g, width, height);
    Stroke defaultStroke = g.getStroke();

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Must run first: paintAxis and the bar heights from getY depend on minValue and maxValue, and
    // the bars need the colors set here.
    setLimits();

    paintAxis(g);
    // Drawn after the axis so bars and captions lie over the grid lines.
    paintValues(g);

    // Restores the stroke and font so later painting on the same Graphics starts from the base
    // state.
    g.setStroke(defaultStroke);
    g.setFont(baseFont);
  }

  /**
   * Joins the localized title for the war, a space and the localized label of the current view.
   */
  protected String getFileName() {
    StringBuilder builder = new StringBuilder();
    builder.append(dataManager.getI18nText("diagramView.title", warData.getWar().getName()));
    builder.append(" ");
    switch (plot) {
      case Units:
        builder.append(dataManager.getI18nText("diagramView.units"));
        break;
      case Debris:
        builder.append(dataManager.getI18nText("diagramView.debris"));
        break;
      case Plunder:
        builder.append(dataManager.getI18nText("diagramView.plunder"));
        break;
    }
    return builder.toString();
  }

  /**
   * Called by setLimits on every paint, before any bar is drawn.
   */
  private void setColors() {
    upperRed = warData.getRed().getUpperColor();
    lowerRed = warData.getRed().getLowerColor();
    red = new Color(upperRed.getRGB(), false);
    upperBlue = warData.getBlue().getUpperColor();
    lowerBlue = warData.getBlue().getLowerColor();
    blue = new Color(upperBlue.getRGB(), false);
  }

  /**
   * For Units, the top limit comes from the larger killed count and the bottom from half the
   * smaller one, rounded down by getMinValue, so bars need not start at zero. For example, counts
   * 12345 and 4567 give a bottom of getMinValue(2283) = 2200. Debris and Plunder keep the bottom
   * at 0 and take the top from the largest of all eight resource amounts of both parties,
   * including iron and spice, which the debris view does not draw.
   */
  private void setLimits() {
    Cost redCost, blueCost;
    long ironRed, metalRed, kryptRed, spiceRed;
    long ironBlue, metalBlue, kryptBlue, spiceBlue;
    long ironMax, metalMax, kryptMax, spiceMax, newMax;

    // Reset on each call so a previous Units bottom does not carry into the resource views.
    minValue = 0;

    switch (plot) {
      case Units:
        maxValue = getMaxValue(Math.max(warData.getRed().getKilledUnits(), warData.getBlue()
            .getKilledUnits()));
        minValue = getMinValue(Math.min(warData.getRed().getKilledUnits(), warData.getBlue()
            .getKilledUnits()) / 2);
        break;
      case Plunder:
      case Debris:
        if (plot == Plot.Plunder) {
          redCost = warData.getRed().getPlunder();
          blueCost = warData.getBlue().getPlunder();
        } else {
          redCost = warData.getRed().getDebris();
          blueCost = warData.getBlue().getDebris();
        }
        ironRed = redCost.getIron();
        ironBlue = blueCost.getIron();
        metalRed = redCost.getMetal();
        metalBlue = blueCost.getMetal();
        kryptRed = redCost.getKryptonite();
        kryptBlue = blueCost.getKryptonite();
        spiceRed = redCost.getSpice();
        spiceBlue = blueCost.getSpice();
        ironMax = Math.max(ironRed, ironBlue);
        metalMax = Math.max(metalRed, metalBlue);
        kryptMax = Math.max(kryptRed, kryptBlue);
        spiceMax = Math.max(spiceRed, spiceBlue);
        newMax = Math.max(ironMax, metalMax);
        newMax = Math.max(newMax, kryptMax);
        newMax = Math.max(newMax, spiceMax);
        maxValue = getMaxValue(newMax);
        break;
    }
    setColors();
  }

  /**
   * Rounds a value down so only its two leading digits remain, or to a multiple of ten when it has
   * one or two digits: 2283 gives 2200, 57 gives 50 and 7 gives 0. The divisor is 10 to the power
   * of the digit count minus two, and never below 10.
   */
  private long getMinValue(long value) {
    String valueStr = Long.toString(value);
    int length = valueStr.length() - 2;
    if (length < 1) {
      length = 1;
    }
    long correct = (long) Math.pow(10, length);

    return (value - value % correct);
  }

  /**
   * Draws the bars for the current view first, then the two party names side by side under the
   * chart, red aligned right and blue aligned left.
   */
  private void paintValues(Graphics2D g) {
    switch (plot) {
      case Units:
        paintUnits(g);
        break;
      case Plunder:
      case Debris:
        paintResources(g);
        break;
    }

    // Holds the horizontal midpoint of the plot area rather than a width; both name boxes are
    // placed relative to it, and the blue one starts exactly at it.
    int areaWidth = (getMaxX() + getMinX()) / 2;
    Rectangle redArea =
        drawCaption(g, red, Font.BOLD, 18, new Rectangle(areaWidth - areaWidth / 5,
            getMaxY() + dOffset + 27, 4 * areaWidth / 5, 60), warData.getRed().getName(),
            SwingConstants.RIGHT);
    hotspots = new HashMap<Rectangle, Party>();
    hotspots.put(redArea, warData.getRed());
    Rectangle blueArea =
        drawCaption(g, blue, Font.BOLD, 18, new Rectangle(areaWidth, getMaxY() + dOffset + 27,
            4 * areaWidth / 5, 60), warData.getBlue().getName(), SwingConstants.LEFT);
    hotspots.put(blueArea, warData.getBlue());
  }

  /**
   * Draws a grid line about every tenth of the range from minValue upward, then always one at
   * maxValue, which the loop's step may skip. The step is at least 1. For example, 0 to 25 gives a
   * step of 2, lines at 0, 2, ..., 24 and then 25. When the limits are equal the loop does not run
   * and only the top line is drawn.
   */
  private void paintAxis(Graphics g) {
    g.setFont(baseFont);

    long diff = (maxValue - minValue) / 10L;
    if (diff < 1) {
      diff = 1;
    }

    for (long value = minValue; value < maxValue; value += diff) {
      drawYScale(g, value);
    }
    drawYScale(g, maxValue);
  }

  /**
   * Draws one grid line across the plot at the value's height, plus a short diagonal stub from its
   * left end going dOffset left and down to match the bars' depth. The formatted value is placed
   * right-aligned, 6 pixels left of that stub.
   */
  private void drawYScale(Graphics g, long value) {
    FontMetrics fontMetrics = g.getFontMetrics();
    // Adding half the font ascent to the baseline centres the label roughly on the lower end of
    // the stub.
    int shift = fontMetrics.getMaxAscent() / 2 - 1;
    int xline = getMinX();
    int yline = getY(value);

    g.setColor(Color.lightGray);
    g.setColor(Color.white);
    g.drawLine(xline, yline, getMaxX(), yline);
    g.drawLine(xline, yline, xline - dOffset, yline + dOffset);

    g.setColor(Color.white);
    String textToDraw = DataManager.format(value);
    g.drawString(textToDraw, xline - dOffset - fontMetrics.stringWidth(textToDraw) - 6, yline + shift
        + dOffset);
  }

  /**
   * Pseudo-3D bar, 2*intervalFrame wide, from the baseline getY(minValue) to barPlus, with depth
   * shifted intervalFrame left and down. The baseline gets the lower color and the bar end the
   * upper. Faces are painted back to front, and later ones cover earlier edges.
   */
  private void drawBar(Graphics2D g, Color lowerColor, Color upperColor, int intervalFrame, int xvalue,
      int barPlus) {
    // One pair of arrays is refilled for each of the five faces; each face is a quadrilateral,
    // outlined and then filled with the same paint.
    int[] xPolygon = new int[4];
    int[] yPolygon = new int[4];
    // Right edge of the bar: the face spans 2 * intervalFrame pixels from xvalue.
    int xBarPlus = xvalue + intervalFrame * 2;
    // Every bar rises from the y of minValue, so in the Units view it starts at the rounded lower
    // limit rather than at zero.
    int yBarPlus = getY(minValue);

    // Base face at the baseline, in the flat lower color.
    g.setPaint(lowerColor);
    xPolygon[0] = xvalue;
    yPolygon[0] = yBarPlus;
    xPolygon[1] = xBarPlus;
    yPolygon[1] = yBarPlus;
    xPolygon[2] = xBarPlus - intervalFrame;
    yPolygon[2] = yBarPlus + intervalFrame;
    xPolygon[3] = xvalue - intervalFrame;
    yPolygon[3] = yBarPlus + intervalFrame;
    g.drawPolygon(xPolygon, yPolygon, 4);
    g.fillPolygon(xPolygon, yPolygon, 4);

    // Face between the baseline and barPlus, shaded diagonally from the lower color at its bottom
    // left corner to the upper color at its top right.
    g.setPaint(new GradientPaint(xvalue, yBarPlus, lowerColor, xBarPlus, barPlus, upperColor));
    xPolygon[0] = xvalue;
    yPolygon[0] = yBarPlus;
    xPolygon[1] = xBarPlus;
    yPolygon[1] = yBarPlus;
    xPolygon[2] = xBarPlus;
    yPolygon[2] = barPlus;
    xPolygon[3] = xvalue;
    yPolygon[3] = barPlus;
    g.drawPolygon(xPolygon, yPolygon, 4);
    g.fillPolygon(xPolygon, yPolygon, 4);

    // The same face moved intervalFrame left and down, painted over the previous one with a
    // matching gradient.
    g.setPaint(new GradientPaint(xvalue - intervalFrame, yBarPlus + intervalFrame, lowerColor,
        xBarPlus - intervalFrame, barPlus + intervalFrame, upperColor));
    xPolygon[0] = xvalue - intervalFrame;
    yPolygon[0] = yBarPlus + intervalFrame;
    xPolygon[1] = xBarPlus - intervalFrame;
    yPolygon[1] = yBarPlus + intervalFrame;
    xPolygon[2] = xBarPlus - intervalFrame;
    yPolygon[2] = barPlus + intervalFrame;
    xPolygon[3] = xvalue - intervalFrame;
    yPolygon[3] = barPlus + intervalFrame;
    g.drawPolygon(xPolygon, yPolygon, 4);
    g.fillPolygon(xPolygon, yPolygon, 4);

    // Side face joining the right edges of the two faces above.
    g.setPaint(new GradientPaint(xBarPlus - intervalFrame, yBarPlus + intervalFrame, lowerColor,
        xBarPlus, barPlus + intervalFrame, upperColor));
    xPolygon[0] = xBarPlus - intervalFrame;
    yPolygon[0] = yBarPlus + intervalFrame;
    xPolygon[1] = xBarPlus;
    yPolygon[1] = yBarPlus;
    xPolygon[2] = xBarPlus;
    yPolygon[2] = barPlus;
    xPolygon[3] = xBarPlus - intervalFrame;
    yPolygon[3] = barPlus + intervalFrame;
    g.drawPolygon(xPolygon, yPolygon, 4);
    g.fillPolygon(xPolygon, yPolygon, 4);

    // Cap at barPlus in the flat upper color, painted last so it covers the ends of the side
    // faces.
    g.setPaint(upperColor);
    xPolygon[0] = xvalue;
    yPolygon[0] = barPlus;
    xPolygon[1] = xBarPlus;
    yPolygon[1] = barPlus;
    xPolygon[2] = xBarPlus - intervalFrame;
    yPolygon[2] = barPlus + intervalFrame;
    xPolygon[3] = xvalue - intervalFrame;
    yPolygon[3] = barPlus + intervalFrame;
    g.drawPolygon(xPolygon, yPolygon, 4);
    g.fillPolygon(xPolygon, yPolygon, 4);
  }

  /**
   * Lays the bars out around the plot's horizontal centre in units of barSize, which is half a
   * slot. Plunder shows four resources in 10 slots; debris shows only metal and kryptonite in 6.
   * Each bar is 2 * barSize wide, so the two bars of a pair touch: for plunder, iron spans -10 to
   * -6 barSize, metal -5 to -1, kryptonite 1 to 5 and spice 6 to 10. A 1000-pixel plot gives slots
   * of 100, barSize 50 and bars covering the full width.
   */
  private void paintResources(Graphics2D g) {
    Cost redCost, blueCost;
    int resourceCount;

    if (plot == Plot.Plunder) {
      resourceCount = 10;
      redCost = warData.getRed().getPlunder();
      blueCost = warData.getBlue().getPlunder();
    } else {
      resourceCount = 6;
      redCost = warData.getRed().getDebris();
      blueCost = warData.getBlue().getDebris();
    }

    int slotSize = (getMaxX() - getMinX()) / resourceCount;
    // The 120 cap stops bars from growing on wide panels, which then fill less of the width.
    if (slotSize > 120) {
      slotSize = 120;
    }
    int barSize = slotSize / 2;
    int averageX = (getMaxX() + getMinX()) / 2;

    if (plot == Plot.Plunder) {
      // iron
      drawBar(g, lowerRed, upperRed, barSize, averageX - 10 * barSize, getY(redCost.getIron()));
      // Value labels go under getMaxY: red ones barSize pixels down and blue ones a fixed 60
      // pixels down. Each box is 3 * barSize wide and starts at the bar's left edge.
      drawCaption(g, Color.white, Font.PLAIN, 11, new Rectangle(averageX - 10 * barSize, getMaxY()
          + barSize, 3 * barSize, 30), DataManager.format(redCost.getIron()), SwingConstants.CENTER);
      drawBar(g, lowerBlue, upperBlue, barSize, averageX - 8 * barSize, getY(blueCost.getIron()));
      drawCaption(g, Color.white, Font.PLAIN, 11, new Rectangle(averageX - 8 * barSize, getMaxY()
          + 60, 3 * barSize, 30), DataManager.format(blueCost.getIron()), SwingConstants.CENTER);
      // Resource names go 30 pixels above getMinY over the blue bar of each pair, colored by the
      // resource constants and localized with the enum name as key.
      drawCaption(g, IRON, Font.BOLD, 13, new Rectangle(averageX - 8 * barSize, getMinY() - 30,
          averageX / 5, 30), dataManager.getI18nText(Resource.iron.name()), SwingConstants.CENTER);
    }
    // metal
    drawBar(g, lowerRed, upperRed, barSize, averageX - 5 * barSize, getY(redCost.getMetal()));
    drawCaption(g, Color.white, Font.PLAIN, 11, new Rectangle(averageX - 5 * barSize, getMaxY()
        + barSize, 3 * barSize, 30), DataManager.format(redCost.getMetal()), SwingConstants.CENTER);
    drawBar(g, lowerBlue, upperBlue, barSize, averageX - 3 * barSize, getY(blueCost.getMetal()));
    drawCaption(g, Color.white, Font.PLAIN, 11, new Rectangle(averageX - 3 * barSize, getMaxY()
        + 60, 3 * barSize, 30), DataManager.format(blueCost.getMetal()), SwingConstants.CENTER);
    drawCaption(g, METAL, Font.BOLD, 13, new Rectangle(averageX - 3 * barSize, getMinY() - 30,
        averageX / 5, 30), dataManager.getI18nText(Resource.metal.name()), SwingConstants.CENTER);
    // kryptonite
    drawBar(g, lowerRed, upperRed, barSize, averageX + barSize, getY(redCost.getKryptonite()));
    drawCaption(g, Color.white, Font.PLAIN, 11, new Rectangle(averageX + barSize, getMaxY()
        + barSize, 3 * barSize, 30), DataManager.format(redCost.getKryptonite()),
        SwingConstants.CENTER);
    drawBar(g, lowerBlue, upperBlue, barSize, averageX + 3 * barSize, getY(blueCost.getKryptonite()));
    drawCaption(g, Color.white, Font.PLAIN, 11, new Rectangle(averageX + 3 * barSize, getMaxY()
        + 60, 3 * barSize, 30), DataManager.format(blueCost.getKryptonite()), SwingConstants.CENTER);
    drawCaption(g, KRYPTONITE, Font.BOLD, 13, new Rectangle(averageX + 3 * barSize, getMinY()
        - 30, averageX / 5, 30), dataManager.getI18nText(Resource.kryptonite.name()),
        SwingConstants.CENTER);
    if (plot == Plot.Plunder) {
      // spice
      drawBar(g, lowerRed, upperRed, barSize, averageX + 6 * barSize, getY(redCost.getSpice()));
      drawCaption(g, Color.white, Font.PLAIN, 11, new Rectangle(averageX + 6 * barSize, getMaxY()
          + barSize, 3 * barSize, 30), DataManager.format(redCost.getSpice()), SwingConstants.CENTER);
      drawBar(g, lowerBlue, upperBlue, barSize, averageX + 8 * barSize, getY(blueCost.getSpice()));
      drawCaption(g, Color.white, Font.PLAIN, 11, new Rectangle(averageX + 8 * barSize, getMaxY()
          + 60, 3 * barSize, 30), DataManager.format(blueCost.getSpice()), SwingConstants.CENTER);
      drawCaption(g, SPICE, Font.BOLD, 13, new Rectangle(averageX + 8 * barSize, getMinY() - 30,
          averageX / 5, 30), dataManager.getI18nText(Resource.spice.name()), SwingConstants.CENTER);
    }
  }

  /**
   * Uses the same layout with 5 slots: the red bar spans -3 to -1 barSize from the centre and the
   * blue bar 1 to 3, leaving a gap of 2 barSize in the middle. A 400-pixel plot gives slots of 80
   * and barSize 40, so red spans centre-120 to centre-40.
   */
  private void paintUnits(Graphics2D g) {
    int slotSize = (getMaxX() - getMinX()) / 5;
    if (slotSize > 120) {
      slotSize = 120;
    }
    int barSize = slotSize / 2;
    int averageX = (getMaxX() + getMinX()) / 2;

    drawBar(g, lowerRed, upperRed, barSize, averageX - 3 * barSize, getY(warData.getRed()
        .getKilledUnits()));
    // Counts are labelled in one row 60 pixels under getMaxY, in a larger font than the resource
    // labels.
    drawCaption(g, Color.white, Font.PLAIN, 16, new Rectangle(averageX - 3 * barSize, getMaxY()
        + 60, 3 * barSize, 60), DataManager.format(warData.getRed().getKilledUnits()),
        SwingConstants.CENTER);

    drawBar(g, lowerBlue, upperBlue, barSize, averageX + barSize, getY(warData.getBlue()
        .getKilledUnits()));
    drawCaption(g, Color.white, Font.PLAIN, 16, new Rectangle(averageX + barSize, getMaxY() + 60,
        3 * barSize, 60), DataManager.format(warData.getBlue().getKilledUnits()),
        SwingConstants.CENTER);
  }
}
