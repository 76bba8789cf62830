-- The tests' data: accounts, subjects, posting templates, fee rates, approval and history rules.
INSERT INTO ARP_AC_PROFILE (PAY_AC_NO, CUST_ID, AC_TYPE, BR_NO, CCY, AC_STATUS, RESV_FLG, CASH_AC_BAL, CONS_AC_BAL, FROZ_BALANCE) VALUES
 ('A1', 'C1', '01', '000001', 'CNY', '0', 'O', 1000, 500, 100),
 ('A2', 'C2', '01', '000001', 'CNY', '0', 'O', 0, 0, 0),
 ('P1', 'C3', '01', '999999', 'CNY', '0', 'O', 1000, 0, 0),
 ('P2', 'C4', '01', '999999', 'CNY', '0', 'O', 0, 0, 0);
INSERT INTO ARP_AC_CUST_REL VALUES ('C1', '01', 'A1'), ('C2', '01', 'A2');
INSERT INTO FCS_ACC_SUBJECT (GL_CODE, BR_NO, GL_NAME, DEBIT_CREDIT, HAS_SL, HAS_DL, EFCT_DATE, EXPIRED_DATE, ACC_BAL) VALUES
 ('2001000000', '000001', 'deposits', 'C', 'Y', 'N', '20000101', '29991231', 100000),
 ('2001010000', '000001', 'deposits A', 'C', 'Y', 'N', '20000101', '29991231', 50000),
 ('2001010001', '000001', 'deposits A1', 'C', 'N', 'N', '20000101', '29991231', 50000),
 ('2001020000', '000001', 'deposits B', 'C', 'Y', 'N', '20000101', '29991231', 50000),
 ('2001020001', '000001', 'deposits B1', 'C', 'N', 'N', '20000101', '29991231', 50000),
 ('3001000000', '999999', 'cards', 'C', 'Y', 'N', '20000101', '29991231', 100000),
 ('3001010000', '999999', 'cards A', 'C', 'Y', 'N', '20000101', '29991231', 50000),
 ('3001010001', '999999', 'cards A1', 'C', 'N', 'N', '20000101', '29991231', 50000),
 ('3001020000', '999999', 'cards B', 'C', 'Y', 'N', '20000101', '29991231', 50000),
 ('3001020001', '999999', 'cards B1', 'C', 'N', 'N', '20000101', '29991231', 50000);
INSERT INTO FCS_ACC_ENTRY VALUES
 ('100001', '01', '000001', 1, 'D', '1', '2001010001', 'R1'),
 ('100001', '01', '000001', 2, 'C', '1', '2001020001', 'R1'),
 ('100002', '01', '000001', 1, 'D', '0', '2001010001', 'R2'),
 ('100002', '01', '000001', 2, 'C', '0', '2001020001', 'R2'),
 ('200001', '01', '999999', 1, 'D', '1', '3001010001', 'R3'),
 ('200001', '01', '999999', 2, 'C', '1', '3001020001', 'R3'),
 ('200002', '01', '999999', 1, 'D', '7', '3001010001', 'R4'),
 ('200002', '01', '999999', 2, 'C', '7', '3001020001', 'R4'),
 ('200003', '01', '999999', 1, 'D', '1', '3001010001', 'R5'),
 ('200003', '01', '999999', 2, 'H', '1', '3001020001', 'R5');
INSERT INTO FEERATE VALUES
 ('FIX', '0', '0', 10, 1, 50),
 ('FIXN', '0', '1', 10, 1, 50),
 ('RATE', '1', '0', 10, 2, 50),
 ('RATEN', '1', '1', 10, 1, 50),
 ('PROG', '1', '2', 10, 1, 50),
 ('NOSEC', '0', '0', 0, 0, 50);
INSERT INTO FEESECTION VALUES
 ('FIX', 99999999, 5, NULL),
 ('FIXN', 1000, 3, NULL),
 ('FIXN', 10000, 8, NULL),
 ('RATE', 99999999, NULL, 10),
 ('RATEN', 10000, NULL, 20),
 ('RATEN', 1000, NULL, 30),
 ('PROG', 1000, NULL, 10),
 ('PROG', 5000, NULL, 5);
INSERT INTO MDL_AUDIT_NEED VALUES ('FEE_ADD', 'FEE_CODE', 2, 'P1/P2', 'new fee rate', NULL);
INSERT INTO MDL_DATA_HIS_RULES VALUES ('FEESECTION', 'I-S--', 'Data'), ('ARP_AC_CUST_REL', 'IDSUD', 'DaL'), ('FCS_ACC_ENTRY', '---U-', 'Log');
