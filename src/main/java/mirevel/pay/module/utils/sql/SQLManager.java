package mirevel.pay.module.utils.sql;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mirevel.context.Context;
import mirevel.db.DBUtil;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.pay.module.business.accounting.Accounting;

/**
 * 由表名、列名、条件列及数据生成SQL，并执行
 */
public class SQLManager {

    /**
     * 生成SQL，每个Map一条（无Map时一条）
     * @param method select/insert/update/delete（不区分大小写），define取ETF的DefineSQL
     * @param columns 列名，只取Map中有值的列
     * @param keys 条件列，只取Map中有值的列；为空时select/delete以columns为条件
     */
    @SafeVarargs
    public static String[] getSQLText(String method, String table, String[] columns, String[] keys, Map<String, String>... data) {
        method = method.toLowerCase();
        if (method.equals("define"))
            return new String[]{Etf.getChildValue("DefineSQL")};
        if (data.length == 0)
            data = new Map[]{new HashMap<String, String>()};
        String[] sqls = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            Map<String, String> row = data[i];
            List<String> cols = present(columns, row);
            String where = where(keys != null ? keys : columns, row);
            if (method.equals("select")) {
                sqls[i] = "select " + (columns == null ? "*" : String.join(",", columns)) + " from " + table + where;
            } else if (method.equals("insert")) {
                List<String> values = new ArrayList<>();
                for (String col : cols)
                    values.add(value(row.get(col)));
                sqls[i] = "insert into " + table + " (" + String.join(",", cols) + ") values (" + String.join(",", values) + ")";
            } else if (method.equals("update")) {
                List<String> sets = new ArrayList<>();
                for (String col : cols)
                    sets.add(col + "=" + value(row.get(col)));
                sqls[i] = "update " + table + " set " + String.join(",", sets) + where(keys, row);
            } else if (method.equals("delete")) {
                sqls[i] = "delete from " + table + where;
            } else {
                throw new IllegalArgumentException("不支持的方法[" + method + "]");
            }
        }
        return sqls;
    }

    private static List<String> present(String[] names, Map<String, String> row) {
        List<String> cols = new ArrayList<>();
        if (names != null)
            for (String name : names)
                if (row.get(name) != null)
                    cols.add(name);
        return cols;
    }

    private static String where(String[] names, Map<String, String> row) {
        List<String> conds = new ArrayList<>();
        for (String col : present(names, row))
            conds.add(col + "=" + value(row.get(col)));
        return conds.isEmpty() ? "" : " where " + String.join(" and ", conds);
    }

    /** 值加单引号（内部单引号双写）；序列调用（序列名.NEXTVAL）原样写入 */
    private static String value(String v) {
        return v.matches("\\w+\\.NEXTVAL") ? v : "'" + v.replace("'", "''") + "'";
    }

    /** 查询，每行一个Map（列名对应去空格的值，空值不放入） */
    public static Map<String, String>[] getSelect(String sql) {
        return Accounting.getSelect(sql);
    }

    /**
     * 在当前事务连接上执行全部SQL并提交
     * @return 0成功，-1失败（已回滚）
     */
    public static int submit(String[] sqls) {
        Connection conn = null;
        try {
            conn = Context.getInstance(DBUtil.class).getConnection();
            conn.setAutoCommit(false);
            try (Statement stmt = conn.createStatement()) {
                for (String sql : sqls) {
                    Log.info(sql);
                    stmt.executeUpdate(sql);
                }
            }
            conn.commit();
            return 0;
        } catch (Throwable t) {
            try {
                conn.rollback();
            } catch (Exception e) {
                Log.ignore(e);
            }
            Log.error(t, "执行SQL失败");
            return -1;
        }
    }
}
