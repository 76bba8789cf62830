package mirevel.pay.module;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import mirevel.context.Context;
import mirevel.engine.Engine;
import mirevel.engine.context.Etf;
import mirevel.pay.module.utils.md5.MD5Util;

/** The tests' engine: the start's own open() over an in-memory database holding data.sql, in a fresh working folder. */
public final class Pay {
    public static final Path dir;
    static {
        try {
            dir = Files.createTempDirectory("pay");
            System.setProperty("user.dir", dir.toString());
            Engine.open("jdbc:h2:mem:pay;MODE=Oracle;DB_CLOSE_DELAY=-1");
            exec("RUNSCRIPT FROM 'classpath:data.sql' CHARSET 'UTF-8'");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Sends a request line as the start does; gives its code and leaves the reply's tree in Etf. */
    public static int call(String component, String... fields) throws Exception {
        Element root = DocumentHelper.createElement("R");
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1].startsWith("<")) {
                Element group = root.addElement(fields[i]);
                for (Element rec : DocumentHelper.parseText("<G>" + fields[i + 1] + "</G>").getRootElement().elements())
                    group.add(rec.createCopy());
            } else {
                root.addElement(fields[i]).setText(fields[i + 1]);
            }
        }
        String reply = Engine.call(component + " " + root.asXML());
        return Integer.parseInt(reply.substring(0, reply.indexOf(' ')));
    }

    /** The fields, then more. */
    public static String[] join(String[] more, String... fields) {
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return all;
    }

    /** One record of a group such as ACC_GROUP, from name and value pairs. */
    public static String rec(String... fields) {
        Element rec = DocumentHelper.createElement("REC");
        for (int i = 0; i < fields.length; i += 2)
            rec.addElement(fields[i]).setText(fields[i + 1]);
        return rec.asXML();
    }

    /** Writes every account's and subject's digest under the key, over the balances that the postings check. */
    public static void seal(String key) throws Exception {
        try (Connection conn = Context.getInstance(DataSource.class).getConnection();
             Statement stmt = conn.createStatement(); Statement upd = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("select PAY_AC_NO, CASH_AC_BAL||'|'||CONS_AC_BAL||'|'||FROZ_BALANCE from ARP_AC_PROFILE")) {
                while (rs.next())
                    upd.executeUpdate("update ARP_AC_PROFILE set ACC_KEY='" + MD5Util.getKeyedDigest(rs.getString(2), key) + "' where PAY_AC_NO='" + rs.getString(1) + "'");
            }
            try (ResultSet rs = stmt.executeQuery("select GL_CODE, BR_NO, ACC_BAL from FCS_ACC_SUBJECT")) {
                while (rs.next())
                    upd.executeUpdate("update FCS_ACC_SUBJECT set ACC_KEY='" + MD5Util.getKeyedDigest(rs.getString(3), key) + "' where GL_CODE='"
                            + rs.getString(1) + "' and BR_NO='" + rs.getString(2) + "'");
            }
        }
    }

    public static String field(String name) {
        return Etf.getChildValue(name);
    }

    public static List<Element> group(String name) {
        return Etf.childs(name);
    }

    /** The first column of the first row, or null. */
    public static String one(String sql) throws Exception {
        try (Connection conn = Context.getInstance(DataSource.class).getConnection();
             Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public static int exec(String sql) throws Exception {
        try (Connection conn = Context.getInstance(DataSource.class).getConnection();
             Statement stmt = conn.createStatement()) {
            return stmt.executeUpdate(sql);
        }
    }
}
