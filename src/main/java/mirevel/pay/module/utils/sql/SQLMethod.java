package mirevel.pay.module.utils.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * 表的列配置，来自类路径下的 tables.properties（表名=列/列/...）
 */
public class SQLMethod {
    private static final Properties tables = new Properties();
    static {
        try (InputStream in = SQLMethod.class.getResourceAsStream("/tables.properties")) {
            tables.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 配置文件中该表的所有列，未配置的表为null */
    public static String[] getCols(String table) {
        String cols = tables.getProperty(table.toUpperCase());
        return cols == null ? null : cols.split("/");
    }
}
