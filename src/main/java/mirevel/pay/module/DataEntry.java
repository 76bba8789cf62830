/*
 * Turns per-field values held in the Etf context into record maps for one table, runs them through
 * a pipeline that gathers audit, history and data SQL, and either puts select results back into
 * Etf under "GROUP" or submits the gathered statements through SQLManager. SQL built in a call
 * piles up in a per-thread list. entryData submits that list and clears it, while addData only
 * appends to it, so statements queued by addData go out with a later entryData on the same thread.
 * A null at the head of the list marks a failed step, and entryData then returns -1 without
 * submitting.
 */
package mirevel.pay.module;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Named;

import mirevel.annotations.Optional;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.pay.module.business.audit.Audit;
import mirevel.pay.module.business.datahis.DataHistory;
import mirevel.pay.module.utils.dynamicinvoke.Reflect;
import mirevel.pay.module.utils.sql.SQLManager;
import mirevel.pay.module.utils.sql.SQLMethod;

/**
 * 提供由ETF释放数据的功能的类<br>
 * 一次调用只能处理一个表的业务类型类，必须为一张表的一或多条记录
 */
public class DataEntry {

    /** 保存执行过程中产生的SQL */
    private static Map<Thread, List<String>> sqls = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * 获取上一次调用中产生的sql
     * @return 与该线程相绑定的sql列表
     */
    
    public static List<String> getSql() {
        // Creates the list once per thread and hands back the same mutable list on later calls.
        // Because the map has weak keys, a thread's entry can be dropped once its Thread object is
        // no longer reachable.
        Thread t = Thread.currentThread();
        if (!sqls.containsKey(t)) {
            synchronized (DataEntry.class) {
                if (!sqls.containsKey(t))
                    sqls.put(t, new ArrayList<>());
            }
        }
        return sqls.get(t);
    }

    /**
     * Appends in array order. The array must be non-null, since Arrays.asList throws on null.
     */
    public static void addSql(String[] sql) {
        getSql().addAll(Arrays.asList(sql));
    }

    /**
     * The null marker goes at index 0 because entryData only checks the head, even when statements
     * were queued earlier.
     */
    public static void addErr() {
        getSql().add(0, null);
    }

    /**
     * Parses the input the same way entryData does but only queues SQL. It returns 0 whatever
     * entrySelf reports and records a failure through addErr. It does not stop on empty data, so
     * entrySelf may run with no records.
     */
    @Named("DataAdd")
    public static int addData(@Named("TableName") String tableName, @Named("Method") String method, @Named("Columns") String columns, @Optional @Named("Keys") String keys) {
        // tableName and columns must be non-null, because columns.equals runs before the null
        // check below.
        tableName = tableName.toUpperCase();
        String[] column = null;
        if (columns.equals("*")) {
            column = SQLMethod.getCols(tableName);
        } else {
            // "a/b" becomes ["A","B"]. Blank input gives null, so no column values are read.
            column = columns != null && columns.trim().length() > 0 ? columns.toUpperCase().trim().split("/") : null;
        }
        String[] key = keys != null && keys.trim().length() > 0 ? keys.toUpperCase().trim().split("/") : null;
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        if (column != null) {
            for (String col : column) {
                String colValue = Etf.getChildValue(col);
                String[] values = null;
                if (colValue != null) {
                    // Each Etf value holds one entry per record, separated by "::". The limit -1
                    // keeps trailing empties, so "1::2::" gives three records. ":;" becomes ":"
                    // again. For example, C1="1::2" and C2="x::y" give {C1=1,C2=x} and
                    // {C1=2,C2=y}.
                    values = colValue.trim().split("::", -1);
                    boolean flag = false;
                    // Only the first column that has a value creates records. Later columns fill
                    // the existing maps by index, so they must not have more entries than that
                    // first column.
                    if (l.size() == 0)
                        flag = true;// 等待建立列表
                    for (int j = 0; j < values.length; j++) {
                        if (flag)
                            l.add(new HashMap<String, String>());
                        Map<String, String> tmp = l.get(j);
                        tmp.put(col, values[j].trim().replace(":;", ":"));
                    }
                }
            }
        }
        if (key != null) {
            for (String col : key) {
                String colValue = Etf.getChildValue(col);
                String[] values = null;
                if (colValue != null) {
                    values = colValue.trim().split("::", -1);
                    boolean flag = false;
                    HashMap<String, String> beClone = null;
                    // If exactly one record exists and a key has several entries, that record is
                    // copied once per entry. For example, {STATUS=1} with ID="a::b" gives
                    // {STATUS=1,ID=a} and {STATUS=1,ID=b}. With no records, empty maps are copied
                    // instead. Otherwise keys fill records by index.
                    if (l.size() == 1) {
                        if (values.length != 1) {
                            // 为了克隆该键
                            flag = true;// 等待建立列表
                            beClone = (HashMap<String, String>) l.remove(0);
                        }
                    } else if (l.size() == 0) {
                        // 为了克隆该键
                        flag = true;// 等待建立列表
                        beClone = new HashMap<>();
                    }
                    for (int j = 0; j < values.length; j++) {
                        if (flag)
                            l.add((Map<String, String>) beClone.clone());
                        Map<String, String> tmp = l.get(j);
                        tmp.put(col, values[j].trim().replace(":;", ":"));
                    }
                }
            }
        }
        // CUST_ID is written after columns and keys, so for this table it overrides any CUST_ID
        // they supplied.
        if (tableName.equals("ARP_AC_PROFILE")) {
            for (Map<String, String> map : l)
                map.put("CUST_ID", Etf.getChildValue("CUST_ID"));
        }
        int ans = entrySelf(new String[]{tableName, method}, column, key, l.toArray(new HashMap[0]));
        if (ans == -1)
            addErr();
        return 0;
    }

