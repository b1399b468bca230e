/*
 * Draws a time chart of one war between two parties, red and blue, showing lost units, debris or
 * plunder depending on the plot given at construction. setLimits turns the war's battle reports
 * and both parties' recycling reports into reportMap, one HistoryItem per creation time, then sets
 * the value range and the date range for the axes. plot paints the axes, then one polyline per
 * series, each stepping through reportMap in time order and running flat to maxDate. The tooltip
 * code searches the same map for the report nearest the mouse. Clicking a party caption recorded
 * in hotspots opens a color chooser and rebuilds the gradient paints.
 */
package drarevan.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingConstants;

import drarevan.DataManager;
import drarevan.persistence.BattleReport;
import drarevan.persistence.Party;
import drarevan.persistence.RecyclingReport;

public class HistoryPanel extends GraphicPanel implements Colors {
	private static final long serialVersionUID = -3253924789699863415L;
	
	/**
	 * Pixel tolerance. It is used as the vertical hit band for tooltips, as the horizontal span
	 * that sets how far in time a report may be from the cursor, and as extra room above and below
	 * the plot area.
	 */
	private static final int delta = 15;
	/**
	 * normal draws the data lines, thin draws the weekly separators, and small draws the daily
	 * ones, dashed 2 pixels on and 4 off.
	 */
	private static final Stroke normal = new BasicStroke(2.7f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	private static final Stroke thin = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	private static final Stroke small = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] { 2f, 4f }, 0.0f);

	private Color red, blue;
	/**
	 * These gradients are rebuilt by setColors whenever the party colors may have changed, so they
	 * must not be cached anywhere else.
	 */
	private Paint ironRed, metalRed, kryptoniteRed, spiceRed;
	private Paint ironBlue, metalBlue, kryptoniteBlue, spiceBlue;
	private WarData warData;

	private Plot plot;
	/**
	 * Keyed by report creation time. The sorted order is what makes the running totals, the floor
	 * and ceiling lookups, and the left-to-right line drawing work. Reports from the same instant
	 * share one item.
	 */
	private TreeMap<Long, HistoryItem> reportMap = new TreeMap<>();
	/**
	 * Caption bounds mapped to the party whose color they choose. This map is filled only during
	 * painting, so it stays empty until the first paint.
	 */
	private Map<Rectangle, Party> hotspots = new HashMap<>();

	public HistoryPanel(DataManager dataManager, WarData warData, Plot plot) {
		super(dataManager);
		this.warData = warData;
		this.plot = plot;
		// update must run before any painting, because it fills reportMap, the value and date
		// limits, and the color fields that paint reads.
		update();
		// A non-null tooltip text registers the component with Swing's tooltip manager, so the
		// overriding getToolTipText(MouseEvent) is consulted on every mouse move.
		setToolTipText(" ");
	}

	@Override
	protected void actionClick(MouseEvent e) {
		// Every hotspot that contains the click is handled. After the chooser box, setColors
		// rereads the parties' upper colors, and repaint shows the new paints.
		for (Map.Entry<Rectangle, Party> entry : hotspots.entrySet()) {
			if (entry.getKey().contains(e.getX(), e.getY())) {
				showModalBox(new ColorChooserBox(dataManager, entry.getValue()));
				setColors();
				repaint();
			}
		}
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		// seekDelta is the time span covered by delta pixels. The left neighbour is used, unless
		// the cursor is within delta of the left edge, where the right neighbour is used instead.
		// For example, if 15 px spans 6 hours, a report up to 6 hours from the cursor can match.
		long seekDate = getInverseX(e.getX());
		long seekDelta = seekDate - (e.getX() > getMinX() + delta ? getInverseX(e.getX() - delta) : getInverseX(e.getX() + delta)); 

		// nearest report at or before the cursor that belongs to the current plot
		Map.Entry<Long, HistoryItem> preEntry = reportMap.floorEntry(seekDate);
		// Skips reports of the wrong kind for the plot. Debris needs a recycling report, while
		// Units and Plunder need a battle report. The same rule applies to the forward search
		// below.
		while(preEntry != null && ((plot == Plot.Debris && !preEntry.getValue().hasRecyclingReport()) || (plot != Plot.Debris && !preEntry.getValue().hasBattleReport()))) {
			preEntry = reportMap.lowerEntry(preEntry.getKey());
		}

		// nearest report at or after the cursor that belongs to the current plot
		Map.Entry<Long, HistoryItem> postEntry = reportMap.ceilingEntry(seekDate);
		while(postEntry != null && ((plot == Plot.Debris && !postEntry.getValue().hasRecyclingReport()) || (plot != Plot.Debris && !postEntry.getValue().hasBattleReport()))) {
			postEntry = reportMap.higherEntry(postEntry.getKey());
		}

		long time = 0;
		HistoryItem item = null;

		if (preEntry != null || postEntry != null) {
			long preDelta = Long.MAX_VALUE;
			long postDelta = Long.MAX_VALUE;

			if (preEntry != null) {
				preDelta = seekDate - preEntry.getKey();
			}
			if (postEntry != null) {
				postDelta = postEntry.getKey() - seekDate;
			}

			// An exact tie goes to the later report. A missing side has a delta of Long.MAX_VALUE,
			// so the side that exists wins. If neither exists, time stays 0 and item stays null,
			// which makes the helper return null.
			if (preDelta < postDelta) {
				time = preEntry.getKey();
				item = preEntry.getValue();
			} else {
				time = postEntry.getKey();
				item = postEntry.getValue();
			}
		}

		String tip = null;
		int posY = e.getY();

		// The report must lie within seekDelta of the cursor, and the cursor must lie inside the
		// plot band widened by delta. Otherwise null is returned, and Swing shows no tooltip.
		if (Math.abs(seekDate - time) <= Math.abs(seekDelta) && posY > getMinY() - delta && posY < getMaxY() + delta) {
			tip = getToolTipText(time, posY, item);
		}

		return tip;
	}

	/**
	 * Builds an HTML tooltip of the date plus every series value whose getY result lies within
	 * delta pixels of posY. If no series is that close, valid stays false and null is returned, so
	 * hovering between lines shows nothing.
	 */
	private String getToolTipText(long time, int posY, HistoryItem item) {
		String tip = null;

		if (item != null) {
			boolean valid = false;
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append("<p align=\"left\">");
			sb.append(DateParser.formatShort(time));
			switch (plot) {
			case Units:
				Long redUnits = item.getRedUnits();
				Long blueUnits = item.getBlueUnits();
				if (redUnits != null && Math.abs(posY - getY(redUnits)) < delta) {
					sb.append("<br>").append(warData.getRed().getName()).append(": ").append(DataManager.format(redUnits));
					valid = true;
				}
				if (blueUnits != null && Math.abs(posY - getY(blueUnits)) < delta) {
					sb.append("<br>").append(warData.getBlue().getName()).append(": ").append(DataManager.format(blueUnits));
					valid = true;
				}
				break;
			// The Debris tooltip checks only metal and kryptonite, matching the two series that
			// paintResources draws for debris.
			case Debris:
				Cost redDebris = item.getRedDebris();
				Cost blueDebris = item.getBlueDebris();
				if (redDebris != null) {
					if (Math.abs(posY - getY(redDebris.getMetal())) < delta) {
						sb.append("<br>").append(warData.getRed().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.metal.name())).append(": ").append(DataManager.format(redDebris.getMetal()));
						valid = true;
					}
					if (Math.abs(posY - getY(redDebris.getKryptonite())) < delta) {
						sb.append("<br>").append(warData.getRed().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.kryptonite.name())).append(": ").append(DataManager.format(redDebris.getKryptonite()));
						valid = true;
					}
				}
				if (blueDebris != null) {
					if (Math.abs(posY - getY(blueDebris.getMetal())) < delta) {
						sb.append("<br>").append(warData.getBlue().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.metal.name())).append(": ").append(DataManager.format(blueDebris.getMetal()));
						valid = true;
					}
					if (Math.abs(posY - getY(blueDebris.getKryptonite())) < delta) {
						sb.append("<br>").append(warData.getBlue().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.kryptonite.name())).append(": ").append(DataManager.format(blueDebris.getKryptonite()));
						valid = true;
					}
				}
				break;
			case Plunder:
				Cost redPlunder = item.getRedPlunder();
				Cost bluePlunder = item.getBluePlunder();
				if (redPlunder != null) {
					if (Math.abs(posY - getY(redPlunder.getIron())) < delta) {
						sb.append("<br>").append(warData.getRed().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.iron.name())).append(": ").append(DataManager.format(redPlunder.getIron()));
						valid = true;
					}
					if (Math.abs(posY - getY(redPlunder.getMetal())) < delta) {
						sb.append("<br>").append(warData.getRed().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.metal.name())).append(": ").append(DataManager.format(redPlunder.getMetal()));
						valid = true;
					}
					if (Math.abs(posY - getY(redPlunder.getKryptonite())) < delta) {
						sb.append("<br>").append(warData.getRed().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.kryptonite.name())).append(": ").append(DataManager.format(redPlunder.getKryptonite()));
						valid = true;
					}
					if (Math.abs(posY - getY(redPlunder.getSpice())) < delta) {
						sb.append("<br>").append(warData.getRed().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.spice.name())).append(": ").append(DataManager.format(redPlunder.getSpice()));
						valid = true;
					}
				}
				if (bluePlunder != null) {
					if (Math.abs(posY - getY(bluePlunder.getIron())) < delta) {
						sb.append("<br>").append(warData.getBlue().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.iron.name())).append(": ").append(DataManager.format(bluePlunder.getIron()));
						valid = true;
					}
					if (Math.abs(posY - getY(bluePlunder.getMetal())) < delta) {
						sb.append("<br>").append(warData.getBlue().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.metal.name())).append(": ").append(DataManager.format(bluePlunder.getMetal()));
						valid = true;
					}
					if (Math.abs(posY - getY(bluePlunder.getKryptonite())) < delta) {
						sb.append("<br>").append(warData.getBlue().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.kryptonite.name())).append(": ").append(DataManager.format(bluePlunder.getKryptonite()));
						valid = true;
					}
					if (Math.abs(posY - getY(bluePlunder.getSpice())) < delta) {
						sb.append("<br>").append(warData.getBlue().getName()).append(" ");
						sb.append(dataManager.getI18nText(Resource.spice.name())).append(": ").append(DataManager.format(bluePlunder.getSpice()));
						valid = true;
					}
				}
				break;
			}
			sb.append("</p>");
			sb.append("</html>");

			if (valid) {
				tip = sb.toString();
			}
		}

		return tip;
	}

	/**
	 * Joins the lines with breaks inside a left-aligned HTML paragraph. A blank line is replaced
	 * by a non-breaking space in the caller's own array, so the empty line still takes up height.
	 */
	protected String formatTooltip(String... colLines) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<p align=\"left\">");
		for (int i = 0; i < colLines.length; i++) {
			if (i > 0) {
				sb.append("<br>");
			}
			if (colLines[i].trim().length() == 0) {
				colLines[i] = "&nbsp;";
			}
			sb.append(colLines[i]);
		}
		sb.append("</p>");
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * Rebuilds reportMap, the limits and the paints from warData. It does not repaint by itself.
	 */
	public void update() {
		setLimits();
	}

	@Override
	protected void plot(Graphics2D g, int width, int height) {
		super.plot(g, width, height);

		// The stroke is saved because the axis and value painters change it. It is restored
		// afterwards, together with baseFont, so the caller's Graphics state is left as it was
		// found.
		Stroke tmpStroke = g.getStroke();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		paintAxis(g);
		paintValues(g);

		g.setStroke(tmpStroke);
		g.setFont(baseFont);
	}

	@Override
	protected String getFileName() {
		StringBuilder sb = new StringBuilder();
		// The export name is the localized history title for the war, followed by the localized
		// name of the current plot.
		sb.append(dataManager.getI18nText("historyView.title", warData.getWar().getName())).append(" ");
		switch (plot) {
		case Units: 
			sb.append(dataManager.getI18nText("diagramView.units")); 
			break;
		case Debris: 
			sb.append(dataManager.getI18nText("diagramView.debris")); 
			break;
		case Plunder: 
			sb.append(dataManager.getI18nText("diagramView.plunder")); 
			break;
		}
		return sb.toString();
	}

	private void setLimits() {
		reportMap.clear();
		// Units are always recorded for both sides, with red taking the defender losses when red
		// attacked and the attacker losses otherwise. Plunder goes only to the attacking side. If
		// several reports share a time, the last one processed overwrites the values.
		for (BattleReport entry : warData.getWar().getBattlereports()) {
			long time = entry.getCreationTime();

			HistoryItem item = reportMap.get(time);
			if (item == null) {
				item = new HistoryItem();
				reportMap.put(time, item);
			}

			item.setBattleReport(true);

			if (entry.getAttacker() == warData.getRed().getId()) {
				item.setRedUnits(entry.getLostDefenderUnits());
				item.setBlueUnits(entry.getLostAttackerUnits());
				item.setRedPlunder(entry.getPlunder());
			} else {
				item.setRedUnits(entry.getLostAttackerUnits());
				item.setBlueUnits(entry.getLostDefenderUnits());
				item.setBluePlunder(entry.getPlunder());
			}
		}

		// Recycling reports from both parties are merged into the same time-keyed items, so a
		// single item can carry both a battle flag and a recycling flag.
		for (RecyclingReport entry : warData.getRed().getRecyclingreports()) {
			long time = entry.getCreationTime();

			HistoryItem item = reportMap.get(time);
			if (item == null) {
				item = new HistoryItem();
				reportMap.put(time, item);
			}

			item.setRecyclingReport(true);
			item.setRedDebris(entry.getDebris());
		}
		for (RecyclingReport entry : warData.getBlue().getRecyclingreports()) {
			long time = entry.getCreationTime();
			
			HistoryItem item = reportMap.get(time);
			if (item == null) {
				item = new HistoryItem();
				reportMap.put(time, item);
			}
			
			item.setRecyclingReport(true);
			item.setBlueDebris(entry.getDebris());
		}
		
		// accumulate running totals over time
		Long lastRedUnits = null;
		Long lastBlueUnits = null;
		Cost lastRedPlunder = null;
		Cost lastRedDebris = null;
		Cost lastBluePlunder = null;
		Cost lastBlueDebris = null;
		
		// Items are visited in ascending time. Each one is handed the last non-null red and blue
		// values seen so far, and its own values then become the carried values for the next item.
		for(HistoryItem item : reportMap.values()) {
			item.addRedUnits(lastRedUnits);
			item.addRedPlunder(lastRedPlunder);
			item.addRedDebris(lastRedDebris);
			item.addBlueUnits(lastBlueUnits);
			item.addBluePlunder(lastBluePlunder);
			item.addBlueDebris(lastBlueDebris);
			
			if (item.getRedUnits() != null) {
				lastRedUnits = item.getRedUnits();
			}
			if (item.getRedPlunder() != null) {
				lastRedPlunder = item.getRedPlunder();
			}
			if (item.getRedDebris() != null) {
				lastRedDebris = item.getRedDebris();
			}
			if (item.getBlueUnits() != null) {
				lastBlueUnits = item.getBlueUnits();
			}
			if (item.getBluePlunder() != null) {
				lastBluePlunder = item.getBluePlunder();
			}
			if (item.getBlueDebris() != null) {
				lastBlueDebris = item.getBlueDebris();
			}
		}
		
		// For Units the lower bound is half the smaller total, rounded down by getMinValue, taken
		// from the first report, or from the parties' killed units when there are no reports. For
		// example, totals of 3000 and 5000 give 1500, which rounds to 1000. Debris and Plunder
		// always start at 0.
		minValue = 0;
		
		switch (plot) {
		case Units:
			maxValue = getMaxValue(Math.max(warData.getRed().getKilledUnits(), warData.getBlue().getKilledUnits()));
			if(reportMap.isEmpty()) {
				minValue = getMinValue(Math.min(warData.getRed().getKilledUnits(), warData.getBlue().getKilledUnits()) / 2); 
			} else {
				HistoryItem firstEntry = reportMap.firstEntry().getValue();
				if (firstEntry.getRedUnits() != null && firstEntry.getBlueUnits() != null) {
					minValue = getMinValue(Math.min(firstEntry.getRedUnits(), firstEntry.getBlueUnits()) / 2);
				} else {
					minValue = 0; 
				}
			}
			break;
		case Debris:
		case Plunder:
			// Debris and Plunder share the range logic. The top of the range is the largest of the
			// four resource totals across both parties, passed through getMaxValue.
			Cost redCost = plot == Plot.Plunder ? warData.getRed().getPlunder() : warData.getRed().getDebris();
			Cost blueCost = plot == Plot.Plunder ? warData.getBlue().getPlunder() : warData.getBlue().getDebris();

			long iMax = Math.max(redCost.getIron(), blueCost.getIron());
			long mMax = Math.max(redCost.getMetal(), blueCost.getMetal());
			long kMax = Math.max(redCost.getKryptonite(), blueCost.getKryptonite());
			long sMax = Math.max(redCost.getSpice(), blueCost.getSpice());

			maxValue = Math.max(iMax, mMax);
			maxValue = Math.max(maxValue, kMax);
			maxValue = Math.max(maxValue, sMax);
			maxValue = getMaxValue(maxValue);
			break;
		}
		Calendar calendar = Calendar.getInstance();
		
		// minDate is local midnight of the war's start day. maxDate is the following midnight, or,
		// when there are reports, the midnight after the day of the last report, so every report
		// falls inside the date axis.
		calendar.setTimeInMillis(warData.getWar().getStartDate());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		minDate = calendar.getTimeInMillis();
		
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		maxDate = calendar.getTimeInMillis();
		if (!reportMap.isEmpty()) {
			calendar.setTimeInMillis(reportMap.lastKey());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			maxDate = calendar.getTimeInMillis();
		}
		setColors();
	}
	
	private void setColors() {
		// The false flag drops any alpha from the upper color, so the series lines are drawn
		// opaque.
		red = new Color(warData.getRed().getUpperColor().getRGB(), false);
		blue = new Color(warData.getBlue().getUpperColor().getRGB(), false);
		
		// Cyclic gradients alternate between the resource color and the party color every 10
		// pixels along the diagonal, so each line shows both the resource and the side.
		ironRed = new GradientPaint(0, 0, IRON, 10, 10, red, true);
		metalRed = new GradientPaint(0, 0, METAL, 10, 10, red, true);
		kryptoniteRed = new GradientPaint(0, 0, KRYPTONITE, 10, 10, red, true);
		spiceRed = new GradientPaint(0, 0, SPICE, 10, 10, red, true);

		ironBlue = new GradientPaint(0, 0, IRON, 10, 10, blue, true);
		metalBlue = new GradientPaint(0, 0, METAL, 10, 10, blue, true);
		kryptoniteBlue = new GradientPaint(0, 0, KRYPTONITE, 10, 10, blue, true);
		spiceBlue = new GradientPaint(0, 0, SPICE, 10, 10, blue, true);
	}
	
	/**
	 * Rounds down to a multiple of ten to the power (digit count minus 2), with at least 10. For
	 * example, 12345 has 5 digits, so it rounds to a multiple of 1000 and gives 12000. 57 gives
	 * 50, and 5 gives 0.
	 */
	private long getMinValue(long value) {
		int digits = Long.toString(value).length() - 2;

		if (digits < 1) {
			digits = 1;
		}

		return value - value % (long) Math.pow(10, digits);
	}
	
	private void paintValues(Graphics2D g) {
		switch (plot) {
		case Units:
			paintUnits(g);
			break;
		case Debris:
		case Plunder:
			paintResources(g);
			break;
		}
		
		// The red caption is right-aligned just left of the chart centre and the blue one
		// left-aligned just right of it, both below the axis. The rectangles drawCaption returns
		// are kept as click hotspots.
		int middle = (getMaxX() + getMinX()) / 2;
		// The rectangles returned for the party captions become click hotspots for choosing that
		// party's color. Each painting fills a new map, so earlier sizes leave no stale hotspots.
		hotspots = new HashMap<>();
		Rectangle rect = drawCaption(g, red, Font.BOLD, 18, new Rectangle(middle - middle / 5, getMaxY() + dOffset + 27, 4 * middle / 5, 60), warData.getRed().getName(), SwingConstants.RIGHT);
		hotspots.put(rect, warData.getRed());
		rect = drawCaption(g, blue, Font.BOLD, 18, new Rectangle(middle + middle / 10, getMaxY() + dOffset + 27, 4 * middle / 5, 60), warData.getBlue().getName(), SwingConstants.LEFT);
		hotspots.put(rect, warData.getBlue());
	}

	private void paintResources(Graphics2D g) {
		// Legend row above the plot, with metal just left of the centre and kryptonite just right
		// of it. For plunder, iron and spice are added further out.
		int middle = (getMaxX() + getMinX()) / 2;
		drawCaption(g, METAL, Font.BOLD, 13, new Rectangle(middle - middle / 10, getMinY() - 30, middle / 5, 30), dataManager.getI18nText(Resource.metal.name()), SwingConstants.CENTER);
		drawCaption(g, KRYPTONITE, Font.BOLD, 13, new Rectangle(middle + middle / 10, getMinY() - 30, middle / 5, 30), dataManager.getI18nText(Resource.kryptonite.name()), SwingConstants.CENTER);
		if (plot == Plot.Plunder) {
			drawCaption(g, IRON, Font.BOLD, 13, new Rectangle(middle - 3 * middle / 10, getMinY() - 30, middle / 5, 30), dataManager.getI18nText(Resource.iron.name()), SwingConstants.CENTER);
			drawCaption(g, SPICE, Font.BOLD, 13, new Rectangle(middle + 3 * middle / 10, getMinY() - 30, middle / 5, 30), dataManager.getI18nText(Resource.spice.name()), SwingConstants.CENTER);
		}
		
		// Each side's line starts at zero on minDate. Items lacking that side's value are skipped,
		// so the segment joins that side's last known point directly to its next one.
		long redLastTime = minDate;
		long blueLastTime = minDate;
		Cost redCost = new Cost(0, 0, 0, 0);
		Cost blueCost = new Cost(0, 0, 0, 0);
		
		for(Map.Entry<Long, HistoryItem> entry : reportMap.entrySet()) {
			long time = entry.getKey();
			HistoryItem item = entry.getValue();
			Cost redNew;
			Cost blueNew;

			if (plot == Plot.Plunder) {
				redNew = item.getRedPlunder();
				blueNew = item.getBluePlunder();
			} else {
				redNew = item.getRedDebris();
				blueNew = item.getBlueDebris();
			}
			
			g.setStroke(normal);
			
			if (redNew != null) {
				if (plot == Plot.Plunder) {
					g.setPaint(ironRed);
					g.drawLine(getX(redLastTime), getY(redCost.getIron()), getX(time), getY(redNew.getIron()));
					g.setPaint(spiceRed);
					g.drawLine(getX(redLastTime), getY(redCost.getSpice()), getX(time), getY(redNew.getSpice()));
				}
				g.setPaint(metalRed);
				g.drawLine(getX(redLastTime), getY(redCost.getMetal()), getX(time), getY(redNew.getMetal()));
				g.setPaint(kryptoniteRed);
				g.drawLine(getX(redLastTime), getY(redCost.getKryptonite()), getX(time), getY(redNew.getKryptonite()));
				
				redLastTime = time;
				// redCost is a mutable accumulator updated in place with the new values, and it
				// becomes the start point of the next red segment.
				redCost.assign(redNew);
			}
			
			if (blueNew != null) {
				if (plot == Plot.Plunder) {
					g.setPaint(ironBlue);
					g.drawLine(getX(blueLastTime), getY(blueCost.getIron()), getX(time), getY(blueNew.getIron()));
					g.setPaint(spiceBlue);
					g.drawLine(getX(blueLastTime), getY(blueCost.getSpice()), getX(time), getY(blueNew.getSpice()));
				}
				g.setPaint(metalBlue);
				g.drawLine(getX(blueLastTime), getY(blueCost.getMetal()), getX(time), getY(blueNew.getMetal()));
				g.setPaint(kryptoniteBlue);
				g.drawLine(getX(blueLastTime), getY(blueCost.getKryptonite()), getX(time), getY(blueNew.getKryptonite()));
				
				blueLastTime = time;
				blueCost.assign(blueNew);
			}
		}
		
		// After the last report, each series runs flat at its final value to maxDate, so the chart
		// extends to the right edge even with no reports at all.
		g.setPaint(metalRed);
		g.drawLine(getX(redLastTime), getY(redCost.getMetal()), getX(maxDate), getY(redCost.getMetal()));
		g.setPaint(kryptoniteRed);
		g.drawLine(getX(redLastTime), getY(redCost.getKryptonite()), getX(maxDate), getY(redCost.getKryptonite()));
		if (plot == Plot.Plunder) {
			g.setPaint(ironRed);
			g.drawLine(getX(redLastTime), getY(redCost.getIron()), getX(maxDate), getY(redCost.getIron()));
			g.setPaint(spiceRed);
			g.drawLine(getX(redLastTime), getY(redCost.getSpice()), getX(maxDate), getY(redCost.getSpice()));
		}

		g.setPaint(metalBlue);
		g.drawLine(getX(blueLastTime), getY(blueCost.getMetal()), getX(maxDate), getY(blueCost.getMetal()));
		g.setPaint(kryptoniteBlue);
		g.drawLine(getX(blueLastTime), getY(blueCost.getKryptonite()), getX(maxDate), getY(blueCost.getKryptonite()));
		if (plot == Plot.Plunder) {
			g.setPaint(ironBlue);
			g.drawLine(getX(blueLastTime), getY(blueCost.getIron()), getX(maxDate), getY(blueCost.getIron()));
			g.setPaint(spiceBlue);
			g.drawLine(getX(blueLastTime), getY(blueCost.getSpice()), getX(maxDate), getY(blueCost.getSpice()));
		}
	}

	private void paintUnits(Graphics2D g) {
		// Same stepping scheme as paintResources, with one Long value per side starting at zero on
		// minDate.
		long redLastTime = minDate;
		long blueLastTime = minDate;
		long redLastValue = 0;
		long blueLastValue = 0;
		
		for(Map.Entry<Long, HistoryItem> entry : reportMap.entrySet()) {
			long time = entry.getKey();
			HistoryItem item = entry.getValue();
			Long red = item.getRedUnits();
			Long blue = item.getBlueUnits();

			g.setStroke(normal);

			if (red != null) {
				// Inside this loop the locals red and blue hide the color fields, so the colors
				// are taken from this.red and this.blue. After the loop, red and blue again mean
				// the fields.
				g.setPaint(this.red);
				g.drawLine(getX(redLastTime), getY(redLastValue), getX(time), getY(red));
				redLastTime = time;
				redLastValue = red;
			}
			if (blue != null) {
				g.setPaint(this.blue);
				g.drawLine(getX(blueLastTime), getY(blueLastValue), getX(time), getY(blue));
				blueLastTime = time;
				blueLastValue = blue;
			}
		}

		g.setPaint(red);
		g.drawLine(getX(redLastTime), getY(redLastValue), getX(maxDate), getY(redLastValue));
		g.setPaint(blue);
		g.drawLine(getX(blueLastTime), getY(blueLastValue), getX(maxDate), getY(blueLastValue));
	}
	
	private void paintAxis(Graphics2D g) {
		g.setFont(baseFont);
		// Ten gridlines across the range, with a step of at least 1. For example, 0 to 1000 gives
		// lines at 0, 100 and so on up to 900, plus the line at maxValue drawn after the loop.
		long linear = (maxValue - minValue) / 10;

		if (linear < 1) {
			linear = 1;
		}

		long value = minValue;
		while (value < maxValue) {
			drawYScale(g, value);
			value += linear;
		}
		drawYScale(g, maxValue);

		// One vertical line per calendar day from minDate. Every seventh day, counted from
		// minDate, is a major separator and gets a date label.
		long time = minDate;
		Calendar calendar = Calendar.getInstance();
		int counter = 0;
		boolean isMajorSeparator = true;
		while (time < maxDate) {
			isMajorSeparator = counter % 7 == 0;
			drawXScale(g, time, isMajorSeparator);
			if (isMajorSeparator) {
				drawXText(g, time);
			}
			calendar.setTimeInMillis(time);
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			time = calendar.getTimeInMillis();
			counter++;

		}
		
		// The closing line at maxDate reuses the major or minor style of the last day drawn inside
		// the loop.
		drawXScale(g, maxDate, isMajorSeparator);
		
		// A label is drawn at maxDate only when it is at least three days past the last weekly
		// label, so the two labels do not crowd each other. For example, 10 days gives 9 % 7 = 2,
		// so a label is drawn, while 8 days gives 0 and none is drawn.
		if ((counter-1) % 7 > 1) {
			drawXText(g, maxDate);
		}
	}

	/**
	 * Draws a full-width gridline, a short diagonal tick running dOffset left and down from the
	 * axis, and the formatted value right-aligned 6 pixels beyond that tick.
	 */
	private void drawYScale(Graphics g, long value) {
		FontMetrics fm = g.getFontMetrics();
		int fontHeightHalf = fm.getMaxAscent() / 2 - 1;

		int minX = getMinX();
		int y = getY(value);

		g.setColor(Color.white);
		g.drawLine(minX, y, getMaxX(), y);
		g.drawLine(minX, y, minX - dOffset, y + dOffset);

		g.setColor(Color.white);
		String text = DataManager.format(value);
		g.drawString(text, minX - dOffset - fm.stringWidth(text) - 6, y + fontHeightHalf + dOffset);
	}
	
	/**
	 * Draws a vertical separator across the whole plot height, plus a 4-pixel tick centred on the
	 * bottom axis.
	 */
	private void drawXScale(Graphics2D g, long time, boolean isMajorSeparator) {
		int x = getX(time);
		int y = getMaxY();
		
		g.setColor(isMajorSeparator ? Color.white : Color.lightGray);
		g.setStroke(isMajorSeparator ? thin : small);
		g.drawLine(x, getMinY(), x, getMaxY());
		
		g.drawLine(x, y - 2, x, y + 2);
	}
	

	private void drawXText(Graphics g, long time) {
		g.setColor(Color.white);
		Graphics2D g2d = (Graphics2D) g;
		FontMetrics fm = g2d.getFontMetrics();
		int fontHeightHalf = fm.getMaxAscent() / 2 - 1;
		double theta = Math.PI / 2;

		int x = getX(time);
		int y = getMaxY();

		String text = DateParser.formatShort(time);
		int width = fm.stringWidth(text) + 4;
		
		// draw the date label rotated vertically below the axis
		g2d.translate(x, y + width);
		g2d.rotate(-theta);
		g2d.drawString(text, 0, fontHeightHalf);
		// The rotation and translation are undone in reverse order, which leaves the transform
		// unchanged for later drawing.
		g2d.rotate(theta);
		g2d.translate(-x, -y - width);
	}
}
