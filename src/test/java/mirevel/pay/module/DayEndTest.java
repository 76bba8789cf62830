package mirevel.pay.module;

import static mirevel.pay.module.AccTest.bal;
import static mirevel.pay.module.AccTest.cash;
import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.field;
import static mirevel.pay.module.Pay.one;
import static mirevel.pay.module.Pay.rec;
import static mirevel.pay.module.PubAccTest.pubAcc;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import mirevel.pay.module.business.accounting.Accounting;

class DayEndTest {
    private static final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Test
    void deferredTicketsOfTheDayBeforeAreApplied() throws Exception {
        long p1 = cash("P1"), p2 = cash("P2");
        assertEquals(0, pubAcc("0", "100"));
        String tckNo = field("TCK_NO"), nd = one("select DATEND from PUBPLTINF");
        // the next day: its own tag in DATEND, ACTDAT one day on
        Pay.exec("update PUBPLTINF set ACTDAT=to_char(to_date('" + today + "','yyyymmdd')+1,'yyyymmdd'), DATEND='" + ("00".equals(nd) ? "01" : "00") + "'");
        assertEquals(0, call("PubActBal"));
        assertEquals(p1 - 100, cash("P1"));
        assertEquals(p2 + 100, cash("P2"));
        assertEquals("1", one("select distinct TCK_STS from ACC_TCK_INF" + nd + " where TCK_NO='" + tckNo + "'"));
    }

    @Test
    void journalRowsNotYetAppliedAreApplied() throws Exception {
        long a1 = cash("A1");
        assertEquals(0, call("TdAcc", "PARAMS", "C1/01/+/CNY/70/N", "PRDORDNO", "J9", "TXN_TYP", "T"));
        assertEquals(a1, cash("A1"));
        assertEquals(0, call("TdPubActBal", "Act_Dat", today));
        assertEquals(a1 + 70, cash("A1"));
        assertEquals("Y", one("select IS_ACT from STPJNLINF where JNL_NO='J9'"));
        assertEquals(-2, call("TdPubActBal", "Act_Dat", today));
    }

    @Test
    void ticketsOfTheDayAreSummedIntoEachSubjectLevel() throws Exception {
        assertEquals(0, pubAcc("1", "40"));
        assertEquals(0, call("PubAcc", "TXN_COD", "200003", "TXN_SUB_COD", "01", "NOTENUM", "2", "TXN_TLR", "t1", "ACC_GROUP",
                rec("ACC_SEQ", "1", "DR_CR_FLAG", "D", "TXN_AMT", "30", "PAY_AC_NO", "P1", "CCY", "CNY")
                + rec("ACC_SEQ", "2", "DR_CR_FLAG", "H", "TXN_AMT", "30", "PAY_AC_NO", "P2", "CCY", "CNY")));
        String sum = "select sum(TXN_AMT) from ACC_TCK_INF where ACC_DAT='" + today + "' and ACC_SUBJECT=";
        long d = bal(sum + "'3001010001'"), c = bal(sum + "'3001020001'");
        long leaf = bal("select ACC_BAL from FCS_ACC_SUBJECT where GL_CODE='3001010001'");
        long mid = bal("select ACC_BAL from FCS_ACC_SUBJECT where GL_CODE='3001020000'");
        long top = bal("select ACC_BAL from FCS_ACC_SUBJECT where GL_CODE='3001000000'");
        assertEquals(0, call("SubJectAcc", "Act_Dat", today));
        assertEquals(leaf - d, bal("select ACC_BAL from FCS_ACC_SUBJECT where GL_CODE='3001010001'"));
        assertEquals(mid + c, bal("select ACC_BAL from FCS_ACC_SUBJECT where GL_CODE='3001020000'"));
        assertEquals(top - d + c, bal("select ACC_BAL from FCS_ACC_SUBJECT where GL_CODE='3001000000'"));
    }

    @Test
    void dayBeforeInAnyZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"UTC", "Asia/Shanghai", "America/New_York"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                assertEquals("20060503", Accounting.nDaysAfterOneDateString("20060504", "-", 1), id);
                assertEquals("20060601", Accounting.nDaysAfterOneDateString("20060531", "+", 1), id);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
