/*
 * Posts a balanced debit and credit of 100 under 100001 with acc, then reverses it by log number
 * through AccWipeOut or AccWipeOutWeb and expects every balance read before to come back. An
 * unknown log must give 11, and a log dated on another accounting day must give 12.
 */
package mirevel.pay.module;

import static mirevel.pay.module.AccTest.acc;
import static mirevel.pay.module.AccTest.cash;
import static mirevel.pay.module.AccTest.subject;
import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.field;
import static mirevel.pay.module.Pay.one;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ReversalTest {

    /**
     * The log number is sent both as OLOG_NO and as OTck_No, and OTXN_COD repeats the 100001 that
     * acc posts in these tests.
     */
    private static int wipeOut(String component, String logNo) throws Exception {
        return call(component, "OTXN_COD", "100001", "OLOG_NO", logNo, "OTck_No", logNo);
    }

    @Test
    void reversalRestoresTheAccounts() throws Exception {
        long a1 = cash("A1"), a2 = cash("A2");
        assertEquals(0, acc("100001", "2", "D", "100", "C", "100"));
        String logNo = field("LOG_NO"), nd = one("select DATEND from PUBPLTINF");
        assertEquals(0, wipeOut("AccWipeOut", logNo));
        assertEquals(a1, cash("A1"));
        assertEquals(a2, cash("A2"));
        // The log row and the ticket rows, in tables suffixed with DATEND, must show UPD_TCK_FLAG
        // Y after the reversal.
        assertEquals("Y", one("select UPD_TCK_FLAG from TXN_LOG_INF" + nd + " where LOG_NO='" + logNo + "'"));
        assertEquals("Y", one("select distinct UPD_TCK_FLAG from ACC_TCK_INF" + nd + " where TCK_NO='" + logNo + "'"));
    }

    @Test
    void webReversalRestoresAccountsAndSubjects() throws Exception {
        long a1 = cash("A1"), s1 = subject("2001010000"), s2 = subject("2001020001");
        assertEquals(0, acc("100001", "2", "D", "100", "C", "100"));
        assertEquals(0, wipeOut("AccWipeOutWeb", field("LOG_NO")));
        assertEquals(a1, cash("A1"));
        assertEquals(s1, subject("2001010000"));
        assertEquals(s2, subject("2001020001"));
    }

    @Test
    void unknownLogOrOtherAccountingDate() throws Exception {
        assertEquals(11, wipeOut("AccWipeOut", "NONE"));
        assertEquals(0, acc("100001", "2", "D", "100", "C", "100"));
        // Moving the log's ACC_DAT to 20000101 puts it on another accounting date, which must give
        // 12.
        Pay.exec("update TXN_LOG_INF" + one("select DATEND from PUBPLTINF") + " set ACC_DAT='20000101' where LOG_NO='" + field("LOG_NO") + "'");
        assertEquals(12, wipeOut("AccWipeOut", field("LOG_NO")));
    }
}
