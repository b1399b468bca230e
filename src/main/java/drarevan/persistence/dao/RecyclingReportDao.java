/*
 * Maps recycling reports to rows of the recyclingreport table through the BaseDao hooks.
 * createStatement and updateStatement bind a report's fields to INSERT and UPDATE statements, and
 * createDTO turns result rows back into report objects. findUnique rejects a new report whose
 * account, creation time and position already exist. Two public finders load the reports of one
 * party or of a pair of parties, oldest first, and the debris Cost is flattened into four resource
 * columns on write and rebuilt on read.
 */
package drarevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import drarevan.components.Cost;
import drarevan.persistence.AlreadyExistsException;
import drarevan.persistence.RecyclingReport;

public class RecyclingReportDao extends BaseDao<RecyclingReport> {

    /**
     * Static, so getTable can return it without any instance state; this lets the query strings
     * below call getTable while fields are still being initialized.
     */
    public static final String table = "recyclingreport";
    protected static final String ORDERBYCREATIONTIMEASC = " ORDER BY CREATETIME ASC";
    private final String FINDBYSIDEID = "SELECT * FROM " + this.getTable() + " WHERE PARTY = ?" + ORDERBYCREATIONTIMEASC;
    /**
     * Matches the reports of either of two parties in one query; passing the same ID twice gives
     * the same rows as findBySide.
     */
    private final String FINDBYSIDES = "SELECT * FROM " + this.getTable() + " WHERE PARTY IN ( ?, ? )" + ORDERBYCREATIONTIMEASC;
    /**
     * Counts rows sharing the account, creation time and position triple that findUnique treats as
     * a report's identity.
     */
    private final String COUNTBYACCOUNTPOSITIONANDCREATIONTIME = "SELECT COUNT(*) FROM " + this.getTable() + " WHERE ACCOUNT = ? AND CREATETIME = ? AND POSITION = ?";

    public RecyclingReportDao() {
        super(100);
    }

