package mirevel.pay.module;

import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.field;
import static mirevel.pay.module.Pay.group;
import static mirevel.pay.module.Pay.one;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AuditTest {

    private static int apply(String feeCode) throws Exception {
        return call("DataEntry", "TRANCODE", "FEE_ADD", "OperaterId", "u1", "TableName", "FEERATE", "Method", "insert", "Columns", "*",
                "FEE_CODE", feeCode, "CAL_MODE", "0", "MULTI_SECTION_MODE", "0", "START_CAL_AMT", "0", "MIN_FEE", "0", "MAX_FEE", "9");
    }

    private static int decide(String seqNo, String result, String operater) throws Exception {
        return call("DataEntry", "TableName", "MDL_AUDIT", "Method", "update", "Columns", "AUDIT_SEQ_NO/AUDIT_RESULT",
                "AUDIT_SEQ_NO", seqNo, "AUDIT_RESULT", result, "OperaterId", operater);
    }

    private static String pending(String feeCode) throws Exception {
        return one("select AUDIT_SEQ_NO from MDL_AUDIT where RELATE_TABLE_INDEX='" + feeCode + "' and AUDIT_RESULT='0'");
    }

    @Test
    void changeIsAppliedAfterTheLastLevelApproves() throws Exception {
        assertEquals(1, apply("NEW"));
        assertNull(one("select FEE_CODE from FEERATE where FEE_CODE='NEW'"));
        String first = pending("NEW");
        assertEquals(-2, decide(first, "1", "u1"));
        assertEquals(0, decide(first, "1", "u2"));
        String second = pending("NEW");
        assertEquals("2/P2", one("select AUDIT_LEVEL||'/'||AUDIT_POWER from MDL_AUDIT where AUDIT_SEQ_NO=" + second));
        assertNull(one("select FEE_CODE from FEERATE where FEE_CODE='NEW'"));
        assertEquals(-2, decide(second, "1", "u2"));
        assertEquals(0, decide(second, "1", "u3"));
        assertEquals("9", one("select MAX_FEE from FEERATE where FEE_CODE='NEW'"));
    }

    @Test
    void rejectionAppliesNothing() throws Exception {
        assertEquals(1, apply("REJ"));
        String seq = pending("REJ");
        assertEquals(0, decide(seq, "2", "u2"));
        assertEquals("2", one("select AUDIT_RESULT from MDL_AUDIT where AUDIT_SEQ_NO=" + seq));
        assertNotNull(one("select AUDIT_FUN_NO from MDL_AUDIT where AUDIT_SEQ_NO=" + seq));
        assertNull(pending("REJ"));
        assertNull(one("select FEE_CODE from FEERATE where FEE_CODE='REJ'"));
    }

    @Test
    void valueBeginningWithAColonIsListed() throws Exception {
        assertEquals(1, apply(":C"));
        assertEquals(0, call("DataEntry", "TableName", "MDL_AUDIT", "Method", "define", "Columns", "AUDIT_RESULT", "AUDIT_RESULT", "0",
                "DefineSQL", "select * from MDL_AUDIT where RELATE_TABLE_INDEX=':C'"));
        assertEquals(":C", group("GROUP").get(0).elementText("FEE_CODE"));
    }

    @Test
    void requestsAreListedByPage() throws Exception {
        apply("PG1");
        apply("PG2");
        apply("PG3");
        assertEquals(0, call("DataEntry", "TableName", "MDL_AUDIT", "Method", "select", "Columns", "AUDIT_RESULT", "Keys", "AUDIT_RESULT", "AUDIT_RESULT", "0",
                "DFN_TRAN_CODE_AUDIT", "FEE_ADD", "PAGENUM", "2", "NUMPERPAG", "2"));
        assertEquals(one("select count(*) from MDL_AUDIT where AUDIT_RESULT='0'"), field("AUDIT_ROWNUM"));
        assertEquals("new fee rate", group("GROUP").get(0).elementText("TRAN_INF_AUDIT"));
        assertEquals(0, call("DataEntry", "TableName", "MDL_AUDIT", "Method", "page", "Columns", "AUDIT_RESULT", "AUDIT_RESULT", "0",
                "DefineSQL", "select * from MDL_AUDIT where RELATE_TABLE_INDEX like 'PG%' order by RELATE_TABLE_INDEX", "PageNum", "2", "NumPerPag", "2"));
        assertEquals(1, group("GROUP").size());
        assertEquals("PG3", group("GROUP").get(0).elementText("FEE_CODE"));
    }
}
