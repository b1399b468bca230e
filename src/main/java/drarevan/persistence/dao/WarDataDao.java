/*
 * Assembles WarData objects, each a war with its two parties, straight from SQL rather than
 * through BaseDao. The account and war queries join war and party rows, and createDTO folds those
 * rows into one WarData per war ID, filling the party of each side. findByWar then overwrites the
 * party totals with sums from other DAOs fetched through DatabaseFactory by the two party IDs:
 * recycling debris, battle kills and plunder, and player entries. findWarId turns an account and
 * name into an ID without building any objects.
 */
package drarevan.persistence.dao;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import drarevan.components.Cost;
import drarevan.components.Side;
import drarevan.components.WarData;
import drarevan.persistence.BattleReport;
import drarevan.persistence.DatabaseFactory;
import drarevan.persistence.Party;
import drarevan.persistence.Player;
import drarevan.persistence.RecyclingReport;
import drarevan.persistence.War;

public class WarDataDao {

    /**
     * Has no ORDER BY, so findWarId takes whichever matching row the database returns first.
     */
    private final String FINDBYNAME = "SELECT ID FROM " + WarDao.table + " WHERE ACCOUNT = ? AND NAME = ?";
    private static final String ORDERBYWARIDASC = " ORDER BY war.ID ASC";
    /**
     * Both tables have ID and NAME columns, so those are aliased to WAR_ID, WAR_NAME, PARTY_ID and
     * PARTY_NAME, while the other columns are read by plain name. Being an inner join, it returns
     * no row for a war that has no party.
     */
    private static final String FINDBYACCOUNT = "SELECT war.ID as WAR_ID, war.NAME as WAR_NAME, war.*, party.ID as PARTY_ID, party.NAME as PARTY_NAME, party.* FROM " + WarDao.table + ", party WHERE war.ACCOUNT = ? AND party.WAR = war.ID" + WarDataDao.ORDERBYWARIDASC;
    private static final String FINDBYWAR = "SELECT war.ID as WAR_ID, war.NAME as WAR_NAME, war.*, party.ID as PARTY_ID, party.NAME as PARTY_NAME, party.* FROM " + WarDao.table + ", party WHERE war.ID = ? AND party.WAR = war.ID";

    public Long findWarId(Long account, String name) throws SQLException {
        PreparedStatement stm = DatabaseFactory.getConnection().prepareStatement(FINDBYNAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, account);
        stm.setString(2, name);
        ResultSet rs = stm.executeQuery();
        Long id = null;
        if (rs.next()) {
            // Stays null when no war matches the account and name.
            id = rs.getLong("ID");
        }
        rs.close();
        stm.close();
        return id;
    }

    public Collection<WarData> findByAccount(long account) throws SQLException {
        PreparedStatement stm = DatabaseFactory.getConnection().prepareStatement(WarDataDao.FINDBYACCOUNT, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, account);
        ResultSet rs = stm.executeQuery();
        // A TreeMap keyed by war ID keeps the returned values in ascending war ID.
        Map<Long, WarData> map = new TreeMap<>();
        this.createDTO(map, rs);
        rs.close();
        stm.close();

        return map.values();
    }

