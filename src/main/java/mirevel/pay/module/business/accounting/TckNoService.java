/*
 * Issues accounting serial numbers built from a two-character day flag, the yyyyMMdd date and an
 * eight-digit counter. queryFromDb locks the PUBPLTINF row for the system id, reserves a block by
 * raising LOGNO, and commits. getSeqNo then serves numbers from memory until the block runs out or
 * the date changes. The @Init load must run before getSeqNo, because dbDate is null until then.
 */
package mirevel.pay.module.business.accounting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;
import javax.sql.DataSource;

import mirevel.annotations.Init;
import mirevel.context.Context;
import mirevel.log.ILog;

public class TckNoService {
	private int cacheSize = 100;
	@Inject private DataSource ds = null;
	@Inject private ILog log = null;

	/**
	 * Each Context lookup keeps the field's default when it returns null; TckNoService.ForUpdate
	 * replaces the locking clause appended to the select.
	 */
	public TckNoService() {
		log = Context.getInstance(ILog.class);
		String name=Context.getInstance(String.class, "TckNoService.DataSourceName");
		if(name ==null){
			ds = Context.getInstance(DataSource.class);
			log.info("获取默认的数据源为TckNoService的数据源!");
		}else{
			log.info("获取名为[%s]的数据源为TckNoService的数据源!",name);
			ds = Context.getInstance(DataSource.class,name);
		}
		
		Integer cacheSize=Context.getInstance(Integer.class,"TckNoService.CacheSize");
		if(cacheSize!=null){
			this.cacheSize=cacheSize; 
		}
		String sysid=Context.getInstance(String.class, "TckNoService.SysId");
		if(sysid!=null){
			this.sysid =sysid.trim();
		}
		String forUpdate=Context.getInstance(String.class, "TckNoService.ForUpdate");
		if(forUpdate!=null){
			this.forUpdate =forUpdate.trim();
		}
	}
	

	private void queryFromDb(int cacheSize) {
		String sysDate = df.format(new Date());
		Connection conn = null;
		try {
			conn = ds.getConnection();
			// Auto-commit is off so that the locked read and the LOGNO update commit together.
			conn.setAutoCommit(false);
			qrySeqNo(conn);
			update(cacheSize, sysDate, conn);
			conn.commit();
		} catch (Exception e) {
			// The block was not reserved: the next call reloads from the database.
			maxSeqLogNo = seqLogNo;
			log.error(e,"TckNoService:产生会计流水号出错!");
			throw new RuntimeException("产生会计流水号失败", e);
		} finally {
			if (conn != null) {
				try {
					// After a commit this has nothing left to undo; after a failure it discards
					// the update and releases the row lock.
					conn.rollback();
				} catch (SQLException ee) {
					log.error(ee,"TckNoService:rollback出错!");
				}
				try {
					conn.close();
				} catch (SQLException e) {
					log.ignore(e);
				}
			}
		}
	}

	private void update(int cacheSize, String sysDate, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		String updActDatSql = "";
		boolean updActdat = false;
		try {
			// On a date change the flag goes from "00" to "01" and from any other value to "00",
			// the counter restarts at 0, and ACTDAT and DATEND are rewritten.
			if (!sysDate.equals(dbDate)) {
				nd = "00".equals(nd) ? "01" : "00";
				log.info("TckNoService:系统日期改变[%s][%s]，进行日切操作!", dbDate, sysDate);
				
				dbDate = sysDate;
				updActDatSql = ",ACTDAT= ? ,DATEND=?";
				updActdat = true;
				seqLogNo = 0;
			}
			// For example, seqLogNo 40 with a block of 100 stores LOGNO 140, so numbers 41 to 140
			// are served without the database.
			maxSeqLogNo = seqLogNo + cacheSize;
			String sql = "update PUBPLTINF set LOGNO=?" + updActDatSql + " where SYSID=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, String.valueOf(maxSeqLogNo));
			if (updActdat) {
				stmt.setString(2, dbDate);
				stmt.setString(3, nd);
				stmt.setString(4, sysid);
				log.info("TckNoService:更新数据库中序号:[%s][%d][%s][%s][%s]",sql,maxSeqLogNo, dbDate, nd, sysid);
			} else {
				stmt.setString(2, sysid);
				log.info("TckNoService:更新数据库中序号:[%s][%d][%s]",sql,maxSeqLogNo, sysid);
			}
			int ret = stmt.executeUpdate();
			// Exactly one row must match the system id; any other count aborts the transaction.
			if (ret != 1) {
				throw new RuntimeException(sql + ":" + ret);
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					log.ignore(e);
				}
			}
		}
	}

	/**
	 * seqLogNo is the last number issued and maxSeqLogNo the top of the reserved block; dbDate and
	 * nd mirror ACTDAT and DATEND.
	 */
	private long seqLogNo, maxSeqLogNo;
	private String dbDate, nd;
	private final static DateFormat df = new SimpleDateFormat("yyyyMMdd");

	private String sysid="000001";
	private String forUpdate=" for update";

	private void qrySeqNo(Connection conn) throws SQLException {
		String sql = "select ACTDAT, DATEND, LOGNO from PUBPLTINF where SYSID= ? "+forUpdate;
		log.info("TckNoService:查询数据库中序号:[%s][%s]",sql,sysid);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, sysid);
			rs = stmt.executeQuery();
			rs.next();
			dbDate = rs.getString(1);
			nd = rs.getString(2);
			seqLogNo = Long.parseLong(rs.getString(3).trim());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		}
	}

	public synchronized String getSeqNo() {
		// When the date still matches and the block has room, counter 41 gives the flag, the date
		// and "00000041"; otherwise the block is reloaded and the call retried.
		if (dbDate.equals(df.format(new Date())) && seqLogNo < maxSeqLogNo) {
			++seqLogNo;
			return String.format("%2s%8s%08d", nd, dbDate, seqLogNo);
		} else {
			queryFromDb();
			return getSeqNo();
		}
	}
	
	@Init
	public synchronized void queryFromDb(){
		queryFromDb(cacheSize);
	}

	public synchronized String getSeqNo(int number) {
		if (number < 1) {
			throw new IllegalArgumentException(number + " < 1");
		}
		// The room check requires seqLogNo + number to be no more than maxSeqLogNo. For example,
		// seqLogNo 5 with number 3 takes 6 to 8 and returns only the last, 8.
		long xx = seqLogNo + number - 1;
		if (dbDate.equals(df.format(new Date())) && xx < maxSeqLogNo) {
			seqLogNo += number;
			return String.format("%2s%8s%08d", nd, dbDate, seqLogNo);
		} else {
			// The reload reserves a block of exactly number, which is enough for the retry.
			queryFromDb(number);
			return getSeqNo(number);
		}
	}
	
	public void setDataSource(DataSource ds){
		// A null argument is logged and ignored, so the current data source stays in place.
		if(ds==null){
			log.warn("TckNoService:数据库连接池为null?!");
			return;
		}
		this.ds=ds;
	}
}