    @Override
    protected PreparedStatement createStatement(RecyclingReport dto) throws SQLException {
        // RETURN_GENERATED_KEYS lets the new row's ID be read from the statement after it runs,
        // since the ID column is not in the insert list.
        PreparedStatement ps = this.getConnection().prepareStatement("INSERT INTO " + this.getTable() + " (ACCOUNT, CREATETIME, POSITION, PARTY, IRON, METAL, KRYPTONITE, SPICE, REPORTDATA) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        ps.setLong(1, dto.getAccount());
        ps.setLong(2, dto.getCreationTime());
        ps.setInt(3, dto.getPosition());
        ps.setLong(4, dto.getParty());
        // A report without debris is stored as four zero columns rather than NULLs, and createDTO
        // reads such a row back as a Cost of zeros, not as null.
        long iron = 0, metal = 0, kryptonite = 0, spice = 0;
        Cost cost = dto.getDebris();
        if (cost != null) {
            iron = cost.getIron();
            metal = cost.getMetal();
            kryptonite = cost.getKryptonite();
            spice = cost.getSpice();
        }
        ps.setLong(5, iron);
        ps.setLong(6, metal);
        ps.setLong(7, kryptonite);
        ps.setLong(8, spice);
        ps.setString(9, dto.getData());
        return ps;
    }

    public List<RecyclingReport> findBySide(long sideId) throws SQLException {
        PreparedStatement stm = this.getConnection().prepareStatement(FINDBYSIDEID, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, sideId);
        ResultSet rs = stm.executeQuery();
        List<RecyclingReport> list = this.createDTO(rs);

        rs.close();
        stm.close();

        return list;
    }

    /**
     * Both parties' reports come back merged into one list ordered by creation time, not grouped
     * by party, so callers must split them by getParty.
     */
    public List<RecyclingReport> findBySides(long attackingPartyId, long defendingPartyId) throws SQLException {
        PreparedStatement stm = this.getConnection().prepareStatement(FINDBYSIDES, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, attackingPartyId);
        stm.setLong(2, defendingPartyId);
        ResultSet rs = stm.executeQuery();
        List<RecyclingReport> list = this.createDTO(rs);

        rs.close();
        stm.close();

        return list;
    }

    /**
     * The account is unboxed by setLong, so a null account throws NullPointerException before the
     * query runs; with no result row the count stays 0.
     */
    protected long count(Long account, long createTime, int position) throws SQLException {
        PreparedStatement stm = this.getConnection().prepareStatement(COUNTBYACCOUNTPOSITIONANDCREATIONTIME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, account);
        stm.setLong(2, createTime);
        stm.setInt(3, position);
        long count = 0;
        ResultSet rs = stm.executeQuery();
        if (rs.next()) {
            count = rs.getLong(1);
        }
        rs.close();
        stm.close();
        return count;
    }

    @Override
    protected RecyclingReport findUnique(RecyclingReport in) throws SQLException {
        // A duplicate triple raises AlreadyExistsException instead of returning the stored row;
        // null means no conflict. For example, a second report for account 7 at time 1000 and
        // position 3 is rejected even if its party differs.
        if (this.count(in.getAccount(), in.getCreationTime(), in.getPosition()) > 0) {
            throw new AlreadyExistsException("Object already exists in DB");
        }
        return null;
    }

    @Override
    protected List<RecyclingReport> createDTO(ResultSet rs) throws SQLException {
        List<RecyclingReport> result = new ArrayList<RecyclingReport>();
        while (rs.next()) {
            Long id = rs.getLong("ID");
            // A row whose ID readCache already returns reuses that object as is, so this query's
            // column values are ignored for it; only unknown IDs are built from the row.
            RecyclingReport o = this.readCache(id);
            if (o == null) {
                o = new RecyclingReport();
                o.setId(id);
                o.setAccount(rs.getLong("ACCOUNT"));
                o.setCreationTime(rs.getLong("CREATETIME"));
                o.setPosition(rs.getInt("POSITION"));
                o.setParty(rs.getLong("PARTY"));
                long iron = rs.getLong("IRON");
                long metal = rs.getLong("METAL");
                long kryptonite = rs.getLong("KRYPTONITE");
                long spice = rs.getLong("SPICE");
                o.setDebris(new Cost(iron, metal, kryptonite, spice));
                o.setData(rs.getString("REPORTDATA"));
            }
            result.add(o);
            // Runs for every row, whether the object was reused or newly built.
            this.updateCache(o);
        }
        return result;
    }

    @Override
    protected String getTable() {
        return RecyclingReportDao.table;
    }

    @Override
    protected PreparedStatement updateStatement(RecyclingReport dto) throws SQLException {
        PreparedStatement ps = this.getConnection().prepareStatement("UPDATE " + this.getTable() + " SET ACCOUNT = ?, CREATETIME = ?, POSITION = ?, PARTY = ?, IRON = ?, METAL = ?, KRYPTONITE = ?, SPICE = ?, REPORTDATA = ? WHERE ID = ?");
        ps.setLong(1, dto.getAccount());
        ps.setLong(2, dto.getCreationTime());
        ps.setInt(3, dto.getPosition());
        ps.setLong(4, dto.getParty());
        long iron = 0, metal = 0, kryptonite = 0, spice = 0;
        Cost cost = dto.getDebris();
        if (cost != null) {
            iron = cost.getIron();
            metal = cost.getMetal();
            kryptonite = cost.getKryptonite();
            spice = cost.getSpice();
        }
        ps.setLong(5, iron);
        ps.setLong(6, metal);
        ps.setLong(7, kryptonite);
        ps.setLong(8, spice);
        ps.setString(9, dto.getData());
        // The ID is bound last because it is the WHERE parameter that follows the nine SET
        // columns, which keep createStatement's order.
        ps.setLong(10, dto.getId());
        return ps;
    }
}