    public WarData findByWar(long warId) throws SQLException {
        PreparedStatement stm = DatabaseFactory.getConnection().prepareStatement(WarDataDao.FINDBYWAR, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, warId);
        ResultSet rs = stm.executeQuery();
        TreeMap<Long, WarData> map = new TreeMap<>();
        this.createDTO(map, rs);
        rs.close();
        stm.close();
        WarData result = null;
        // An empty map means no war with parties exists for this ID, and null is returned.
        if (!map.isEmpty()) {
            result = map.firstEntry().getValue();
            Party redParty = result.getRed();
            Party blueParty = result.getBlue();

            // Fill RecyclingReports
            List<RecyclingReport> recyclingReports = DatabaseFactory.getDao(RecyclingReportDao.class).findBySides(result.getRed().getId(), result.getBlue().getId());
            // The list returned by clearRecyclingreports then receives this war's reports, and the
            // debris read from the party row is replaced by the sums built here.
            List<RecyclingReport> redRecyclingReports = redParty.clearRecyclingreports();
            List<RecyclingReport> blueRecyclingReports = blueParty.clearRecyclingreports();
            Cost redDebris = new Cost(0, 0, 0, 0);
            Cost blueDebris = new Cost(0, 0, 0, 0);
            for (RecyclingReport report : recyclingReports) {
                // Any report whose party is not red's is counted for blue.
                if (report.getParty() == redParty.getId()) {
                    redDebris.add(report.getDebris());
                    redRecyclingReports.add(report);
                } else {
                    blueDebris.add(report.getDebris());
                    blueRecyclingReports.add(report);
                }
            }
            redParty.setDebris(redDebris);
            blueParty.setDebris(blueDebris);

            // Fill BattleReports
            List<BattleReport> battleReports = DatabaseFactory.getDao(BattleReportDao.class).findBySides(result.getRed().getId(), result.getBlue().getId());
            List<BattleReport> warBattleReports = result.getWar().clearBattlereports();
            long redKilledUnits = 0;
            long blueKilledUnits = 0;
            Cost redPlunder = new Cost(0, 0, 0, 0);
            Cost bluePlunder = new Cost(0, 0, 0, 0);
            for (BattleReport report : battleReports) {
                warBattleReports.add(report);
                // When blue defended, red attacked, so red's kills are the defender's losses and
                // the plunder goes to red. Otherwise red defended: a battle where 5 attacker and 3
                // defender units were lost adds 5 to red's kills, 3 to blue's, and the plunder to
                // blue.
                if (report.getDefender() == blueParty.getId()) {
                    redKilledUnits += report.getLostDefenderUnits();
                    blueKilledUnits += report.getLostAttackerUnits();
                    redPlunder.add(report.getPlunder());
                } else {
                    redKilledUnits += report.getLostAttackerUnits();
                    blueKilledUnits += report.getLostDefenderUnits();
                    bluePlunder.add(report.getPlunder());
                }
            }
            // These totals replace the KILLEDUNITS and plunder values that createDTO read from the
            // party rows.
            redParty.setKilledUnits(redKilledUnits);
            redParty.setPlunder(redPlunder);
            blueParty.setKilledUnits(blueKilledUnits);
            blueParty.setPlunder(bluePlunder);

            // Fill Players
            List<Player> players = DatabaseFactory.getDao(PlayerDao.class).findBySides(result.getRed().getId(), result.getBlue().getId());
            for (Player player : players) {
                // equals compares the party IDs as objects, and any player not in red's party is
                // passed to blue.
                if (player.getParty().equals(redParty.getId())) {
                    redParty.updatePlayer(player);
                } else {
                    blueParty.updatePlayer(player);
                }
            }
        }
        return result;
    }

    public WarData findByWar(WarData warData) throws SQLException {
        // The WarData freshly loaded for the same war ID is passed to update on the given
        // instance, and update's result is returned; a war that no longer exists passes null.
        return warData.update(this.findByWar(warData.getWar().getId()));
    }

    private void createDTO(Map<Long, WarData> map, ResultSet rs) throws SQLException {
        while (rs.next()) {
            Long war = rs.getLong("WAR_ID");
            // Each party contributes its own joined row, so the war fields are read only from the
            // first row of each war ID.
            WarData data = map.get(war);
            if (data == null) {
                data = new WarData();

                War aWar = new War();
                aWar.setId(war);
                aWar.setName(rs.getString("WAR_NAME"));
                aWar.setAccount(rs.getLong("ACCOUNT"));
                aWar.setStartDate(rs.getLong("STARTDATE"));
                aWar.setEndDate((Long) rs.getObject("ENDDATE"));
                aWar.setWinner(BaseDao.getSide(rs.getString("WINNER")));

                data.setWar(aWar);
                map.put(war, data);
            }

            // The SIDE column picks which of the war's parties this row fills, and a side with no
            // party yet gets a new Party registered through setSide.
            Side side = BaseDao.getSide(rs.getString("SIDE"));
            Party party = data.getSide(side);
            if (party == null) {
                party = new Party();
                party.setSide(side);

                data.setSide(party);
            }

            // Party fields are set from every row, so a later row for the same side overwrites the
            // earlier values.
            party.setId(rs.getLong("PARTY_ID"));
            party.setName(rs.getString("PARTY_NAME"));
            party.setWar(war);

            party.setKilledUnits(rs.getLong("KILLEDUNITS"));
            // Colors are stored as packed ARGB ints, and the true flag keeps the alpha byte
            // instead of forcing full opacity.
            party.setLowerColor(new Color(rs.getInt("LOWERCOLOR"), true));
            party.setUpperColor(new Color(rs.getInt("UPPERCOLOR"), true));

            party.setPlunder(rs.getLong("IRON"), rs.getLong("METAL"), rs.getLong("KRYPTONITE"), rs.getLong("SPICE"));
            // The TF_ columns hold stored debris; findByWar(long) later replaces both plunder and
            // debris with sums from the reports.
            party.setDebris(rs.getLong("TF_IRON"), rs.getLong("TF_METAL"), rs.getLong("TF_KRYPTONITE"), rs.getLong("TF_SPICE"));
        }
    }
}
