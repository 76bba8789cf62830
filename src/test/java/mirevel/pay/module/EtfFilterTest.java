package mirevel.pay.module;

import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class EtfFilterTest {

    @Test
    void namedFieldsLeaveTheReply() throws Exception {
        assertEquals(0, call("EtfFilter", "ELMS", "A/B", "A", "1", "B", "2", "C", "3"));
        assertNull(field("A"));
        assertNull(field("B"));
        assertEquals("3", field("C"));
    }
}
