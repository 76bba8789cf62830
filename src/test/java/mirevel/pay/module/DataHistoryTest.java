package mirevel.pay.module;

import static mirevel.pay.module.Pay.call;
import static mirevel.pay.module.Pay.one;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class DataHistoryTest {

    private static String log(String file) throws Exception {
        Path path = Pay.dir.resolve(file);
        return Files.exists(path) ? Files.readString(path) : "";
    }

    @Test
    void changeIsRecordedInTableAndLogs() throws Exception {
        assertEquals(0, call("DataEntry", "TableName", "ARP_AC_CUST_REL", "Method", "update", "Columns", "AC_TYPE", "Keys", "CUST_ID",
                "CUST_ID", "C2", "AC_TYPE", "09", "OperaterId", "op"));
        assertTrue(one("select DATA_NOW from MDL_DATA_HIS where OPERATE_TABLE='ARP_AC_CUST_REL' and OPERATE_METHOD='update'").contains("AC_TYPE:09::"));
        assertTrue(one("select DATA_HIS from MDL_DATA_HIS where OPERATE_TABLE='ARP_AC_CUST_REL'").contains("AC_TYPE:01::"));
        assertTrue(log("trc/datahis.trc").contains("AC_TYPE:09::"));
        assertTrue(log("log/datahis.log").contains("OPERATER : op"));
    }

    @Test
    void flagPositionsAndMethodsChooseWhatIsRecorded() throws Exception {
        // FEESECTION: I-S-- by Data
        call("DataEntry", "TableName", "FEESECTION", "Method", "insert", "Columns", "FEE_CODE/MAX_AMT", "FEE_CODE", "H1", "MAX_AMT", "7");
        assertEquals("FEE_CODE:H1::", one("select DATA_NOW from MDL_DATA_HIS where OPERATE_TABLE='FEESECTION' and OPERATE_METHOD='insert'").replace("MAX_AMT:7::", ""));
        call("DataEntry", "TableName", "FEESECTION", "Method", "delete", "Columns", "FEE_CODE", "FEE_CODE", "H1");
        assertNull(one("select DATA_HIS from MDL_DATA_HIS where OPERATE_METHOD='delete'"));
        call("DataEntry", "TableName", "FEESECTION", "Method", "select", "Columns", "FEE_CODE", "FEE_CODE", "FIX");
        assertEquals("FEE_CODE:FIX::", one("select DATA_HIS from MDL_DATA_HIS where OPERATE_METHOD='select'"));
        assertFalse(log("log/datahis.log").contains("FEESECTION"));
        // FCS_ACC_ENTRY: ---U- by Log
        call("DataEntry", "TableName", "FCS_ACC_ENTRY", "Method", "update", "Columns", "RMK_COD", "Keys", "TXN_COD", "TXN_COD", "100002", "RMK_COD", "R9");
        assertNull(one("select DATA_NOW from MDL_DATA_HIS where OPERATE_TABLE='FCS_ACC_ENTRY'"));
        assertTrue(log("log/datahis.log").contains("OPERATE_TABLE : FCS_ACC_ENTRY"));
    }
}
