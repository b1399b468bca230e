/*
 * Maps War objects to rows of the war table through the BaseDao hooks: statements for insert and
 * update, row-to-object conversion that reuses objects returned by readCache, and lookups by
 * account. A war counts as already present when its account and name match a stored row, and every
 * list is ordered by start date ascending. The winner Side is stored as a string, converted
 * through BaseDao.getSide in both directions.
 */
package drarevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import drarevan.persistence.War;

public class WarDao extends BaseDao<War> {

    public static final String table = "war";
    protected static final String ORDERBYSTARTDATEASC = " ORDER BY STARTDATE ASC";
    private final String FINDBYACCOUNT = "SELECT * FROM " + this.getTable() + " WHERE ACCOUNT = ?" + ORDERBYSTARTDATEASC;
    /**
     * Selects only the ID column, for callers that need keys without building or caching War
     * objects.
     */
    private final String FINDBYIDBYACCOUNT = "SELECT ID FROM " + this.getTable() + " WHERE ACCOUNT = ?" + ORDERBYSTARTDATEASC;
    private final String FINDBYNAME = "SELECT * FROM " + this.getTable() + " WHERE ACCOUNT = ? AND NAME = ?" + ORDERBYSTARTDATEASC;

    public WarDao() {
        super(500);
    }

    @Override
    protected PreparedStatement createStatement(War dto) throws SQLException {
        PreparedStatement ps = this.getConnection().prepareStatement("INSERT INTO " + this.getTable() + " (ACCOUNT, NAME, STARTDATE, ENDDATE, WINNER) values (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        ps.setLong(1, dto.getAccount());
        ps.setString(2, dto.getName());
        ps.setLong(3, dto.getStartDate());
        // setObject is used because the end date is a Long that is null while a war has no end;
        // setLong would unbox the null and throw.
        ps.setObject(4, dto.getEndDate());
        // The winner is written in its string form; createDTO applies the reverse conversion when
        // reading.
        ps.setString(5, BaseDao.getSide(dto.getWinner()));
        return ps;
    }

    public List<War> findByAccount(Long account) throws SQLException {
        PreparedStatement stm = this.getConnection().prepareStatement(FINDBYACCOUNT, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, account);
        ResultSet rs = stm.executeQuery();
        List<War> list = this.createDTO(rs);

        rs.close();
        stm.close();

        return list;
    }

    public List<Long> findIdByAccount(Long account) throws SQLException {
        PreparedStatement stm = this.getConnection().prepareStatement(FINDBYIDBYACCOUNT, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, account);
        ResultSet rs = stm.executeQuery();
        List<Long> idList = new ArrayList<>();
        while (rs.next()) idList.add(rs.getLong("ID"));
        stm.close();
        return idList;
    }

    protected War find(Long account, String name) throws SQLException {
        PreparedStatement stm = this.getConnection().prepareStatement(FINDBYNAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stm.setLong(1, account);
        stm.setString(2, name);
        ResultSet rs = stm.executeQuery();
        List<War> list = this.createDTO(rs);
        rs.close();
        stm.close();

        // getFirst receives the matches in start date order.
        return getFirst(list);
    }

    @Override
    protected War findUnique(War in) throws SQLException {
        // A war's identity is its account plus name; unlike RecyclingReportDao, a match is
        // returned to the caller rather than raising an exception.
        return this.find(in.getAccount(), in.getName());
    }

    @Override
    protected List<War> createDTO(ResultSet rs) throws SQLException {
        List<War> result = new ArrayList<War>();
        while (rs.next()) {
            Long id = rs.getLong("ID");
            War o = this.readCache(id);
            if (o == null) {
                o = new War();
                o.setId(id);
                o.setName(rs.getString("NAME"));
                o.setAccount(rs.getLong("ACCOUNT"));
                o.setStartDate(rs.getLong("STARTDATE"));
                // getObject yields null for a NULL ENDDATE, so an open war keeps no end date
                // instead of the 0 that getLong would give.
                o.setEndDate((Long) rs.getObject("ENDDATE"));
                o.setWinner(BaseDao.getSide(rs.getString("WINNER")));
            }
            result.add(o);
            this.updateCache(o);
        }
        return result;
    }

    @Override
    protected String getTable() {
        return WarDao.table;
    }

    @Override
    protected PreparedStatement updateStatement(War dto) throws SQLException {
        PreparedStatement ps = this.getConnection().prepareStatement("UPDATE " + this.getTable() + " SET ACCOUNT = ?, NAME = ?, STARTDATE = ?, ENDDATE = ?, WINNER = ? WHERE ID = ?");
        ps.setLong(1, dto.getAccount());
        ps.setString(2, dto.getName());
        ps.setLong(3, dto.getStartDate());
        ps.setObject(4, dto.getEndDate());
        ps.setString(5, BaseDao.getSide(dto.getWinner()));
        // The ID goes last as the WHERE parameter after the five SET columns.
        ps.setLong(6, dto.getId());
        return ps;
    }
}