    /**
     * 发送请求入口
     * @param tableName 要存入或（根据其他字段）查询的表名 不可为空
     * @param method 要进行的数据处理 add(增) deleteAll(删) update(更新) select(查询)
     * @param columns 列名 数据对齐的列名(返回时表示所有有效列) *：配置文件中所有列,必须输入表名
     * @param keys （可选） 查询的索引 当没有处理是可指定关键字以便查询、未指定关键字表示利用该表所有列查询
     * @return 返回操作码：如-1（数据库操作失败），-2（请求方法与表不可用），-99（没有可处理的数据）
     * @exception SQLException
     */
    @Named("DataEntry")
    public static int entryData(@Named("TableName") String tableName, @Named("Method") String method, @Named("Columns") String columns, @Optional @Named("Keys") String keys) throws SQLException {
        tableName = tableName.toUpperCase();
        String[] column = null;
        if (columns.equals("*")) {
            column = SQLMethod.getCols(tableName);
        } else {
            column = columns != null && columns.trim().length() > 0 ? columns.toUpperCase().trim().split("/") : null;
        }
        String[] key = keys != null && keys.trim().length() > 0 ? keys.toUpperCase().trim().split("/") : null;
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        if (column != null) {
            for (String col : column) {
                // A "*" inside a column list stops reading the columns after it.
                if (col.equals("*"))
                    break;
                String colValue = Etf.getChildValue(col);
                String[] values = null;
                if (colValue != null) {
                    values = colValue.trim().split("::", -1);
                    boolean flag = false;
                    if (l.size() == 0)
                        flag = true;// 等待建立列表
                    for (int j = 0; j < values.length; j++) {
                        if (flag)
                            l.add(new HashMap<String, String>());
                        Map<String, String> tmp = l.get(j);
                        tmp.put(col, values[j].trim().replace(":;", ":"));
                    }
                }
            }
        }
        if (key != null) {
            for (String col : key) {
                String colValue = Etf.getChildValue(col);
                String[] values = null;
                if (colValue != null) {
                    values = colValue.trim().split("::", -1);
                    boolean flag = false;
                    HashMap<String, String> beClone = null;
                    if (l.size() == 1) {
                        if (values.length != 1) {
                            // 为了克隆该键
                            flag = true;// 等待建立列表
                            beClone = (HashMap<String, String>) l.remove(0);
                        }
                    } else if (l.size() == 0) {
                        // 为了克隆该键
                        flag = true;// 等待建立列表
                        beClone = new HashMap<>();
                    }
                    for (int j = 0; j < values.length; j++) {
                        if (flag)
                            l.add((Map<String, String>) beClone.clone());
                        Map<String, String> tmp = l.get(j);
                        tmp.put(col, values[j].trim().replace(":;", ":"));
                    }
                }
            }
        }
        if (tableName.equals("ARP_AC_PROFILE")) {
            for (Map<String, String> map : l)
                map.put("CUST_ID", Etf.getChildValue("CUST_ID"));
        }
        // Returns -99 before any audit or history SQL is built when no column or key yielded a
        // value.
        if (l.size() == 0)
            return -99;
        int ans = entrySelf(new String[]{tableName, method}, column, key, l.toArray(new HashMap[0]));
        // The list also holds statements queued by earlier addData calls on this thread.
        List<String> sql = getSql();
        try {
            if (ans == -1)
                return -1;
            if (sql.size() == 0)
                return ans;
            // The head is null when addErr flagged an earlier addData failure.
            if (sql.get(0) == null) {
                return -1;
            }
            // When submit returns 0, entrySelf's code is kept, for example 2 for a select with no
            // rows. Any other value from submit is returned instead.
            int rst = SQLManager.submit(sql.toArray(new String[0]));
            if (rst == 0)
                return ans;
            return rst;
        } finally {
            // Clearing runs on every return, including the -1 paths, which also drops the null
            // marker so the next call starts empty.
            sql.clear();
        }
    }

