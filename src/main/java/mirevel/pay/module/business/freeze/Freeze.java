/*
 * Freezes or unfreezes an amount on an account's FROZ_BALANCE in ARP_AC_PROFILE. Both methods lock
 * the account row with SELECT ... FOR UPDATE on a connection with auto-commit off, check the
 * amount against the balances, and write the new frozen total. freeze finds the account by number;
 * FreezeNew finds it by customer id and account type through ARP_AC_CUST_REL. Results are 0 done,
 * -1 no row, -2 amount rejected, -99 any error.
 */
package mirevel.pay.module.business.freeze;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.inject.Named;

import mirevel.context.Context;
import mirevel.db.DBUtil;
import mirevel.engine.context.Log;

public class Freeze {


	/**
	 * 根据账号的余额由多少数目的钱进行冻结,修改ARP_AC_PROFILE
	 *
	 * @param PAY_AC_NO
	 *            支付帐号
	 * @param money
	 *            要资金冻结的金额,负数表示解冻
	 */
    @Named("Freeze")
	public static int freeze(@Named("PAY_AC_NO")String PAY_AC_NO,@Named("Money")String money) {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement updStmt = null;
		ResultSet rs = null;
		try {
			conn = Context.getInstance(DBUtil.class).getConnection();
			// With auto-commit off, the lock taken by FOR UPDATE and the update belong to one
			// transaction.
			conn.setAutoCommit(false);
			String sql = "select CASH_AC_BAL, FROZ_BALANCE from ARP_AC_PROFILE where PAY_AC_NO = ? for update";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, PAY_AC_NO);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Balances and amount are whole numbers parsed as long; a null or non-numeric
				// value throws and ends at -99.
				Long cash = Long.parseLong(rs.getString(1));
				Long fre = Long.parseLong(rs.getString(2));
				Long mny = Long.parseLong(money);
				System.out.println(cash + "  " + fre + "  " + mny);
				// The freeze may not exceed the unfrozen balance: cash 1000, frozen 300 and Money
				// 800 give 800 > 700, so -2, while Money 700 raises the frozen total to 1000.
				if (mny > cash - fre)
					return -2;
				// An unfreeze may not drop the frozen total below zero: frozen 300 with Money -400
				// gives -100, so -2.
				if (fre + mny < 0)
					return -2;
				fre = fre + mny;
				sql = "update ARP_AC_PROFILE set FROZ_BALANCE=? where PAY_AC_NO=?";
				updStmt = conn.prepareStatement(sql);
				updStmt.setLong(1, fre);
				updStmt.setString(2, PAY_AC_NO);
				updStmt.executeUpdate();
				return 0;
			}
		} catch (Throwable t) {
			try {
				// If no connection was obtained, the failing rollback is caught and ignored here.
				conn.rollback();
			} catch (Exception e) {
				Log.ignore(e);
			}
			Log.error(t, "冻结产生错误");
			return -99;
		} finally {
			try {

				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (updStmt != null)
					updStmt.close();
			} catch (Exception e) {
				Log.ignore(e);
			}
		}
		
		// Reached only when no account row matched.
		return -1;
	}

    /**
     * 根据用户的客户号和帐号组类型以及金额冻结用户的账号
     * 若客户号和帐号组类型可确定唯一账号
     *
     * @param CUST_ID
     *         客户号
     * @param AC_TYPE
     *          账户类型
     * @param money
     *          金额
     * @return 0成功,-1无对应账号,-2可用余额不足,-99出错
     */
    @Named("FreezeNew")
    public static int FreezeNew(@Named("CUST_ID")String CUST_ID,@Named("AC_TYPE")String AC_TYPE,@Named("Money")String money) {
        Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement updStmt = null;
        ResultSet rs = null;
        try {
            conn = Context.getInstance(DBUtil.class).getConnection();
            conn.setAutoCommit(false);
            String sql = "select a.CASH_AC_BAL, a.FROZ_BALANCE,a.PAY_AC_NO from ARP_AC_PROFILE a,ARP_AC_CUST_REL b " +
                    "where a.PAY_AC_NO = b.PAY_AC_NO and b.CUST_ID=? and b.AC_TYPE=? for update";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, CUST_ID);
            stmt.setString(2, AC_TYPE);
            rs = stmt.executeQuery();
            // Only the first joined row is used, so if the customer and type match several
            // accounts, only one of them, in the database's row order, is changed.
            if (rs.next()) {
                Long cash = Long.parseLong(rs.getString(1));
                Long fre = Long.parseLong(rs.getString(2));
                // The update targets the account number read from the join, not one passed in.
                String PAY_AC_NO = rs.getString(3);
                Long mny = Long.parseLong(money);
                System.out.println(cash + "  " + fre + "  " + mny);
                if (mny > cash - fre)
                    return -2;
                if (fre + mny < 0)
                    return -2;
                fre = fre + mny;
                sql = "update ARP_AC_PROFILE set FROZ_BALANCE=? where PAY_AC_NO=?";
                updStmt = conn.prepareStatement(sql);
                updStmt.setLong(1, fre);
                updStmt.setString(2, PAY_AC_NO);
                updStmt.executeUpdate();
                return 0;
            }
        } catch (Throwable t) {
            try {
                conn.rollback();
            } catch (Exception e) {
                Log.ignore(e);
            }
            Log.error(t, "冻结产生错误");
            return -99;
        } finally {
            try {

                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (updStmt != null)
                    updStmt.close();
            } catch (Exception e) {
                Log.ignore(e);
            }
        }

        return -1;
    }
}
