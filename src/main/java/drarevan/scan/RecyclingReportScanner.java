/*
 * Reads a pasted recycling report into a RecyclingReport holding its position and the collected
 * debris as a Cost. scan handles the form with bracketed coordinates and amounts written before
 * each resource label. scan2 handles the form that starts at a localized date label, uses
 * parenthesized coordinates and puts each amount after its label, and it also derives the creation
 * time. Both build their patterns on each call from the DataManager's localized texts for the
 * given language and read each resource on its own, so a missing one is left at zero.
 */
package drarevan.scan;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drarevan.DataManager;
import drarevan.components.Cost;
import drarevan.components.DateParser;
import drarevan.components.Position;
import drarevan.components.Resource;
import drarevan.i18n.Language;
import drarevan.persistence.RecyclingReport;

public class RecyclingReportScanner {

    /**
     * Supplies the localized labels and the active account id.
     */
    private DataManager dataManager;

    public RecyclingReportScanner(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * The account is always set here; the position falls back to Position.createId(0, 0, 0) and
     * each missing resource to 0.
     */
    public RecyclingReport scan(Language language, String data) {

        // [2:52:13]
        final String coordinates_regEx = "\\[\\s*(\\d+)\\s*:\\s*(\\d+)\\s*:\\s*(\\d+)\\s*\\]";
        Pattern coordinates_pattern = Pattern.compile(coordinates_regEx);

        // "\S*" keeps separators with the amount, so "1.234 Iron" yields 1234. The first match per
        // resource counts, and a missing one stays 0.
        Pattern iron_pattern = Pattern
                .compile("(\\d+\\S*)\\s+" + dataManager.getI18nText(language, Resource.iron.name()));
        Pattern metal_pattern = Pattern
                .compile("(\\d+\\S*)\\s+" + dataManager.getI18nText(language, Resource.metal.name()));
        Pattern kryptonite_pattern = Pattern
                .compile("(\\d+\\S*)\\s+" + dataManager.getI18nText(language, Resource.kryptonite.name()));
        Pattern spice_pattern = Pattern.compile("(\\d+\\S*)\\s+" + dataManager.getI18nText(language, Resource.spice.name()));

        RecyclingReport recyclingReport = new RecyclingReport();
        recyclingReport.setAccount(dataManager.getActiveAccountId());

        int g = 0, s = 0, p = 0;

        // the last coordinates in the text win
        Matcher coordinatesMatcher = coordinates_pattern.matcher(data);
        while (coordinatesMatcher.find()) {
            g = Integer.parseInt(coordinatesMatcher.group(1));
            s = Integer.parseInt(coordinatesMatcher.group(2));
            p = Integer.parseInt(coordinatesMatcher.group(3));
        }

        // Without any bracketed coordinates this is Position.createId(0, 0, 0).
        recyclingReport.setPosition(Position.createId(g, s, p));

        Matcher matcher;
        long iron = 0L;
        long metal = 0L;
        long kryptonite = 0L;
        long spice = 0L;

        matcher = iron_pattern.matcher(data);
        if (matcher.find()) {
            iron = DataManager.parseLongAttribute(matcher.group(1).trim());
        }
        matcher = metal_pattern.matcher(data);
        if (matcher.find()) {
            metal = DataManager.parseLongAttribute(matcher.group(1).trim());
        }
        matcher = kryptonite_pattern.matcher(data);
        if (matcher.find()) {
            kryptonite = DataManager.parseLongAttribute(matcher.group(1).trim());
        }
        matcher = spice_pattern.matcher(data);
        if (matcher.find()) {
            spice = DataManager.parseLongAttribute(matcher.group(1).trim());
        }

        Cost debris = new Cost(iron, metal, kryptonite, spice);
        recyclingReport.setDebris(debris);

        // The full input is stored unchanged, unlike scan2, which keeps only the part from the
        // date label on.
        recyclingReport.setData(data);

        return recyclingReport;
    }

    /**
     * Reads the form that starts at the localized date label; when that label is absent the
     * returned report has nothing set, not even the account.
     */
    public RecyclingReport scan2(Language language, String data) {
        final String coordinates_regEx = "\\(\\s*(\\d+)\\s*:\\s*(\\d+)\\s*:\\s*(\\d+)\\s*\\)";
        Pattern coordinates_pattern = Pattern.compile(coordinates_regEx);

        // Here the label comes first and the amount after it, the reverse of scan, and the amount
        // must be followed by whitespace.
        Pattern iron_pattern = Pattern
                .compile(dataManager.getI18nText(language, Resource.iron.name()) + "\\s+(\\d+\\S*)\\s+");
        Pattern metal_pattern = Pattern
                .compile(dataManager.getI18nText(language, Resource.metal.name()) + "\\s+(\\d+\\S*)\\s+");
        Pattern kryptonite_pattern = Pattern
                .compile(dataManager.getI18nText(language, Resource.kryptonite.name()) + "\\s+(\\d+\\S*)\\s+");
        Pattern spice_pattern = Pattern
                .compile(dataManager.getI18nText(language, Resource.spice.name()) + "\\s+(\\d+\\S*)\\s+");

        String date_regEx = "\\s+(\\S+)\\s+(\\d+:\\d+:\\d+)";
        // Group 1 is the dotted date or a single localized word, group 2 the clock time.
        Pattern date_pattern = Pattern.compile(dataManager.getI18nText(language, "report.date") + date_regEx);

        RecyclingReport recyclingReport = new RecyclingReport();

        int start = data.indexOf(dataManager.getI18nText(language, "report.date"));
        if (start > -1) {
            // Text before the date label is dropped, and this trimmed copy is what gets stored.
            data = data.substring(start);

            recyclingReport.setAccount(dataManager.getActiveAccountId());

            Matcher dateMatcher = date_pattern.matcher(data);
            if (dateMatcher.find()) {
                String time = dateMatcher.group(2);

                // Three dotted parts are taken as day, month and year; a single word means today,
                // or yesterday when it contains the localized yesterday text.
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
                    if (tmp[0].contains(dataManager.getI18nText(language, "report.date.yesterday"))) {
                        cal.add(Calendar.DATE, -1);
                    }
                    day = Integer.toString(cal.get(Calendar.DATE));
                    month = Integer.toString(cal.get(Calendar.MONTH) + 1);
                    year = Integer.toString(cal.get(Calendar.YEAR));
                }
                StringBuilder sDate = new StringBuilder();
                // Written as year-month-day time without zero padding, e.g. month 5 stays "5".
                sDate.append(year).append('-').append(month).append('-').append(day).append(' ').append(time);

                recyclingReport.setCreationTime(DateParser.parse(sDate.toString()));
            }

            int g = 0, s = 0, p = 0;

            Matcher coordinatesMatcher = coordinates_pattern.matcher(data);
            // Unlike scan, the first parenthesized coordinates are used, not the last.
            if (coordinatesMatcher.find()) {
                g = Integer.parseInt(coordinatesMatcher.group(1));
                s = Integer.parseInt(coordinatesMatcher.group(2));
                p = Integer.parseInt(coordinatesMatcher.group(3));
            }

            recyclingReport.setPosition(Position.createId(g, s, p));

            Matcher matcher;
            long iron = 0L;
            long metal = 0L;
            long kryptonite = 0L;
            long spice = 0L;

            matcher = iron_pattern.matcher(data);
            if (matcher.find()) {
                iron = DataManager.parseLongAttribute(matcher.group(1).trim());
            }
            matcher = metal_pattern.matcher(data);
            if (matcher.find()) {
                metal = DataManager.parseLongAttribute(matcher.group(1).trim());
            }
            matcher = kryptonite_pattern.matcher(data);
            if (matcher.find()) {
                kryptonite = DataManager.parseLongAttribute(matcher.group(1).trim());
            }
            matcher = spice_pattern.matcher(data);
            if (matcher.find()) {
                spice = DataManager.parseLongAttribute(matcher.group(1).trim());
            }

            Cost debris = new Cost(iron, metal, kryptonite, spice);
            recyclingReport.setDebris(debris);

            recyclingReport.setData(data);
        }
        return recyclingReport;
    }

}
