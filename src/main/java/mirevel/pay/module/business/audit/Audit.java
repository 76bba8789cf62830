/*
 * Puts an approval step in front of table changes, driven by rules that a static block loads once
 * from MDL_AUDIT_NEED into a cache keyed by transaction code. For any table other than MDL_AUDIT,
 * needAudit looks up the current TRANCODE and, when a rule exists, returns pending MDL_AUDIT
 * inserts that hold each data line in place of the direct change. When id[0] is MDL_AUDIT, id[1]
 * chooses a paged or custom listing, a filtered listing, or an approve/reject pass. Listings write
 * their rows into the Etf context under GROUP and CHILDGROUP. Each path that handles the call sets
 * id[0] to null, and the SQL it returns is run by the caller, not here.
 */
package mirevel.pay.module.business.audit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mirevel.engine.context.Etf;
import mirevel.pay.module.utils.datatext.DataLineText;
import mirevel.pay.module.utils.sql.SQLManager;
import mirevel.pay.module.utils.sql.SQLMethod;

/**
 * 功能      : 业务处理前检查
 * 功能描述  : 检查SQLManager的需授权表，生成授权信息
 */
public class Audit {
    /**
     * Filled only by the static block at class load and only read afterwards; the key is
     * TRAN_CODE_AUDIT, and a later config row with the same code replaces an earlier one.
     */
    private static final Map<String, AuditInf> auditCfg = new HashMap<String, AuditInf>();// 交易审批配置缓存
    static {
        // "*".split("/") is {"*"}, so every column of every rule row is read with no condition;
        // only the first generated statement is run.
        String[] sql = SQLManager.getSQLText("select", "MDL_AUDIT_NEED", "*".split("/"), null);
        Map<String, String>[] rows = SQLManager.getSelect(sql[0]);
        for (Map<String, String> row : rows) {
            AuditInf info = new AuditInf();
            // Slash lists become arrays, e.g. "ID/TYPE" gives {"ID","TYPE"}; a non-numeric
            // AUDIT_NUM throws NumberFormatException during class initialisation.
            info.setIndexColumns(row.get("TABLE_INDEX").split("/"));
            info.setAuditNum(Integer.parseInt(row.get("AUDIT_NUM")));
            info.setAuditPowers(row.get("AUDIT_POWER_ARRAY").split("/"));
            info.setTranInf(row.get("TRAN_INF_AUDIT"));
            String value = row.get("FUN_COL");
            // A missing or blank FUN_COL leaves childTable null, which every later check reads as
            // "this transaction has no child tables".
            if (value == null || value.trim().length() == 0) {
            } else {
                info.setChildTable(value.split("/"));
            }
            auditCfg.put(row.get("TRAN_CODE_AUDIT"), info);
        }
    }

