/*
 * Builds a window that shows one stored battle report, using one of three renderers. Under data
 * version v13, JSON reports are parsed into beans and laid out as text lines and tables, while
 * plain text reports are split into single lines and tab-separated table blocks. Under other
 * versions the text is cut at a chain of localized markers into a top table, two columns of
 * sections and a footer. The renderer that runs sets the bold field before it builds any label,
 * and the shared label helpers read it. Ctrl+C copies the raw report data to the system clipboard.
 */
package drarevan.views;

import com.fasterxml.jackson.jr.ob.JSON;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import drarevan.DataManager;
import drarevan.MainFrame;
import drarevan.Resources;
import drarevan.components.Combatant;
import drarevan.components.DateParser;
import drarevan.components.Defense;
import drarevan.components.Position;
import drarevan.components.ReportText;
import drarevan.components.Ship;
import drarevan.components.StarPanel;
import drarevan.components.Version;
import drarevan.json.AstroBean;
import drarevan.json.BattleReportBean;
import drarevan.json.CombatantBean;
import drarevan.json.DefenderDataBean;
import drarevan.json.DestroyedBean;
import drarevan.json.FighterBean;
import drarevan.json.FirstStrikeBean;
import drarevan.json.PlanetBean;
import drarevan.json.PlanetType;
import drarevan.json.ResearchesBean;
import drarevan.json.RoundBean;
import drarevan.json.RoundDataBean;
import drarevan.persistence.BattleReport;

public class BattleReportView extends ReportView {
	private static final long serialVersionUID = 5418099863685403686L;
	/**
	 * A tab inside a line marks that line as a table row and separates its cells, both in stored
	 * text reports and in the rows the JSON renderers build.
	 */
	private static final char multiColumnLineMarker = '\t';

	/**
	 * The report being shown; the renderers read its data, language, position, time and combatant
	 * names from it.
	 */
	protected BattleReport report;

	/**
	 * Set by whichever renderer runs, before any label is made, and read by getSingleLineComponent
	 * and getMultiColumnComponent for headers and row labels.
	 */
	private Font bold;
	private Font font;

