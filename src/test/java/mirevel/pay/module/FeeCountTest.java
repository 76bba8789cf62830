package mirevel.pay.module;

import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class FeeCountTest {

    private static String fee(String code, String money) throws Exception {
        assertEquals(0, call("FeeCount", "FeeCode", code, "Money", money));
        return new BigDecimal(field("FeeResult")).stripTrailingZeros().toPlainString();
    }

    @Test
    void feeOfAFixedRate() throws Exception {
        assertEquals("5", fee("FIX", "100"));
    }

    @Test
    void eachModeAndTheLimits() throws Exception {
        assertEquals("0", fee("FIX", "9.99"));
        assertEquals("8", fee("FIXN", "2000"));
        assertEquals("2", fee("RATE", "1000"));
        assertEquals("25", fee("RATE", "25000.55"));
        assertEquals("50", fee("RATE", "100000"));
        assertEquals("1.5", fee("RATEN", "500.55"));
        assertEquals("10", fee("RATEN", "5000"));
        assertEquals("2", fee("PROG", "3000.55"));
    }

    @Test
    void unknownCodeOrNoSection() throws Exception {
        // after an earlier fee in the same transaction
        assertEquals(2, call("FeeCount", "FeeCode", "NONE", "Money", "100", "FeeResult", "5"));
        assertEquals(3, call("FeeCount", "FeeCode", "NOSEC", "Money", "100"));
    }
}