    /**
     * 检查是否需要审批，生成审批信息，并返回审批SQL到SQLManager进行执行
     * 
     * @param rtnst
     *            返回状态，rtnst[0]：1 已生成审批信息，-2 申请人与审批人相同
     * @param id
     *            交易的表名和方法
     * @param columns
     *            交易需处理的表的字段名
     * @param keys
     *            条件字段名
     * @param data
     *            同cols
     * @return 需执行的SQL，无需执行时为null
     */
    public static String[] needAudit(Integer[] rtnst, String[] id, String[] columns, String[] keys,
            Map<String, String>... data) {

        // 处理审批交易
        if (id[0].equals("MDL_AUDIT")) {
            // The query text comes straight from the context and is run as given, or wrapped for
            // paging just below.
            String defineSQL = Etf.getChildValue("DefineSQL");
            // 定义记录分页
            if (id[1].toLowerCase().equals("page")) {
                // Pages are 1-based: PageNum 3 and NumPerPag 10 give ROWNUM <= 30 and RN > 20, so
                // rows 21 to 30 come back.
                int pageNum = Integer.parseInt(Etf.getChildValue("PageNum"));
                int pageSize = Integer.parseInt(Etf.getChildValue("NumPerPag"));
                defineSQL = new StringBuilder("SELECT * FROM (SELECT A.*, ROWNUM RN FROM (").append(defineSQL)
                        .append(") A WHERE ROWNUM <= ").append(pageNum * pageSize).append(") WHERE RN > ")
                        .append(pageNum * pageSize - pageSize).toString();
                // Rewriting id[1] lets the "define" block below run the wrapped query without
                // duplicating its code.
                id[1] = "define";
            }
            // 定义记录
            if (id[1].toLowerCase().equals("define")) {
                Map<String, String>[] rows = SQLManager.getSelect(defineSQL);
                List<Map> etfList = new ArrayList();
                List<Map> childList = new ArrayList();
                for (Map<String, String> row : rows) {
                    AuditInf inf = auditCfg.get(row.get("TRAN_CODE_AUDIT"));
                    // Child records are stored under the parent's code and index with "#"
                    // appended, which is how they are matched here.
                    if (inf.getChildTable() != null) {
                        Map<String, String> where = new HashMap();
                        where.put("TRAN_CODE_AUDIT", row.get("TRAN_CODE_AUDIT") + "#");
                        where.put("RELATE_TABLE_INDEX", row.get("RELATE_TABLE_INDEX") + "#");
                        // A pending parent (AUDIT_RESULT "0") lists its still-pending children; a
                        // decided parent lists the children whose AUDIT_COMMENTS was set to its
                        // AUDIT_SEQ_NO during the update branch.
                        if (row.get("AUDIT_RESULT").equals("0"))
                            where.put("AUDIT_RESULT", "0");
                        else
                            where.put("AUDIT_COMMENTS", row.get("AUDIT_SEQ_NO"));
                        String[] childSqls = SQLManager.getSQLText("select", "MDL_AUDIT", "*".split("/"),
                                "TRAN_CODE_AUDIT/RELATE_TABLE_INDEX/AUDIT_RESULT/AUDIT_COMMENTS".split("/"), where);
                        Map<String, String>[] childRows = SQLManager.getSelect(childSqls[0]);
                        for (Map<String, String> childRow : childRows) {
                            // AUDIT_INF holds the serialized data line; unpacking it makes its
                            // fields plain columns, and AUDIT_COMMENTS is set so each child row
                            // carries its parent's AUDIT_SEQ_NO.
                            childRow.putAll(DataLineText.getData(childRow.remove("AUDIT_INF")));
                            childRow.put("AUDIT_COMMENTS", row.get("AUDIT_SEQ_NO"));
                            childList.add(childRow);
                        }
                    }
                    // Adds the rule's configured TRAN_INF_AUDIT text to every listed row.
                    row.put("TRAN_INF_AUDIT", inf.getTranInf());
                    row.putAll(DataLineText.getData(row.remove("AUDIT_INF")));
                    etfList.add(row);
                }
                // Both lists are written even when empty, so the context always holds GROUP and
                // CHILDGROUP after a listing.
                Etf.insert2Etf("CHILDGROUP", childList);
                Etf.insert2Etf("GROUP", etfList);
                id[0] = null;
                return null;
            }
            // 查询
            if (id[1].toLowerCase().equals("select")) {
                String[] sqls = null;
                String dfn = Etf.getChildValue("DFN_TRAN_CODE_AUDIT");
                // Without a DFN_TRAN_CODE_AUDIT filter the plain select from keys and data is
                // used, unpaged and unordered.
                if (dfn == null || dfn.trim().length() == 0) {
                    sqls = SQLManager.getSQLText("select", "MDL_AUDIT", "*".split("/"), keys, data);
                } else {
                    // The filter values go into the first data map, so this path needs at least
                    // one map in data.
                    data[0].put("DFN_TRAN_CODE_AUDIT", dfn);
                    data[0].put("DFN_AUDIT_APPLY_DATE", Etf.getChildValue("DFN_AUDIT_APPLY_DATE"));
                    int pageNum = Integer.parseInt(Etf.getChildValue("PAGENUM"));
                    int pageSize = Integer.parseInt(Etf.getChildValue("NUMPERPAG"));
                    sqls = SQLManager.getSQLText("select", "MDL_AUDIT", "count(*)".split("/"), keys, data);
                    Map<String, String>[] countRows = SQLManager.getSelect(sqls[0]);
                    // With 25 matching rows and a page size of 10, sumP is 25 / 10 + 1 = 3; a page
                    // size of 0 throws ArithmeticException.
                    int sumR = Integer.parseInt(countRows[0].get("COUNT(*)"));
                    int sumP = sumR % pageSize == 0 ? sumR / pageSize : sumR / pageSize + 1;
                    Etf.setChildValue("AUDIT_ROWNUM", sumR + "");
                    Etf.setChildValue("AUDIT_PAGENUM", sumP + "");

                    sqls = SQLManager.getSQLText("select", "MDL_AUDIT", "*".split("/"), keys, data);
                    // Orders newest first by apply date inside the window, so page 1 holds the
                    // most recent requests; the row range works as in the paging block above.
                    sqls[0] = new StringBuilder("SELECT * FROM (SELECT A.*, ROWNUM RN FROM (").append(sqls[0])
                            .append(" order by audit_apply_date desc)").append(" A WHERE ROWNUM <= ")
                            .append(pageNum * pageSize).append(") ").append("WHERE RN > ")
                            .append(pageNum * pageSize - pageSize).toString();
                }
                List<Map> etfList = new ArrayList();
                List<Map> childList = new ArrayList();
                // getSQLText may return more than one statement, and each one's rows are added to
                // the same two lists.
                for (String sql : sqls) {
                    Map<String, String>[] rows = SQLManager.getSelect(sql);
                    for (Map<String, String> result : rows) {
                        AuditInf inf = auditCfg.get(result.get("TRAN_CODE_AUDIT"));
                        if (inf.getChildTable() != null) {
                            Map<String, String> where = new HashMap();
                            where.put("TRAN_CODE_AUDIT", result.get("TRAN_CODE_AUDIT") + "#");
                            where.put("RELATE_TABLE_INDEX", result.get("RELATE_TABLE_INDEX") + "#");
                            if (result.get("AUDIT_RESULT").equals("0"))
                                where.put("AUDIT_RESULT", "0");
                            else
                                where.put("AUDIT_COMMENTS", result.get("AUDIT_SEQ_NO"));
                            String[] childSqls = SQLManager.getSQLText("select", "MDL_AUDIT", "*".split("/"),
                                    "TRAN_CODE_AUDIT/RELATE_TABLE_INDEX/AUDIT_RESULT/AUDIT_COMMENTS".split("/"),
                                    where);
                            Map<String, String>[] childRows = SQLManager.getSelect(childSqls[0]);
                            for (Map<String, String> childRow : childRows) {
                                childRow.putAll(DataLineText.getData(childRow.remove("AUDIT_INF")));
                                childRow.put("AUDIT_COMMENTS", result.get("AUDIT_SEQ_NO"));
                                childList.add(childRow);
                            }
                        }
                        result.put("TRAN_INF_AUDIT", inf.getTranInf());
                        result.putAll(DataLineText.getData(result.remove("AUDIT_INF")));
                        etfList.add(result);
                    }
                }
                Etf.insert2Etf("CHILDGROUP", childList);
                Etf.insert2Etf("GROUP", etfList);
                id[0] = null;
                return null;
            }
            // 通过、拒绝
            if (id[1].toLowerCase().equals("update")) {
                // Statements for all data lines are collected and returned together.
                List<String> sqls = new ArrayList();
                for (Map<String, String> result : data) {
                    // Parsing AUDIT_SEQ_NO as a long before appending it means a non-numeric value
                    // throws NumberFormatException and only a number reaches the SQL text.
                    String sql = new StringBuilder("select * from MDL_AUDIT where AUDIT_SEQ_NO=").append(
                            Long.parseLong(result.get("AUDIT_SEQ_NO").trim())).toString();
                    Map<String, String>[] rows = SQLManager.getSelect(sql);
                    int level = Integer.parseInt(rows[0].get("AUDIT_LEVEL"));
                    AuditInf inf = auditCfg.get(rows[0].get("TRAN_CODE_AUDIT"));
                    // The whole stored record is copied into the context before any checks.
                    Etf.insert2Etf(rows[0]);
                    // If the operator filed this request, the call stops at once with rtnst[0] =
                    // -2 and returns null, which also drops the SQL already built for earlier data
                    // lines.
                    if (rows[0].get("AUDIT_APPLICANT").equals(Etf.getChildValue("OperaterId"))) {
                        id[0] = null;
                        rtnst[0] = -2;// 申请人不能审批自己的申请
                        return null;
                    }

                    result.put("AUDIT_OPERATER", Etf.getChildValue("OperaterId"));
                    result.put("AUDIT_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System
                            .currentTimeMillis()));
                    String[] ss = SQLManager.getSQLText("update", "MDL_AUDIT",
                            "AUDIT_OPERATER/AUDIT_DATE/AUDIT_RESULT/AUDIT_COMMENTS".split("/"),
                            "AUDIT_SEQ_NO".split("/"), result);
                    // For result "2" the statement is rebuilt with AUDIT_FUN_NO set to the
                    // sequence expression, replacing the one just generated.
                    if (result.get("AUDIT_RESULT").equals("2")) {
                        result.put("AUDIT_FUN_NO", "SEQ_AUDITFUN_NO.NEXTVAL");
                        ss = SQLManager.getSQLText("update", "MDL_AUDIT",
                                "AUDIT_OPERATER/AUDIT_DATE/AUDIT_RESULT/AUDIT_COMMENTS/AUDIT_FUN_NO".split("/"),
                                "AUDIT_SEQ_NO".split("/"), result);
                    }
                    sqls.add(ss[0]);
                    // 存在附属表
                    if (inf.getChildTable() != null) {
                        Map<String, String> where = new HashMap();
                        where.put("TRAN_CODE_AUDIT", rows[0].get("TRAN_CODE_AUDIT") + "#");
                        where.put("RELATE_TABLE_INDEX", rows[0].get("RELATE_TABLE_INDEX") + "#");
                        where.put("AUDIT_RESULT", result.get("AUDIT_RESULT"));
                        where.put("AUDIT_OPERATER", Etf.getChildValue("OperaterId"));
                        where.put("AUDIT_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System
                                .currentTimeMillis()));
                        where.put("AUDIT_COMMENTS", result.get("AUDIT_SEQ_NO"));
                        String[] sq = SQLManager.getSQLText("update", "MDL_AUDIT",
                                "AUDIT_OPERATER/AUDIT_DATE/AUDIT_RESULT/AUDIT_COMMENTS".split("/"),
                                "TRAN_CODE_AUDIT/RELATE_TABLE_INDEX".split("/"), where);
                        if (result.get("AUDIT_RESULT").equals("2")) {
                            where.put("AUDIT_FUN_NO", "SEQ_AUDITFUN_NO.NEXTVAL");
                            sq = SQLManager.getSQLText("update", "MDL_AUDIT",
                                    "AUDIT_OPERATER/AUDIT_DATE/AUDIT_RESULT/AUDIT_COMMENTS/AUDIT_FUN_NO".split("/"),
                                    "TRAN_CODE_AUDIT/RELATE_TABLE_INDEX".split("/"), where);
                        }
                        // The appended condition limits the update to children still pending, so
                        // children already decided in an earlier round are left alone.
                        sqls.add(sq[0] + " and AUDIT_RESULT=0");
                    }
                    // Result "2" needs nothing beyond the stamping above, "1" applies or
                    // escalates, and any other value only stamps the record.
                    if (result.get("AUDIT_RESULT").equals("2")) {
                        // pass
                    } else if (result.get("AUDIT_RESULT").equals("1")) {
                        // With AUDIT_NUM 2, an approval at level 1 inserts a level-2 copy, and
                        // only the approval at level 2 applies the stored change.
                        if (level == inf.getAuditNum()) {
                            Map<String, String> tmap = DataLineText.getData(rows[0].get("AUDIT_INF"));
                            // A RELATE_TABLE_NAME of "*" means the parent carries no change of its
                            // own and only its children are applied.
                            if (!rows[0].get("RELATE_TABLE_NAME").equals("*")) {
                                // Rebuilds the queued operation, stored upper-cased such as
                                // "UPDATE", over every column of the related table, matched on the
                                // rule's index columns, using the original data line.
                                ss = SQLManager.getSQLText(rows[0].get("AUDIT_OPERATE_METHOD"), rows[0]
                                        .get("RELATE_TABLE_NAME"), SQLMethod.getCols(rows[0].get("RELATE_TABLE_NAME")),
                                        inf.getIndexColumns(), tmap);
                                sqls.add(ss[0]);
                            }
                            if (inf.getChildTable() != null) {
                                Map<String, String> where = new HashMap();
                                where.put("TRAN_CODE_AUDIT", rows[0].get("TRAN_CODE_AUDIT") + "#");
                                where.put("RELATE_TABLE_INDEX", rows[0].get("RELATE_TABLE_INDEX") + "#");
                                where.put("AUDIT_RESULT", "0");
                                String[] sq = SQLManager.getSQLText("select", "MDL_AUDIT", "*".split("/"),
                                        "TRAN_CODE_AUDIT/RELATE_TABLE_INDEX/AUDIT_RESULT".split("/"), where);

                                // The child update above is only queued in sqls and not yet run,
                                // so this select still finds the children as pending; AUDIT_SEQ_NO
                                // order keeps their statements in the order they were queued.
                                Map<String, String>[] childRows = SQLManager.getSelect(sq[0]
                                        + " order by AUDIT_SEQ_NO");
                                List<Map> childList = new ArrayList();
                                for (Map<String, String> childRow : childRows) {
                                    tmap = DataLineText.getData(childRow.get("AUDIT_INF"));
                                    String[] skey = inf.getIndexColumns();
                                    // ARP_AC_PROFILE children are matched on PAY_AC_NO instead of
                                    // the rule's index columns.
                                    if (childRow.get("RELATE_TABLE_NAME").equals("ARP_AC_PROFILE")) {
                                        skey = new String[] { "PAY_AC_NO" };
                                    }
                                    // 加入一次ETF处理
                                    if (childRow.get("RELATE_TABLE_NAME").equals("#")) {
                                        childRow.putAll(DataLineText.getData(childRow.remove("AUDIT_INF")));
                                        childRow.put("AUDIT_COMMENTS", result.get("AUDIT_SEQ_NO"));
                                        childList.add(childRow);
                                    } else {
                                        ss = SQLManager
                                                .getSQLText(childRow.get("AUDIT_OPERATE_METHOD"), childRow
                                                        .get("RELATE_TABLE_NAME"), SQLMethod.getCols(childRow
                                                        .get("RELATE_TABLE_NAME")), skey, tmap);
                                        sqls.add(ss[0]);
                                    }
                                }
                                // CHILDGROUP is only written when at least one "#" child exists.
                                if (childList.size() > 0)
                                    Etf.insert2Etf("CHILDGROUP", childList);// 如果有加入后续事件处理
                            }
                        } else {
                            // 复制生成下一条
                            rows[0].put("AUDIT_LEVEL", (level + 1) + "");
                            // auditPowers is 0-based while levels start at 1, so moving from level
                            // 1 to level 2 takes auditPowers[1]; the array needs at least
                            // AUDIT_NUM entries.
                            rows[0].put("AUDIT_POWER", inf.getAuditPowers()[level]);
                            // The current approver becomes the applicant of the next level, so the
                            // self-approval check stops them from approving that level too.
                            rows[0].put("AUDIT_APPLICANT", Etf.getChildValue("OperaterId"));
                            rows[0].put("AUDIT_APPLY_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .format(System.currentTimeMillis()));
                            // Dropping both numbers keeps the new record from copying the old
                            // record's AUDIT_SEQ_NO and AUDIT_FUN_NO.
                            rows[0].remove("AUDIT_SEQ_NO");
                            rows[0].remove("AUDIT_FUN_NO");
                            // The insert columns are the record's own keys, so the copy carries
                            // every column read from MDL_AUDIT except the two removed.
                            ss = SQLManager.getSQLText("insert", "MDL_AUDIT", rows[0].keySet().toArray(new String[0]),
                                    null, rows[0]);
                            sqls.add(ss[0]);
                            if (inf.getChildTable() != null) {
                                Map<String, String> where = new HashMap();
                                where.put("TRAN_CODE_AUDIT", rows[0].get("TRAN_CODE_AUDIT") + "#");
                                where.put("RELATE_TABLE_INDEX", rows[0].get("RELATE_TABLE_INDEX") + "#");
                                where.put("AUDIT_RESULT", "0");
                                String[] sq = SQLManager.getSQLText("select", "MDL_AUDIT", "*".split("/"),
                                        "TRAN_CODE_AUDIT/RELATE_TABLE_INDEX/AUDIT_RESULT".split("/"), where);
                                // As in the apply branch, the queued child update has not run yet,
                                // so the pending children are still found and each gets an
                                // escalated copy.
                                Map<String, String>[] childRows = SQLManager.getSelect(sq[0]
                                        + " order by AUDIT_SEQ_NO");
                                for (Map<String, String> childRow : childRows) {
                                    childRow.put("AUDIT_LEVEL", (level + 1) + "");
                                    childRow.put("AUDIT_POWER", inf.getAuditPowers()[level]);
                                    childRow.put("AUDIT_APPLICANT", Etf.getChildValue("OperaterId"));
                                    childRow.put("AUDIT_APPLY_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                            .format(System.currentTimeMillis()));
                                    childRow.remove("AUDIT_SEQ_NO");
                                    childRow.remove("AUDIT_FUN_NO");
                                    ss = SQLManager.getSQLText("insert", "MDL_AUDIT", childRow.keySet().toArray(
                                            new String[0]), null, childRow);
                                    sqls.add(ss[0]);
                                }

                            }
                        }
                    }
                }
                // All statements for every data line are returned in the order they were added.
                id[0] = null;
                return sqls.toArray(new String[0]);
            }

        }
        // 生成
        String TRANCODE = Etf.getChildValue("TRANCODE");
        // A TRANCODE with no rule skips everything below and returns null with id untouched.
        AuditInf inf = auditCfg.get(TRANCODE);
        List<Map<String, String>> l = new ArrayList();
        if (inf != null) {
            HashMap<String, String> audit = new HashMap<String, String>();
            // AUDIT_FUN_NO depends on the method: "0" for insert, "-1" for update, the sequence
            // expression for delete, and no value for any other method.
            if (id[1].toLowerCase().equals("insert"))
                audit.put("AUDIT_FUN_NO", "0");
            if (id[1].toLowerCase().equals("update"))
                audit.put("AUDIT_FUN_NO", "-1");
            if (id[1].toLowerCase().equals("delete"))
                audit.put("AUDIT_FUN_NO", "SEQ_AUDITFUN_NO.NEXTVAL");
            audit.put("TRAN_CODE_AUDIT", TRANCODE);
            // A child table of the rule gets no AUDIT_FUN_NO and a "#" suffix on its code,
            // matching the "#" lookups in the listing and update branches.
            if (inf.getChildTable() != null && inf.getChildTable().contains(id[0])) {
                audit.remove("AUDIT_FUN_NO");
                audit.put("TRAN_CODE_AUDIT", TRANCODE + "#");
            }
            audit.put("RELATE_TABLE_NAME", id[0]);
            audit.put("AUDIT_OPERATE_METHOD", id[1].toUpperCase());
            audit.put("AUDIT_LEVEL", "1");
            // New requests always start at level 1 with the first configured power.
            audit.put("AUDIT_POWER", inf.getAuditPowers()[0]);
            audit.put("AUDIT_APPLICANT", Etf.getChildValue("OperaterId"));
            audit.put("AUDIT_APPLY_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System
                    .currentTimeMillis()));
            audit.put("AUDIT_RESULT", "0");
            for (Map<String, String> dataLine : data) {
                // Each data line gets its own shallow copy of the shared header fields before its
                // own index and data are set.
                Map<String, String> clone = (Map<String, String>) audit.clone();
                // Index columns {"ID","TYPE"} with values 12 and "A" give "12A", and a child table
                // line becomes "12A#".
                clone.put("RELATE_TABLE_INDEX", getText(dataLine, inf.getIndexColumns()));
                if (inf.getChildTable() != null && inf.getChildTable().contains(id[0])) {
                    clone.put("RELATE_TABLE_INDEX", getText(dataLine, inf.getIndexColumns()) + "#");
                }
                // The full data line is serialized here; the apply branch reads it back with
                // DataLineText.getData to rebuild the change.
                clone.put("AUDIT_INF", DataLineText.getText(dataLine));
                l.add(clone);
            }
            id[0] = null;
            // rtnst[0] = 1 reports that approval records were created in place of the direct
            // change.
            rtnst[0] = 1;
            return SQLManager
                    .getSQLText(
                            "insert",
                            "MDL_AUDIT",
                            "AUDIT_FUN_NO/TRAN_CODE_AUDIT/RELATE_TABLE_NAME/RELATE_TABLE_INDEX/AUDIT_OPERATE_METHOD/AUDIT_INF/AUDIT_LEVEL/AUDIT_POWER/AUDIT_APPLICANT/AUDIT_APPLY_DATE/AUDIT_RESULT"
                                    .split("/"), null, l.toArray(new HashMap[0]));
        }
        return null;
    }

    /**
     * Concatenates the index values with no separator; an absent column is appended by
     * StringBuilder as "null", and an empty index array gives "".
     */
    private static String getText(Map<String, String> data, String[] index) {
        StringBuilder sb = new StringBuilder();
        for (String name : index) {
            sb.append(data.get(name));
        }
        return sb.toString();
    }
}
