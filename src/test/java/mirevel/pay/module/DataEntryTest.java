package mirevel.pay.module;

import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.group;
import static mirevel.pay.module.Pay.one;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import mirevel.pay.module.utils.datatext.DataLineText;
import mirevel.pay.module.utils.sql.SQLManager;

class DataEntryTest {

    @Test
    void tableMaintenanceInsertsUpdatesAndDeletesRows() throws Exception {
        assertEquals(0, call("DataEntry", "TableName", "arp_ac_cust_rel", "Method", "insert", "Columns", "CUST_ID/AC_TYPE/PAY_AC_NO",
                "CUST_ID", "T1::T2", "AC_TYPE", "02::02", "PAY_AC_NO", "X:;1::X2"));
        assertEquals("X:1", one("select PAY_AC_NO from ARP_AC_CUST_REL where CUST_ID='T1'"));
        assertEquals(0, call("DataEntry", "TableName", "ARP_AC_CUST_REL", "Method", "update", "Columns", "AC_TYPE", "Keys", "CUST_ID",
                "CUST_ID", "T2", "AC_TYPE", "03"));
        assertEquals("03", one("select AC_TYPE from ARP_AC_CUST_REL where CUST_ID='T2'"));
        assertEquals(0, call("DataEntry", "TableName", "ARP_AC_CUST_REL", "Method", "delete", "Columns", "CUST_ID", "CUST_ID", "T1"));
        assertNull(one("select PAY_AC_NO from ARP_AC_CUST_REL where CUST_ID='T1'"));
    }

    @Test
    void selectFillsGroupOrAnswersTwo() throws Exception {
        assertEquals(0, call("DataEntry", "TableName", "ARP_AC_PROFILE", "Method", "select", "Columns", "*", "Keys", "CUST_ID", "CUST_ID", "C1"));
        assertEquals(1, group("GROUP").size());
        assertEquals("1000", group("GROUP").get(0).elementText("CASH_AC_BAL"));
        assertEquals(2, call("DataEntry", "TableName", "ARP_AC_PROFILE", "Method", "select", "Columns", "PAY_AC_NO", "PAY_AC_NO", "NONE"));
    }

    @Test
    void ownSqlSelectsOrRuns() throws Exception {
        assertEquals(0, call("DataEntry", "TableName", "FEERATE", "Method", "define", "Columns", "FEE_CODE", "FEE_CODE", "x",
                "DefineSQL", "select FEE_CODE from FEERATE where CAL_MODE='1' order by FEE_CODE"));
        assertEquals("PROG", group("GROUP").get(0).elementText("FEE_CODE"));
        assertEquals(0, call("DataEntry", "TableName", "FEERATE", "Method", "define", "Columns", "FEE_CODE", "FEE_CODE", "x",
                "DefineSQL", "update FEERATE set MAX_FEE=60 where FEE_CODE='NOSEC'"));
        assertEquals("60", one("select MAX_FEE from FEERATE where FEE_CODE='NOSEC'"));
    }

    @Test
    void stagedChangeIsCommittedWithTheNextDataEntry() throws Exception {
        assertEquals(0, call("DataAdd", "TableName", "ARP_AC_CUST_REL", "Method", "insert", "Columns", "CUST_ID/PAY_AC_NO", "CUST_ID", "S1", "PAY_AC_NO", "A1"));
        assertNull(one("select PAY_AC_NO from ARP_AC_CUST_REL where CUST_ID='S1'"));
        assertEquals(0, call("DataEntry", "TableName", "ARP_AC_CUST_REL", "Method", "insert", "Columns", "CUST_ID/PAY_AC_NO", "CUST_ID", "S2", "PAY_AC_NO", "A2"));
        assertEquals("A1", one("select PAY_AC_NO from ARP_AC_CUST_REL where CUST_ID='S1'"));
    }

    @Test
    void nothingToDoOrAFailingStatement() throws Exception {
        assertEquals(-99, call("DataEntry", "TableName", "ARP_AC_CUST_REL", "Method", "insert", "Columns", "CUST_ID"));
        assertEquals(-1, call("DataEntry", "TableName", "ARP_AC_PROFILE", "Method", "insert", "Columns", "PAY_AC_NO", "PAY_AC_NO", "A1"));
        // a failing staged statement fails the DataEntry that carries it
        call("DataAdd", "TableName", "ARP_AC_PROFILE", "Method", "insert", "Columns", "PAY_AC_NO", "PAY_AC_NO", "A2");
        assertEquals(-1, call("DataEntry", "TableName", "ARP_AC_CUST_REL", "Method", "insert", "Columns", "CUST_ID", "CUST_ID", "F1"));
        assertNull(one("select CUST_ID from ARP_AC_CUST_REL where CUST_ID='F1'"));
    }

    @Test
    void statementForms() {
        Map<String, String> row = new HashMap<>();
        row.put("A", "it's");
        row.put("N", "SEQ_AUDITFUN_NO.NEXTVAL");
        String[] cols = {"A", "B", "N"};
        assertArrayEquals(new String[]{"select A,B,N from T where A='it''s'"}, SQLManager.getSQLText("Select", "T", cols, new String[]{"A", "B"}, row));
        assertArrayEquals(new String[]{"select A,B,N from T where A='it''s' and N=SEQ_AUDITFUN_NO.NEXTVAL"}, SQLManager.getSQLText("select", "T", cols, null, row));
        assertArrayEquals(new String[]{"insert into T (A,N) values ('it''s',SEQ_AUDITFUN_NO.NEXTVAL)"}, SQLManager.getSQLText("INSERT", "T", cols, null, row));
        assertArrayEquals(new String[]{"update T set N=SEQ_AUDITFUN_NO.NEXTVAL where A='it''s'"}, SQLManager.getSQLText("update", "T", new String[]{"N"}, new String[]{"A"}, row));
        assertArrayEquals(new String[]{"delete from T where A='it''s'"}, SQLManager.getSQLText("delete", "T", new String[]{"A"}, null, row));
        assertArrayEquals(new String[]{"select * from T"}, SQLManager.getSQLText("select", "T", new String[]{"*"}, null));
    }

    @Test
    void dataLineTextKeepsColonsBothWays() {
        Map<String, String> row = new HashMap<>();
        row.put("T", "10:30::x:");
        row.put("E", " ");
        String text = DataLineText.getText(row);
        assertEquals("T:10:;30:;:;x:;::", text);
        assertEquals(Map.of("T", "10:30::x:"), DataLineText.getData(text));
        assertEquals("T:10:;30:;:;x:;::", DataLineText.getText(row, new String[]{"E", "T"}));
    }
}
