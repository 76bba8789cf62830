package mirevel.pay.module;

import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.field;
import static mirevel.pay.module.Pay.one;
import static mirevel.pay.module.Pay.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class AccTest {

    static long bal(String sql) throws Exception {
        return Long.parseLong(one(sql));
    }

    static long cash(String acNo) throws Exception {
        return bal("select CASH_AC_BAL from ARP_AC_PROFILE where PAY_AC_NO='" + acNo + "'");
    }

    static long subject(String glCode) throws Exception {
        return bal("select ACC_BAL from FCS_ACC_SUBJECT where GL_CODE='" + glCode + "'");
    }

    static int acc(String txnCod, String num, String dr, String drAmt, String cr, String crAmt, String... more) throws Exception {
        String[] fields = Pay.join(more, "TXN_COD", txnCod, "TXN_SUB_COD", "01", "NOTENUM", num, "TXN_TLR", "t1",
                "ACC_GROUP", rec("ACC_SEQ", "1", "DR_CR_FLAG", dr, "TXN_AMT", drAmt, "PAY_AC_NO", "A1", "CCY", "CNY")
                + rec("ACC_SEQ", "2", "DR_CR_FLAG", cr, "TXN_AMT", crAmt, "PAY_AC_NO", "A2", "CCY", "CNY"));
        return call("Acc", fields);
    }

    @Test
    void balancedEntryMovesAccountsAndSubjects() throws Exception {
        long a1 = cash("A1"), a2 = cash("A2"), s1 = subject("2001010000"), s2 = subject("2001020001"), top = subject("2001000000");
        assertEquals(0, acc("100001", "2", "D", "100", "C", "100"));
        assertEquals(a1 - 100, cash("A1"));
        assertEquals(a2 + 100, cash("A2"));
        assertEquals(s1 - 100, subject("2001010000"));
        assertEquals(s2 + 100, subject("2001020001"));
        assertEquals(top, subject("2001000000"));
        String logNo = field("LOG_NO"), nd = one("select DATEND from PUBPLTINF");
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), field("ACC_DAT"));
        assertEquals("2", one("select count(*) from ACC_TCK_INF" + nd + " where TCK_NO='" + logNo + "'"));
        assertEquals("2", one("select TCK_SUM from TXN_LOG_INF" + nd + " where LOG_NO='" + logNo + "'"));
    }

    @Test
    void refusedEntriesChangeNothing() throws Exception {
        long a1 = cash("A1");
        assertEquals(-17, acc("X99999", "2", "D", "100", "C", "100"));
        assertEquals(-1, acc("100001", "3", "D", "100", "C", "100"));
        assertEquals(-14, acc("100001", "2", "D", "100", "C", "50"));
        assertEquals(-16, acc("100001", "2", "C", "100", "C", "100"));
        assertEquals(-12, acc("100001", "2", "D", "1000000", "C", "1000000"));
        assertEquals(-11, acc("100002", "2", "D", "1000000", "C", "1000000"));
        assertEquals(a1, cash("A1"));
    }

    @Test
    void digestsAreKeptAndChecked() throws Exception {
        Pay.seal("pw");
        assertEquals(0, acc("100001", "2", "D", "10", "C", "10", "KEYCOL_NAME", "ACC_KEY", "ACC_PASSWORD", "pw"));
        assertEquals(0, acc("100001", "2", "D", "10", "C", "10", "KEYCOL_NAME", "ACC_KEY", "ACC_PASSWORD", "pw"));
        Pay.exec("update ARP_AC_PROFILE set CASH_AC_BAL=CASH_AC_BAL+1 where PAY_AC_NO='A2'");
        assertEquals(-18, acc("100001", "2", "D", "10", "C", "10", "KEYCOL_NAME", "ACC_KEY", "ACC_PASSWORD", "pw"));
        Pay.seal("pw");
        Pay.exec("update FCS_ACC_SUBJECT set ACC_BAL=ACC_BAL+1 where GL_CODE='2001020000'");
        assertEquals(-19, acc("100001", "2", "D", "10", "C", "10", "KEYCOL_NAME", "ACC_KEY", "ACC_PASSWORD", "pw"));
    }
}
