/*
 * Turns a pasted battle report into a BattleReport record. scan picks one of three parsers: for
 * game version v13 it reads the JSON form when the text contains "battle-report" and the
 * plain-text form otherwise, and for any other version it uses the sectioned text reader scan2.
 * The text parsers build their regular expressions on each call from localized labels fetched
 * through the DataManager for the given language, so the same code reads reports in each supported
 * language. Each parser fills in the account, time, names, position, lost units and plunder it can
 * find and leaves the rest unset or zero.
 */
package drarevan.scan;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drarevan.DataManager;
import drarevan.components.Cost;
import drarevan.components.DateParser;
import drarevan.components.Position;
import drarevan.components.Resource;
import drarevan.components.Version;
import drarevan.i18n.Language;
import drarevan.json.BattleReportBean;
import drarevan.persistence.BattleReport;

public class BattleReportScanner {

    /**
     * Source of the localized labels, the active account id and the game version that the parsers
     * here depend on.
     */
    private DataManager dataManager;

    /**
     * Matches the first "g:s:p" triple in the JSON coordinate string; only getPosition uses it.
     */
    private static Pattern pattern = Pattern.compile("(\\d+):(\\d+):(\\d+)");

    public BattleReportScanner(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * The "battle-report" marker chooses between JSON and text only under version v13; other
     * versions always go to scan2, whatever the text contains.
     */
    public BattleReport scan(Language language, String data) {

        BattleReport battleReport;

        if (dataManager.getVersion() == Version.v13) {
            if (data.indexOf("battle-report") < 0) {
                battleReport = scan13(language, data);
            } else {
                battleReport = scanJSON(data);
                // scanJSON sets no language itself, so it is added here after parsing.
                battleReport.setLanguage(language);
            }
        } else {
            battleReport = scan2(language, data);
        }

        return battleReport;
    }

    /**
     * Parses the JSON form with jackson-jr into a BattleReportBean and copies its fields across; a
     * parse failure keeps whatever was set before it.
     */
    private BattleReport scanJSON(String data) {

        BattleReport battleReport = new BattleReport();
        battleReport.setAccount(dataManager.getActiveAccountId());

        try {
            BattleReportBean bean = JSON.std.beanFrom(BattleReportBean.class, data);

            battleReport.setCreationTime(DateParser.parse(bean.getInsertDate()));

            // An alliance member name, when present and non-empty, takes precedence over the
            // nickname of the attacking player.
            String attackerName = bean.getAllianceAttackMember();
            if (attackerName == null || attackerName.length() == 0) {
                attackerName = bean.getAttacker().getNickname();
            }

            battleReport.setAttackerName(attackerName);
            battleReport.setDefenderName(bean.getDefender().getNickname());
            battleReport.setPosition(getPosition(bean.getDestinationPlanet().getCoords()));
            battleReport.setLostAttackerUnits(bean.getDestroyed().getAttacker().getUnits());
            battleReport.setLostDefenderUnits(bean.getDestroyed().getDefender().getUnits());

            List<Long> plunderList = bean.getStolen().getResources();

            // The stolen resources are read by position: indexes 0 to 3 go to iron, metal,
            // kryptonite and spice, the order the Cost constructor takes them in scan13.
            Cost plunder = new Cost(plunderList.get(0), plunderList.get(1), plunderList.get(2), plunderList.get(3));

            battleReport.setPlunder(plunder);

        } catch (IOException ex) {
        }

        // Placed after the try block so the raw text is kept even when parsing threw.
        battleReport.setData(data);

        return battleReport;
    }

    /**
     * Reads the plain-text v13 report. Each label-driven pattern is tried on its own, so a missing
     * part leaves its field unset or zero and the rest of the scan still runs.
     */
    private BattleReport scan13(Language language, String data) {

        // Greedy and without DOTALL, so the name runs up to the last "[x:y:z]" on the same line;
        // the surrounding spaces are trimmed later.
        String username_regEx = "(\\S*.*)";

        // Group 1 is the name and groups 2 to 4 the three coordinate parts; \w+ also accepts
        // letters, which are handed to parseIntegerAttribute as they are.
        Pattern attacker_username_pattern = Pattern.compile(dataManager.getI18nText(language, "BattleReport.attacker") + "\\s+" + username_regEx + "\\[(\\w+):(\\w+):(\\w+)\\s*\\]");
        Pattern defender_username_pattern = Pattern.compile(dataManager.getI18nText(language, "BattleReport.defender") + "\\s+" + username_regEx + "\\[(\\w+):(\\w+):(\\w+)\\s*\\]");

        BattleReport battleReport = new BattleReport();
        battleReport.setAccount(dataManager.getActiveAccountId());
        battleReport.setLanguage(language);

        // The first text matching DateParser.datePattern anywhere in the report becomes the
        // creation time; without one it stays unset.
        Matcher date = DateParser.datePattern.matcher(data);
        if (date.find()) {
            battleReport.setCreationTime(DateParser.parse(date.group()));
        }

        // Every attacking line is collected, with duplicates dropped and first-seen order kept, so
        // a player listed twice appears once.
        List<String> attackers = new ArrayList<>();

        Matcher attackerMatcher = attacker_username_pattern.matcher(data);
        while (attackerMatcher.find()) {
            String attackerName = attackerMatcher.group(1).trim();
            if (!attackers.contains(attackerName)) {
                attackers.add(attackerName);
            }
        }
        battleReport.setAttackerNames(attackers);

        // Only the first defender line is used, and its coordinates become the report position.
        Matcher defenderMatcher = defender_username_pattern.matcher(data);

        if (defenderMatcher.find()) {
            battleReport.setDefenderName(defenderMatcher.group(1).trim());
            battleReport
                    .setPosition(Position.createId(DataManager.parseIntegerAttribute(defenderMatcher.group(2)),
                            DataManager.parseIntegerAttribute(defenderMatcher.group(3)),
                            DataManager.parseIntegerAttribute(defenderMatcher.group(4))));
        }

        // Captures a number, with any attached separators, followed by the localized units label;
        // the two finds below walk the matches in order.
        Pattern p = Pattern.compile("(\\d+\\S*)\\s+" + dataManager.getI18nText(language, "BattleReport.units"));
        Matcher matcher = p.matcher(data);

        // first matching value is attacker
        if (matcher.find()) {
            battleReport.setLostAttackerUnits(DataManager.parseLongAttribute(matcher.group(1)));
        }

        // second matching value is defender
        if (matcher.find()) {
            battleReport.setLostDefenderUnits(DataManager.parseLongAttribute(matcher.group(1)));
        }

        // After the spoils marker, each ".*?" skips ahead lazily to the next token that starts
        // with a digit, so the first four such tokens are taken in order as iron, metal,
        // kryptonite and spice; each must be followed by whitespace.
        Pattern plunder_pattern = Pattern.compile(dataManager.getI18nText(language, "BattleReport.spoilsMarker") + ".*?(\\d+\\S*)\\s+.*?(\\d+\\S*)\\s+.*?(\\d+\\S*)\\s+.*?(\\d+\\S*)\\s+");

        Matcher plunderMatcher = plunder_pattern.matcher(data);

        // All four stay 0 when the spoils marker or any of the four amounts is missing, because
        // the pattern then fails as a whole.
        long iron = 0L, metal = 0L, kryptonite = 0L, spice = 0L;

        if (plunderMatcher.find()) {
            iron = DataManager.parseLongAttribute(plunderMatcher.group(1));
            metal = DataManager.parseLongAttribute(plunderMatcher.group(2));
            kryptonite = DataManager.parseLongAttribute(plunderMatcher.group(3));
            spice = DataManager.parseLongAttribute(plunderMatcher.group(4));
        }

        Cost plunder = new Cost(iron, metal, kryptonite, spice);
        battleReport.setPlunder(plunder);

        battleReport.setData(data);

        return battleReport;
    }

    /**
     * Reads the sectioned text format. Everything before the localized date label is discarded
     * first, and when that label is absent only the language is set on the returned report.
     */
    private BattleReport scan2(Language language, String data) {
        String coordinates_regEx = "\\(\\s*(\\d+)\\s*:\\s*(\\d+)\\s*:\\s*(\\d+)\\s*\\)";
        String username_regEx = "(\\S*.*)";
        // Group 1 is the date word or dotted date, group 2 the clock time.
        String date_regEx = "\\s+(\\S+)\\s+(\\d+:\\d+:\\d+)";

        Pattern date_pattern = Pattern.compile(dataManager.getI18nText(language, "report.date") + date_regEx);
        Pattern coordinates_pattern = Pattern.compile(coordinates_regEx);
        // Matches "name[x:y:z] vs. name[x:y:z]"; group 1 is the attacking side and group 2 the
        // defending side, with the coordinates used only as anchors.
        Pattern username_pattern = Pattern.compile(username_regEx + "\\[\\w+:\\w+:\\w+\\s*\\]\\s+vs\\.\\s+" + username_regEx + "\\[\\w+:\\w+:\\w+\\s*\\]");
        Pattern lostunits_pattern = Pattern.compile(dataManager.getI18nText(language, "BattleReport.lostunits") + "\\s+" + "(\\d+\\S*)");

        BattleReport battleReport = new BattleReport();
        battleReport.setLanguage(language);

        int start = data.indexOf(dataManager.getI18nText(language, "report.date"));
        if (start > -1) {
            // The text stored at the end is this trimmed copy, not the original input.
            data = data.substring(start);

            battleReport.setAccount(dataManager.getActiveAccountId());

            Matcher dateMatcher = date_pattern.matcher(data);
            if (dateMatcher.find()) {

                String time = dateMatcher.group(2);

                // A dotted date such as day.month.year splits into three parts; anything else,
                // such as a localized word for today or yesterday, gives one part and falls to the
                // calendar branch.
                String[] tmp = dateMatcher.group(1).split("\\.", 0);

                String day;
                String month;
                String year;

                if (tmp.length == 3) {
                    day = tmp[0];
                    month = tmp[1];
                    year = tmp[2];
                } else {
                    Calendar cal = Calendar.getInstance();
                    // Only the localized yesterday word moves the date back a day; any other
                    // single word is read as today in the default time zone.
                    if (tmp[0].contains(dataManager.getI18nText(language, "report.date.yesterday"))) {
                        cal.add(Calendar.DATE, -1);
                    }
                    day = Integer.toString(cal.get(Calendar.DATE));
                    month = Integer.toString(cal.get(Calendar.MONTH) + 1);
                    year = Integer.toString(cal.get(Calendar.YEAR));
                }
                // Built as year-month-day time without padding, so month 5 is written as "5", not
                // "05".
                StringBuilder sDate = new StringBuilder();

                sDate.append(year).append('-').append(month).append('-').append(day).append(' ').append(time);

                battleReport.setCreationTime(DateParser.parse(sDate.toString()));
            }

            // end records where the coordinates finished so the name search can start after them;
            // all stay 0 when no "(g:s:p)" is found.
            int g = 0, s = 0, p = 0, end = 0;

            Matcher coordinatesMatcher = coordinates_pattern.matcher(data);

            if (coordinatesMatcher.find()) {
                g = Integer.parseInt(coordinatesMatcher.group(1));
                s = Integer.parseInt(coordinatesMatcher.group(2));
                p = Integer.parseInt(coordinatesMatcher.group(3));
                end = coordinatesMatcher.end();
            }

            battleReport.setPosition(Position.createId(g, s, p));

            // The limit of 3 leaves any further split markers inside the last part; parts 1 and 2
            // are the sections the loss counts are read from below.
            String[] split = data.split(dataManager.getI18nText(language, "BattleReport.splitMarker"), 3);
            // A text without both sections, such as a report still being pasted, gives no names
            // and no data, so the box keeps it from being saved.
            if (split.length < 3) {
                return battleReport;
            }
            Matcher nameMatcher = username_pattern.matcher(split[0]);

            // end is an offset into data, and it lines up with split[0] because that part starts
            // at the same position.
            if (nameMatcher.find(end)) {
                battleReport.setAttackerName(nameMatcher.group(1).trim());
                battleReport.setDefenderName(nameMatcher.group(2).trim());
            }

            // Only the text of the first section before the debris marker is searched, so debris
            // amounts after the marker are not counted as plunder.
            Cost plunder = getResources(language, split[1].split(
                    dataManager.getI18nText(language, "BattleReport.attacker.debrisMarker.si2"), 2)[0]);
            battleReport.setPlunder(plunder);

            long defender = 0L;
            long attacker = 0L;

            // The first section after the split marker gives the defending side's losses and the
            // second the attacking side's; each stays 0 when its label is missing.
            Matcher lostUnits0 = lostunits_pattern.matcher(split[1]);
            if (lostUnits0.find()) {
                defender = DataManager.parseLongAttribute(lostUnits0.group(1));
            }

            Matcher lostUnits1 = lostunits_pattern.matcher(split[2]);
            if (lostUnits1.find()) {
                attacker = DataManager.parseLongAttribute(lostUnits1.group(1));
            }

            battleReport.setLostAttackerUnits(attacker);
            battleReport.setLostDefenderUnits(defender);

            battleReport.setData(data);
        }
        return battleReport;
    }

    /**
     * Searches s separately for each localized resource label followed by an amount; each amount
     * must be followed by whitespace, so one at the very end of s is not found and stays 0.
     */
    private Cost getResources(Language language, String s) {
        Pattern ironPattern = Pattern.compile(dataManager.getI18nText(language, Resource.iron.name()) + "\\s+(\\d+\\S*)\\s+");
        Pattern metalPattern = Pattern.compile(dataManager.getI18nText(language, Resource.metal.name()) + "\\s+(\\d+\\S*)\\s+");
        Pattern kryptonitePattern = Pattern.compile(dataManager.getI18nText(language, Resource.kryptonite.name()) + "\\s+(\\d+\\S*)\\s+");
        Pattern spicePattern = Pattern.compile(dataManager.getI18nText(language, Resource.spice.name()) + "\\s+(\\d+\\S*)\\s+");

        long iron = 0L, metal = 0L, kryptonite = 0L, spice = 0L;

        Matcher matcher = ironPattern.matcher(s);
        if (matcher.find()) {
            iron = DataManager.parseLongAttribute(matcher.group(1).trim());
        }

        matcher = metalPattern.matcher(s);
        if (matcher.find()) {
            metal = DataManager.parseLongAttribute(matcher.group(1).trim());
        }

        matcher = kryptonitePattern.matcher(s);
        if (matcher.find()) {
            kryptonite = DataManager.parseLongAttribute(matcher.group(1).trim());
        }

        matcher = spicePattern.matcher(s);
        if (matcher.find()) {
            spice = DataManager.parseLongAttribute(matcher.group(1).trim());
        }

        return new Cost(iron, metal, kryptonite, spice);
    }

    /**
     * Returns the position id of the first "g:s:p" in str, e.g. "2:52:13" gives
     * Position.createId(2, 52, 13), or 0 when none is found.
     */
    private int getPosition(String str) {
        Matcher matcher = pattern.matcher(str);
        int result = 0;
        if (matcher.find()) {
            result = Position.createId(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)));
        }
        return result;
    }

}
