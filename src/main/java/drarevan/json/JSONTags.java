package drarevan.json;

/**
 * Report type strings; BattleReport.isJSONData searches report data for the battle one.
 */
public class JSONTags {

	public static final String reportType_BattleReport = "battle-report";

	public static final String reportType_SpyReport = "spy-report";

}