    /**
     * 执行请求
     * @return 操作码：-1（数据库操作失败），-2（请求方法与列表不可用）<br>
     * 其余情况可调用getSql()获取到
     */
    private static int entrySelf(String[] id, String[] columns, String[] keys, Map<String, String>... data) {
        // Collects this call's SQL locally and hands it to the thread list only at the end, so a
        // thrown step queues nothing from this call.
        List<String> sql = new ArrayList<>();
        // A one-slot array, so Audit.needAudit, reached by reflection, can write the result code
        // into it.
        Integer[] result = {0};
        try {
            // 执行前，流水相关操作
            String[] out = (String[]) Reflect.invoke(Audit.class, "needAudit", result, id, columns, keys, data);
            if (out != null)
                sql.addAll(Arrays.asList(out));
            // 执行前数据保存相关操作
            out = (String[]) Reflect.invoke(DataHistory.class, "recordData", id, columns, keys, data);
            if (out != null) {
                sql.addAll(Arrays.asList(out));
            }
            // A null table name skips the main operation, but audit and history SQL are still
            // queued.
            if (id[0] != null) {
                // Each generated select is run, and rows from all of them are merged into "GROUP".
                // The code becomes 2 when no query returned a row.
                if (id[1].toLowerCase().equals("select")) {
                    List<Map> etfList = new ArrayList<>();// 放入ETF的
                    String[] selectSqls = SQLManager.getSQLText("select", id[0], columns, keys, data);
                    boolean flag = true;
                    for (String selectSql : selectSqls) {
                        data = SQLManager.getSelect(selectSql);
                        for (Map<String, String> tmp : data) {
                            etfList.add(tmp);
                            flag = false;
                        }
                    }
                    Etf.insert2Etf("GROUP", etfList);
                    if (flag) {
                        result[0] = 2;
                    }
                } else
                    /* 特殊查询 */if (id[1].toLowerCase().equals("define") && Etf.getChildValue("DefineSQL").trim().substring(0, 6).toLowerCase().equals("select")) {
                    List<Map> etfList = new ArrayList<>();// 放入ETF的
                    data = SQLManager.getSelect(Etf.getChildValue("DefineSQL").trim());
                    if (data.length < 1)
                        result[0] = 2;
                    for (Map<String, String> tmp : data)
                        etfList.add(tmp);
                    Etf.insert2Etf("GROUP", etfList);
                } else {
                    // Other methods produce statements from the method, table, columns, keys and
                    // records. These are only queued here, not executed.
                    sql.addAll(Arrays.asList(SQLManager.getSQLText(id[1], id[0], columns, keys, data)));
                }
            }
            addSql(sql.toArray(new String[0]));
        } catch (Throwable t) {
            // Any Throwable, including one from a reflective call, is logged and turned into -1.
            // Rows already put into Etf stay there.
            Log.error(t, "数据处理异常");
            result[0] = -1;
        }
        return result[0];
    }

}
