package mirevel.pay.module;

import static mirevel.pay.module.AccTest.bal;
import static mirevel.pay.module.Pay.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FreezeTest {
    private static final String FROZEN = "select FROZ_BALANCE from ARP_AC_PROFILE where PAY_AC_NO='A1'";

    @Test
    void freezeAndUnfreeze() throws Exception {
        long frozen = bal(FROZEN);
        assertEquals(0, call("Freeze", "PAY_AC_NO", "A1", "Money", "200"));
        assertEquals(frozen + 200, bal(FROZEN));
        assertEquals(0, call("Freeze", "PAY_AC_NO", "A1", "Money", "-200"));
        assertEquals(frozen, bal(FROZEN));
    }

    @Test
    void freezeByCustomer() throws Exception {
        long frozen = bal(FROZEN);
        assertEquals(0, call("FreezeNew", "CUST_ID", "C1", "AC_TYPE", "01", "Money", "50"));
        assertEquals(frozen + 50, bal(FROZEN));
    }

    @Test
    void refusedAmountsAndAccounts() throws Exception {
        long frozen = bal(FROZEN);
        assertEquals(-2, call("Freeze", "PAY_AC_NO", "A1", "Money", "1000000"));
        assertEquals(-2, call("Freeze", "PAY_AC_NO", "A1", "Money", "-1000000"));
        assertEquals(-1, call("Freeze", "PAY_AC_NO", "NONE", "Money", "1"));
        assertEquals(-1, call("FreezeNew", "CUST_ID", "C1", "AC_TYPE", "99", "Money", "1"));
        assertEquals(frozen, bal(FROZEN));
    }
}
