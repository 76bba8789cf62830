/*
 * Exercises PubAcc through call and checks the return code, the LOG_NO and TCK_NO fields left
 * behind, P1's balance read by cash and the rows of the day's ticket table. Postings with ticket
 * status 1 and 0 are compared. A lone debit must give -14. A subject-only posting under 200002
 * must store its subject. After Pay.seal, direct SQL edits to an account or a subject balance must
 * give -18 and -19.
 */
package mirevel.pay.module;

import static mirevel.pay.module.AccTest.cash;
import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.field;
import static mirevel.pay.module.Pay.one;
import static mirevel.pay.module.Pay.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PubAccTest {

    /**
     * Both legs carry the same amount and currency, a debit on P1 and a credit on P2, and NOTENUM
     * 2 matches the two records, so the request balances. The pairs in more are passed to Pay.join
     * along with the fixed pairs.
     */
    static int pubAcc(String sts, String amt, String... more) throws Exception {
        String[] fields = Pay.join(more, "TXN_COD", "200001", "TXN_SUB_COD", "01", "NOTENUM", "2", "TXN_TLR", "t1",
                "ACC_GROUP", rec("ACC_SEQ", "1", "DR_CR_FLAG", "D", "TXN_AMT", amt, "PAY_AC_NO", "P1", "CCY", "CNY", "TCK_STS", sts)
                + rec("ACC_SEQ", "2", "DR_CR_FLAG", "C", "TXN_AMT", amt, "PAY_AC_NO", "P2", "CCY", "CNY", "TCK_STS", sts));
        return call("PubAcc", fields);
    }

    @Test
    void bookedAtOnceOrRecordedForTheDayEnd() throws Exception {
        long p1 = cash("P1");
        assertEquals(0, pubAcc("1", "100", "LOG_NO", "L1"));
        assertEquals("L1", field("LOG_NO"));
        assertEquals(p1 - 100, cash("P1"));
        // Ticket rows sit in a table named by DATEND, e.g. ACC_TCK_INF01 when DATEND is 01.
        String nd = one("select DATEND from PUBPLTINF");
        assertEquals("1", one("select TCK_STS from ACC_TCK_INF" + nd + " where TCK_NO='" + field("TCK_NO") + "' and ACC_NO='P1'"));
        // With status 0 and no LOG_NO, the returned TCK_NO must equal LOG_NO, P1 must keep the
        // balance left by the first posting, and the stored TCK_STS must be 0.
        assertEquals(0, pubAcc("0", "100"));
        assertEquals(field("TCK_NO"), field("LOG_NO"));
        assertEquals(p1 - 100, cash("P1"));
        assertEquals("0", one("select TCK_STS from ACC_TCK_INF" + nd + " where TCK_NO='" + field("TCK_NO") + "' and ACC_NO='P1'"));
    }

    @Test
    void unbalancedIsRefusedAndSource7TakesTheRequestsSubject() throws Exception {
        long p1 = cash("P1");
        // With no credit leg the debit of 100 stands alone, so -14 must come back and P1 must be
        // left unchanged.
        assertEquals(-14, call("PubAcc", "TXN_COD", "200001", "TXN_SUB_COD", "01", "NOTENUM", "1", "TXN_TLR", "t1",
                "ACC_GROUP", rec("ACC_SEQ", "1", "DR_CR_FLAG", "D", "TXN_AMT", "100", "PAY_AC_NO", "P1", "CCY", "CNY")));
        assertEquals(p1, cash("P1"));
        assertEquals(0, call("PubAcc", "TXN_COD", "200002", "TXN_SUB_COD", "01", "NOTENUM", "2", "TXN_TLR", "t1",
                "ACC_GROUP", rec("ACC_SEQ", "1", "DR_CR_FLAG", "D", "TXN_AMT", "5", "ACC_SUBJECT", "3001020001")
                + rec("ACC_SEQ", "2", "DR_CR_FLAG", "C", "TXN_AMT", "5", "ACC_SUBJECT", "3001010001")));
        // On the debit row, TCK_SUB_NO followed by ACC_SUBJECT must read 7013001020001, which ends
        // with the 3001020001 sent in the request.
        assertEquals("7013001020001", one("select TCK_SUB_NO||ACC_SUBJECT from ACC_TCK_INF where TCK_NO='" + field("TCK_NO") + "' and DR_CR_FLAG='D'"));
    }

    @Test
    void digestsAreKeptAndChecked() throws Exception {
        Pay.seal("pw");
        // Two sealed postings in a row must both return 0; only after P1's CONS_AC_BAL is changed
        // by SQL outside PubAcc does the next one give -18.
        assertEquals(0, pubAcc("1", "10", "KEYCOL_NAME", "ACC_KEY", "ACC_PASSWORD", "pw"));
        assertEquals(0, pubAcc("1", "10", "KEYCOL_NAME", "ACC_KEY", "ACC_PASSWORD", "pw"));
        Pay.exec("update ARP_AC_PROFILE set CONS_AC_BAL=CONS_AC_BAL+1 where PAY_AC_NO='P1'");
        assertEquals(-18, pubAcc("1", "10", "KEYCOL_NAME", "ACC_KEY", "ACC_PASSWORD", "pw"));
        Pay.seal("pw");
        // After sealing again, a direct SQL change to the ACC_BAL of 3001000000 must give -19, a
        // code apart from the account's -18.
        Pay.exec("update FCS_ACC_SUBJECT set ACC_BAL=ACC_BAL+1 where GL_CODE='3001000000'");
        assertEquals(-19, pubAcc("1", "10", "KEYCOL_NAME", "ACC_KEY", "ACC_PASSWORD", "pw"));
    }
}
