/*
 * Posts PARAMS records through TdAcc. The record marked Y takes 30 from A1, and the one marked N
 * leaves A2 alone but is stored with IS_ACT N, both under JNL_NO J1. An empty PRDORDNO must give
 * -19 and move nothing.
 */
package mirevel.pay.module;

import static mirevel.pay.module.AccTest.cash;
import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.one;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TdAccTest {

    @Test
    void directPostingMovesBalancesMarkedY() throws Exception {
        long a1 = cash("A1"), a2 = cash("A2");
        assertEquals(0, call("TdAcc", "PARAMS", "C1/01/-/CNY/30/Y,C2/01/+/CNY/30/N", "PRDORDNO", "J1", "TXN_TYP", "T"));
        assertEquals(a1 - 30, cash("A1"));
        assertEquals(a2, cash("A2"));
        // Both records must be in STPJNLINF, the N record as well.
        assertEquals("2", one("select count(*) from STPJNLINF where JNL_NO='J1'"));
        assertEquals("N", one("select IS_ACT from STPJNLINF where JNL_NO='J1' and PAY_AC_NO='A2'"));
    }

    @Test
    void emptyOrderNumberIsRefused() throws Exception {
        long a1 = cash("A1");
        assertEquals(-19, call("TdAcc", "PARAMS", "C1/01/-/CNY/30/Y", "PRDORDNO", "", "TXN_TYP", "T"));
        assertEquals(a1, cash("A1"));
    }
}
