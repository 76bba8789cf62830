/*
 * Checks TckNoService numbers, made of 01, today's yyyyMMdd and an 8-digit count, against the
 * ACTDAT, DATEND and LOGNO kept in PUBPLTINF.
 */
package mirevel.pay.module;

import static mirevel.pay.module.Pay.one;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import mirevel.context.Context;
import mirevel.pay.module.business.accounting.TckNoService;

class TckNoServiceTest {

    @Test
    void newDateFlipsTheTagAndBlocksAreReserved() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Pay.exec("update PUBPLTINF set ACTDAT='20000101', DATEND='00', LOGNO=500");
        TckNoService service = Context.getInstance(TckNoService.class);
        // Starting from ACTDAT 20000101, DATEND 00 and LOGNO 500, the new date must restart the
        // count at 1, turn DATEND to 01 (the same as the prefix) and store LOGNO 100.
        assertEquals("01" + today + "00000001", service.getSeqNo());
        assertEquals(today + "/01/100", one("select ACTDAT||'/'||DATEND||'/'||LOGNO from PUBPLTINF"));
        // After 1, getSeqNo(3) must give 4, still under the stored 100.
        assertEquals("01" + today + "00000004", service.getSeqNo(3));
        // past the block: a block of that size is reserved after the stored number
        assertEquals("01" + today + "00000300", service.getSeqNo(200));
        assertEquals("300", one("select LOGNO from PUBPLTINF"));
        TckNoService other = new TckNoService();
        other.queryFromDb();
        // A fresh instance that reads the table must start right after the stored 300.
        assertEquals("01" + today + "00000301", other.getSeqNo());
    }

    @Test
    void aBlockThatCouldNotBeStoredIsNotIssued() throws Exception {
        // LOGNO is NUMBER(16): the end of the next block does not fit, so the update fails
        Pay.exec("update PUBPLTINF set ACTDAT='" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "', LOGNO=9999999999999950");
        TckNoService service = new TckNoService();
        assertThrows(RuntimeException.class, service::queryFromDb);
        // getSeqNo on the same instance must also throw, so no number is handed out.
        assertThrows(RuntimeException.class, service::getSeqNo);
    }
}