	/**
	 * The whole content is built before pack, so pack sizes the window from the scroll pane's
	 * capped preferred size.
	 */
	public BattleReportView(BattleReport report, MainFrame parent)
			throws HeadlessException {
		super(parent.getDataManager());

		this.report = report;

		setIconImage(Resources.getIcon("/symbol.png").getImage());
		// Enabling the window event mask lets window events reach processWindowEvent even when no
		// window listener is registered.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());

		JComponent centerComponent = createCenterPanel(report, dataManager);
		contentPane.add(centerComponent, BorderLayout.CENTER);
		contentPane.setBorder(null);
		contentPane.requestFocus();

		this.pack();

		// The listener sits on the window itself, so the shortcut only fires while the window
		// holds keyboard focus.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				eventKeyPressed(e);
			}
		});
	}

	/**
	 * The modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+C does nothing. The raw stored
	 * data, JSON or text, is copied, not the rendered layout.
	 */
	protected void eventKeyPressed(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.VK_C
				&& keyEvent.getModifiers() == Event.CTRL_MASK) {
			Toolkit.getDefaultToolkit()
					.getSystemClipboard()
					.setContents(new StringSelection(report.getData()), null);
		}
	}

	/**
	 * The title joins the localized label, the position rebuilt from its id and the formatted
	 * creation time. The renderer is then chosen: JSON or plain text under v13, and the
	 * marker-based layout for any other version.
	 */
	protected JComponent createCenterPanel(final BattleReport report,
			final DataManager dataManager) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(dataManager.getI18nText(report.getLanguage(),
				"Details.battleReport"));
		buffer.append(' ');
		buffer.append(Position.createFromId(report.getPosition()).toString());
		buffer.append(' ');
		buffer.append(DateParser.format(report.getCreationTime()));
		setTitle(buffer.toString());

		JPanel panel;

		if (dataManager.getVersion() == Version.v13) {
			if (report.isJSONData())
				panel = getBattlePanelJSON();
			else
				panel = getBattlePanel();
		} else {
			panel = getBattlePanel2();
		}

		JScrollPane scrollPane = new JScrollPane(panel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
			private static final long serialVersionUID = 3629371795198306499L;

			// Caps height at 600 and adds 25 to the width for the vertical scrollbar, with 800 as
			// the minimum width. For example, 700x900 becomes 725x600, and 500x300 becomes
			// 800x300.
			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				if (size.height > 600)
					size.height = 600;
				size.width += 25;
				if (size.width < 800)
					size.width = 800;
				return size;
			}
		};
		scrollPane.setBackground(Color.black);
		return scrollPane;
	}

	/**
	 * Styles a line by its content. A line containing the localized round word gets the header
	 * colour in bold. Otherwise a line containing the localized destroyed word is red and bold.
	 * Everything else uses the normal colour. Round is tested first, so a line with both words is
	 * styled as a header. Newline-only strings are passed in elsewhere and act as spacer lines.
	 */
	private JComponent getSingleLineComponent(String lineString) {
		JLabel lineLabel = new JLabel();
		lineLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lineLabel.setText(lineString);
		Color color;

		if (lineString.contains(dataManager
				.getI18nText(report.getLanguage(), "BattleReport.round"))) {
			color = headerFg;
			lineLabel.setFont(bold);
		} else if (lineString.contains(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.destroyed"))) {
			color = Color.red;
			lineLabel.setFont(bold);
		} else {
			color = fg;
		}

		lineLabel.setForeground(color);
		lineLabel.setAlignmentX(CENTER_ALIGNMENT);
		return lineLabel;
	}

	/**
	 * Builds a grid in which row 0 is the header, cell 0 of each later row is a row label, and the
	 * remaining cells are data. Because GridLayout gets a fixed row count, it derives the columns
	 * from the number of labels added, so every row should have as many cells as the first. For
	 * example, "Type\tA\tB" and "Number\t3\t5" give a 2x3 grid.
	 */
	private JComponent getMultiColumnComponent(String... rows) {
		JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER));
		result.setOpaque(false);

		String[] cells = rows[0].split(Character.toString(multiColumnLineMarker));
		JPanel table = new JPanel(new GridLayout(rows.length, cells.length, 0, 0));
		table.setOpaque(false);
		for (int row = 0; row < rows.length; row++) {
			cells = rows[row].split(Character.toString(multiColumnLineMarker));
			for (int c = 0; c < cells.length; c++) {
				JLabel label = new ReportText();
				label.setText(cells[c]);
				if (row == 0) {
					label.setForeground(sectionFg);
					label.setBackground(sectionBg);
					label.setFont(bold);
				} else if (c == 0) {
					label.setForeground(columnFg);
					label.setBackground(sectionBg);
					label.setFont(bold);
				} else {
					label.setForeground(fg);
					label.setBackground(defaultBg);
				}
				table.add(label);
			}

		}
		result.add(table);
		result.setAlignmentX(CENTER_ALIGNMENT);
		return result;
	}

	/**
	 * Renders a plain text report. Text before the localized begin marker is dropped; if the
	 * marker is absent, the whole text is used.
	 */
	private JPanel getBattlePanel() {
		JPanel panel = new StarPanel();
		font = panel.getFont();
		bold = panel.getFont().deriveFont(Font.BOLD);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Color.black);

		String reportString = report.getData();
		int startIndex = 0;
		// skip everything before the begin marker
		startIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.beginMarker"));
		if (startIndex >= 0)
			reportString = reportString.substring(startIndex);

		BufferedReader buffer = new BufferedReader(new StringReader(
				reportString));
		try {
			String lineString;
			// Empty lines are skipped. A line containing a tab starts a block: it and every
			// following tab line, each trimmed, become one table. The inner loop stops on the
			// first line without a tab, or on null at the end of the text. That line is then added
			// as a single line so it is not lost.
			while ((lineString = buffer.readLine()) != null) {
				if (lineString.length() <= 0)
					continue;
				if (lineString.indexOf(multiColumnLineMarker) >= 0) {
					List<String> multiLineString = new ArrayList<String>();
					while (lineString != null
							&& lineString.indexOf(multiColumnLineMarker) >= 0) {
						multiLineString.add(lineString.trim());
						lineString = buffer.readLine();
					}
					panel.add(getMultiColumnComponent(multiLineString
							.toArray(new String[multiLineString.size()])));
				}
				if (lineString != null)
					panel.add(getSingleLineComponent(lineString));
			}
		} catch (IOException e) {
		} finally {
			try {
				buffer.close();
			} catch (IOException e) {
			}
		}
		return panel;
	}

	/**
	 * Renders the marker-based layout. Each slice of text runs from the position of the previous
	 * found marker up to the next marker, so a slice begins with the heading of the marker where
	 * it starts. When a marker is not found, its slice is skipped and startIndex stays put, so the
	 * next slice also takes in that text.
	 */
	private JPanel getBattlePanel2() {
		String reportString = report.getData();
		int startIndex = 0;
		int endIndex = 0;

		JPanel panel = new JPanel(new BorderLayout());
		font = panel.getFont();
		bold = font.deriveFont(Font.BOLD, font.getSize2D() + 2);
		panel.setBackground(bg);

		// Both indices are 0 here, so the top table covers everything from the start of the text
		// up to the attacker marker. Unlike the later markers, this one is not checked for -1, so
		// the text must contain it.
		startIndex = endIndex;
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.attackerMarker.si2"),
				startIndex);
		String[] fightLines = reportString.substring(startIndex, endIndex)
				.split("\\n", 0);

		// Each line of the top slice becomes one row, and each tab-separated piece becomes a
		// centered cell. GridLayout with zero rows stacks the rows in a single column.
		JPanel listPanel = new JPanel(new GridLayout(0, 1, 10, 4));
		listPanel.setBackground(darkBlue);
		for (int row = 0; row < fightLines.length; row++) {
			String[] columns = fightLines[row].split("\\t", 0);
			JPanel rowPanel = new JPanel(new GridLayout(1, 0, 0, 0));
			rowPanel.setBackground(darkBlue);
			for (String cellText : columns) {
				JLabel label = new JLabel();
				label.setText(cellText);
				label.setHorizontalAlignment(JLabel.CENTER);
				label.setForeground(fg);
				rowPanel.add(label);
			}
			listPanel.add(rowPanel);
		}
		panel.add(listPanel, BorderLayout.NORTH);

		JPanel sidePanel = new JPanel(new GridLayout(1, 2, 2, 2));
		sidePanel.setBackground(bg);

		JPanel sectionPanel = new JPanel();
		sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
		sectionPanel.setBackground(neutral);

		// The left column holds the attacker sections. The first section's rows are all neutral.
		// After it, rowBg1 and rowBg2 alternate rose and neutral through addSection.
		Color rowBg1 = neutral;
		Color rowBg2 = neutral;
		startIndex = endIndex;
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.attacker.fleetMarker.si2"),
				startIndex);
		if (endIndex >= 0) {
			fightLines = reportString.substring(startIndex, endIndex).split(
					"\\n", 0);
			addSection(sectionPanel, fightLines, rowBg1, rowBg2);
			rowBg1 = rose;
			rowBg2 = neutral;
			startIndex = endIndex;
		}
		// This slice starts at the fleet marker when that marker was found and ends at the spoils
		// marker. The debris and defender markers below are cut the same way.
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.attacker.spoilsMarker.si2"),
				startIndex);
		if (endIndex >= 0) {
			fightLines = reportString.substring(startIndex, endIndex).split(
					"\\n", 0);
			addSection(sectionPanel, fightLines, rowBg1, rowBg2);
			rowBg1 = neutral;
			rowBg2 = rose;
			startIndex = endIndex;
		}
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.attacker.debrisMarker.si2"),
				startIndex);
		if (endIndex >= 0) {
			fightLines = reportString.substring(startIndex, endIndex).split(
					"\\n", 0);
			addSection(sectionPanel, fightLines, rowBg1, rowBg2);
			rowBg1 = neutral;
			rowBg2 = rose;
			startIndex = endIndex;
		}
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.defenderMarker.si2"),
				startIndex);
		if (endIndex >= 0) {
			fightLines = reportString.substring(startIndex, endIndex).split(
					"\\n", 0);
			addSection(sectionPanel, fightLines, rowBg1, rowBg2);
			rowBg1 = neutral;
			rowBg2 = rose;
			startIndex = endIndex;
		}
		sectionPanel.add(Box.createGlue()); // make 'sectionPanel' taller
		sidePanel.add(sectionPanel);

		// The right column holds the defender sections and resets the row colours. The first
		// section is all neutral, and the later ones use rose on odd rows.
		sectionPanel = new JPanel();
		sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
		sectionPanel.setBackground(neutral);
		rowBg1 = neutral;
		rowBg2 = neutral;
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.defender.fleetMarker.si2"),
				startIndex);
		if (endIndex >= 0) {
			fightLines = reportString.substring(startIndex, endIndex).split(
					"\\n", 0);
			addSection(sectionPanel, fightLines, rowBg1, rowBg2);
			startIndex = endIndex;
		}
		rowBg1 = rose;
		rowBg2 = neutral;
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.defender.defensesMarker.si2"),
				startIndex);
		if (endIndex >= 0) {
			fightLines = reportString.substring(startIndex, endIndex).split(
					"\\n", 0);
			addSection(sectionPanel, fightLines, rowBg1, rowBg2);
			startIndex = endIndex;
		}
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.summaryMarker.si2"),
				startIndex);
		if (endIndex >= 0) {
			fightLines = reportString.substring(startIndex, endIndex).split(
					"\\n", 0);
			addSection(sectionPanel, fightLines, rowBg1, rowBg2);
			startIndex = endIndex;
		}
		sectionPanel.add(Box.createGlue()); // make 'sectionPanel' taller
		sidePanel.add(sectionPanel);

		panel.add(sidePanel, BorderLayout.CENTER);

		// The footer is the text from the last found marker up to the end marker, placed in a
		// single opaque label. It is left out when the end marker is missing.
		JPanel endPanel = new JPanel(new GridLayout(0, 1, 20, 4));
		endPanel.setBackground(bg);
		endPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		endIndex = reportString.indexOf(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.endMarker.si2"), startIndex);
		if (endIndex >= 0) {
			JLabel label = new JLabel(reportString.substring(startIndex,
					endIndex));
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setForeground(fg);
			label.setOpaque(true);
			label.setBackground(neutral);
			endPanel.add(label);
		}

		panel.add(endPanel, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Adds one row panel per line of a section, with cells split at tabs. Row 0 is the section
	 * heading: it gets bold centered cells and the bg colour. Later rows alternate: even rows use
	 * rowBg2 and odd rows use rowBg1. With rowBg1 rose and rowBg2 neutral, rows 1 and 3 are rose
	 * and row 2 is neutral.
	 */
	private void addSection(JPanel panel, String[] lines, Color rowBg1,
			Color rowBg2) {
		for (int row = 0; row < lines.length; row++) {
			String[] columns = lines[row].split("\\t", 0);
			JPanel rowPanel = new JPanel(new GridLayout(1, 0, 1, 1));
			rowPanel.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 2));
			for (String cellText : columns) {
				JLabel label = new JLabel();
				label.setText(cellText);
				label.setHorizontalAlignment(JLabel.LEFT);
				if (row == 0) {
					label.setFont(bold);
					label.setBackground(Color.black);
					label.setHorizontalAlignment(JLabel.CENTER);
				}
				label.setForeground(fg);
				rowPanel.add(label);
			}
			rowPanel.setBackground(row % 2 == 0 ? rowBg2 : rowBg1);
			if (row == 0)
				rowPanel.setBackground(bg);
			// The maximum height is the preferred height and the width is unbounded. BoxLayout
			// therefore stretches each row across the column without growing it taller, and the
			// glue added by the caller takes the spare height.
			Dimension maxSize = rowPanel.getPreferredSize();
			maxSize.width = Integer.MAX_VALUE;
			rowPanel.setMaximumSize(maxSize);
			panel.add(rowPanel);
		}
	}

	/**
	 * Renders a JSON report by parsing the data into a BattleReportBean with jackson-jr. Any
	 * exception, whether a parse error, a missing field or a bad round key, is caught and shown as
	 * a warning, and the panel is returned with whatever was added before the failure.
	 */
	private JPanel getBattlePanelJSON() {
		JPanel panel = new StarPanel();
		font = panel.getFont();
		bold = panel.getFont().deriveFont(Font.BOLD);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Color.black);

		String reportString = this.report.getData();

		try {
			BattleReportBean bean = JSON.std.beanFrom(BattleReportBean.class,
					reportString);

			StringBuilder builder = new StringBuilder();
			builder.append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.battleReport")).append(": ").append(
					bean.getInsertDate());
			panel.add(getSingleLineComponent(builder.toString()));
			panel.add(getSingleLineComponent("\n"));

			// A planet of MOON type is shown with the fixed text "Asteroid" in place of its name.
			PlanetBean fromPlanet = bean.getStartPlanet(), toPlanet;
			builder.setLength(0);
			builder.append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.attacker")).append(" ").append(
					report.getAttackerName()).append(" [").append(
					fromPlanet.getCoords()).append("] ").append(
					fromPlanet.getType() == PlanetType.MOON ? "Asteroid"
							: fromPlanet.getName());
			panel.add(getSingleLineComponent(builder.toString()));

			FighterBean combatant = bean.getAttacker();
			builder.setLength(0);
			// Index 0 holds the attacker's research levels and index 1 the defender's. Both are
			// passed to round, which uses them to scale each unit's stats.
			ResearchesBean[] researches_combatants = new ResearchesBean[2];
			researches_combatants[0] = combatant.getResearches();
			// Each research level is printed with "0%" appended, so a level of 5 reads "50%".
			builder.append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.damage")).append(": ").append(
					researches_combatants[0].getDamage()).append("0% ")
			.append(" ").append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.shield")).append(": ").append(
					researches_combatants[0].getShield()).append("0% ")
			.append(" ").append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.structure")).append(": ").append(
					researches_combatants[0].getStructure()).append("0% ");

			panel.add(getSingleLineComponent(builder.toString()));
			panel.add(getSingleLineComponent("\n"));

			combatant = bean.getDefender();
			toPlanet = bean.getDestinationPlanet();
			builder.setLength(0);
			builder.append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.defender")).append(" ").append(
					report.getDefenderName()).append(" [").append(
					toPlanet.getCoords()).append("] ").append(
					toPlanet.getType() == PlanetType.MOON ? "Asteroid"
							: toPlanet.getName());
			panel.add(getSingleLineComponent(builder.toString()));

			builder.setLength(0);
			researches_combatants[1] = combatant.getResearches();
			builder.append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.damage")).append(": ").append(
					researches_combatants[1].getDamage()).append("0% ")
			.append(" ").append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.shield")).append(": ").append(
					researches_combatants[1].getShield()).append("0% ")
			.append(" ").append(
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.structure")).append(": ").append(
					researches_combatants[1].getStructure()).append("0% ");

			panel.add(getSingleLineComponent(builder.toString()));

			panel.add(getSingleLineComponent("\n"));

			// The first strike block is optional and is only drawn when present.
			FirstStrikeBean data = bean.getFirstStrike();
			if (data != null) {
				firstStrike(panel, report, data);
			}

			// Rounds are drawn in the map's iteration order. Each key is parsed as the round
			// number, so a non-numeric key throws and ends rendering through the catch below.
			for (Entry<String, RoundBean> entry : bean.getRounds().entrySet())
				round(panel, report, entry.getValue(), Integer
						.parseInt(entry.getKey()), researches_combatants);

			panel.add(new JSeparator());
			panel.add(getSingleLineComponent("\n"));
			// Winner "1" is the attacker, and the first four entries of the stolen resources are
			// also shown as plunder. "2" is the defender and "3" is a draw. Any other value adds
			// no result line.
			switch (bean.getWinner()) {
			case "1":
				panel.add(getSingleLineComponent(dataManager.getI18nText(
								report.getLanguage(), "BattleReport.winMessage",
								dataManager.getI18nText(report.getLanguage(),
										"BattleReport._attacker"))));
				List<?> stolen = bean.getStolen().getResources();
				panel.add(getSingleLineComponent(dataManager.getI18nText(
								report.getLanguage(), "BattleReport.plunder",
								stolen.get(0), stolen.get(1), stolen.get(2), stolen.get(3))));
				break;
			case "2":
				panel.add(getSingleLineComponent(dataManager.getI18nText(
								report.getLanguage(), "BattleReport.winMessage",
								dataManager.getI18nText(report.getLanguage(),
										"BattleReport._defender"))));
				break;
			case "3":
				panel.add(getSingleLineComponent(dataManager.getI18nText(
								report.getLanguage(), "BattleReport.drawMessage")));
				break;
			default:
				break;
			}
			panel.add(getSingleLineComponent("\n"));

			DestroyedBean destroyed = bean.getDestroyed();
			long lost_agg = destroyed.getAttacker().getUnits();
			long lost_def = destroyed.getDefender().getUnits();
			panel.add(getSingleLineComponent(dataManager.getI18nText(
							report.getLanguage(), "BattleReport.loss",
							dataManager.getI18nText(report.getLanguage(),
									"BattleReport._attacker"), lost_agg)));
			panel.add(getSingleLineComponent(dataManager.getI18nText(
							report.getLanguage(), "BattleReport.loss",
							dataManager.getI18nText(report.getLanguage(),
									"BattleReport._defender"), lost_def)));
			panel.add(getSingleLineComponent("\n"));

			// Only entries 1 and 2 of the rubble field list are shown, so the list needs at least
			// three entries.
			List<?> rubble = bean.getRubblefield();
			panel.add(getSingleLineComponent(dataManager.getI18nText(
							report.getLanguage(), "BattleReport.rubble",
							rubble.get(1), rubble.get(2) )));

			// Either announces that an asteroid was created or shows the chance that one would be.
			AstroBean astro = bean.getAstro();
			if (astro.isCreated())
				panel.add(getSingleLineComponent(dataManager.getI18nText(
								report.getLanguage(), "BattleReport.asteroid")));
			else
				panel.add(getSingleLineComponent(dataManager.getI18nText(
								report.getLanguage(), "BattleReport.astrochance", astro.getChance())));
			panel.add(getSingleLineComponent("\n"));
		} catch (Exception e) {
			MainFrame.showErrorInfo(this, dataManager.getI18nText("Warning"), e);
		}
		return panel;
	}

	/**
	 * Draws the first strike block. First comes a header built with the round word, so
	 * getSingleLineComponent styles it as a header. Then a two-column table gives the bomber
	 * count, then a table with one column per defender entry showing name, count before and count
	 * after, and last the total destroyed line.
	 */
	private void firstStrike(JPanel panel, BattleReport report, FirstStrikeBean data) {
		StringBuilder builder = new StringBuilder();
		builder.append(dataManager.getI18nText(report.getLanguage(),
			"BattleReport.round")).append(" - ").append(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.firstStrike")).append(" -");
		panel.add(getSingleLineComponent(builder.toString()));

		StringBuilder line1 = new StringBuilder();
		StringBuilder line2 = new StringBuilder();
		StringBuilder line3 = new StringBuilder();
		line1.append(dataManager.getI18nText(report.getLanguage(),
				"BattleReport.type")).append(multiColumnLineMarker).append(
						dataManager.getI18nText(report.getLanguage(),
							"BattleReport.bomber"));
		line2.append(dataManager.getI18nText(report.getLanguage(),
				 "BattleReport.number")).append(multiColumnLineMarker).append(
						 data.getBomber());
		panel.add(getMultiColumnComponent(line1.toString(), line2.toString()));
		panel.add(getSingleLineComponent("\n"));

		line1.setLength(0);
		line2.setLength(0);
		line1.append(dataManager.getI18nText(report.getLanguage(),
				 "BattleReport.type"));
		line2.append(dataManager.getI18nText(report.getLanguage(),
				 "BattleReport.numberBefore"));
		line3.append(dataManager.getI18nText(report.getLanguage(),
				 "BattleReport.numberAfter"));
		// The three rows gain one tab-separated cell per defender entry, in the map's iteration
		// order, so the columns stay aligned across rows.
		for (DefenderDataBean bean: data.getDefenderdata().values()) {
			line1.append(multiColumnLineMarker);
			line2.append(multiColumnLineMarker);
			line3.append(multiColumnLineMarker);
			line1.append(bean.getName());
			line2.append(bean.getAmountBefore());
			line3.append(bean.getAmountAfter());
		}
		panel.add(getMultiColumnComponent(line1.toString(), line2.toString(),
				line3.toString()));

		panel.add(getSingleLineComponent(dataManager.getI18nText(
				report.getLanguage(), "BattleReport.bomberResult",
				data.getDestroyTotal())));
		panel.add(getSingleLineComponent("\n"));
	}

	/**
	 * Draws one round in a fixed order: the numbered header, the attacker's half with research
	 * index 0, the defender's half with index 1, and then the damage footer.
	 */
	private void round(JPanel panel, BattleReport report, RoundBean bean,
			int roundCounter, ResearchesBean[] researches_combatants) {
		StringBuilder builder = new StringBuilder();
		builder.append(
				dataManager.getI18nText(report.getLanguage(),
						"BattleReport.round")).append(" - ").append(
				Integer.toString(roundCounter)).append(" -");
		panel.add(getSingleLineComponent(builder.toString()));
		panel.add(getSingleLineComponent("\n"));

		builder.setLength(0);
		builder.append(
				dataManager.getI18nText(report.getLanguage(),
						"BattleReport.attacker")).append(" ").append(
				report.getAttackerName());
		halfRound(panel, builder.toString(), bean.getAgressor(),
				researches_combatants[0]);

		builder.setLength(0);
		builder.append(
				dataManager.getI18nText(report.getLanguage(),
						"BattleReport.defender")).append(" ").append(
				report.getDefenderName());
		halfRound(panel, builder.toString(), bean.getDefender(),
				researches_combatants[1]);

		roundFooter(panel, bean.getData());
		panel.add(getSingleLineComponent("\n"));
	}

	/**
	 * Draws one side of a round. A null unit map means the side has no units left, and only the
	 * destroyed line is added, which is styled red. Otherwise a five-row table is built with one
	 * column per unit: name, count, firepower, shields and structure.
	 */
	private void halfRound(JPanel panel, String message,
			Map<String, CombatantBean> data, ResearchesBean researches) {
		panel.add(getSingleLineComponent(message));
		panel.add(getSingleLineComponent("\n"));

		if (data != null) {
			Combatant combatant;
			StringBuilder line1 = new StringBuilder();
			StringBuilder line2 = new StringBuilder();
			StringBuilder line3 = new StringBuilder();
			StringBuilder line4 = new StringBuilder();
			StringBuilder line5 = new StringBuilder();
			line1.append(dataManager.getI18nText(report.getLanguage(),
					"BattleReport.type"));
			line2.append(dataManager.getI18nText(report.getLanguage(),
					"BattleReport.number"));
			line3.append(dataManager.getI18nText(report.getLanguage(),
					"BattleReport.firepower"));
			line4.append(dataManager.getI18nText(report.getLanguage(),
					"BattleReport.shields"));
			line5.append(dataManager.getI18nText(report.getLanguage(),
					"BattleReport.structure"));
			for (Entry<String, CombatantBean> element : data.entrySet()) {
				// Each unit id is looked up as a defense first and as a ship second. An id known
				// to neither lookup leaves combatant null, and the resulting exception ends
				// rendering through the catch in getBattlePanelJSON.
				combatant = Defense.fromId(element.getKey());
				if (combatant == null) {
					combatant = Ship.fromId(element.getKey());
				}
				line1.append(multiColumnLineMarker);
				line2.append(multiColumnLineMarker);
				line3.append(multiColumnLineMarker);
				line4.append(multiColumnLineMarker);
				line5.append(multiColumnLineMarker);
				line1.append(element.getValue().getName());
				// The count row is filled from the bean's level value.
				line2.append(element.getValue().getLevel());
				// Base stats are scaled by (research + 10) / 10, so each research level adds a
				// tenth of the base value. With research 3 and a base of 50, this gives 13 * 50 /
				// 10 = 65.
				line3.append((researches.getDamage() + 10)
						* combatant.getFirePower() / 10);
				line4.append((researches.getShield() + 10)
						* combatant.getShields() / 10);
				line5.append((researches.getStructure() + 10)
						* combatant.getStructure() / 10);
			}

			panel.add(getMultiColumnComponent(line1.toString(),
					line2.toString(), line3.toString(), line4.toString(),
					line5.toString()));
		} else {
			panel.add(getSingleLineComponent(dataManager.getI18nText(
					report.getLanguage(), "BattleReport.destroyed")));
		}
		panel.add(getSingleLineComponent("\n"));
	}

	/**
	 * Prints the damage each side dealt and how much of it the opposing shields absorbed. If
	 * either side's data is missing, nothing is added, not even the spacer line.
	 */
	private void roundFooter(JPanel panel, RoundDataBean data) {
		if (data.getAgressor() == null || data.getDefender() == null)
			return;

		long attackerShield = data.getAgressor().getShield();
		long attacking = data.getAgressor().getDamage();
		long defenderShield = data.getDefender().getShield();
		long defending = data.getDefender().getDamage();

		// Each message is skipped when that side dealt no damage. The absorbed amount is the
		// smaller of the damage and the opposing shield. For example, 1200 damage against a shield
		// of 500 shows 500 absorbed, and 300 damage against the same shield shows 300.
		if (attacking > 0) {
			panel.add(getSingleLineComponent(dataManager.getI18nText(
					report.getLanguage(), "BattleReport.attackMessage",
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.attacking"), attacking)));
			panel.add(getSingleLineComponent(dataManager.getI18nText(
					report.getLanguage(), "BattleReport.shieldMessage",
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.defending"), Math.min(attacking,
							defenderShield))));
		}
		// The defender's shots are matched against the attacker's shield, the mirror of the block
		// above.
		if (defending > 0) {
			panel.add(getSingleLineComponent(dataManager.getI18nText(
					report.getLanguage(), "BattleReport.attackMessage",
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.defending"), defending)));
			panel.add(getSingleLineComponent(dataManager.getI18nText(
					report.getLanguage(), "BattleReport.shieldMessage",
					dataManager.getI18nText(report.getLanguage(),
							"BattleReport.attacking"), Math.min(defending,
							attackerShield))));
		}
		panel.add(getSingleLineComponent("\n"));
	}

}
