/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.inject.Named;
import javax.sql.DataSource;

import org.dom4j.DocumentHelper;
import org.h2.jdbcx.JdbcDataSource;

import mirevel.annotations.Optional;
import mirevel.context.Context;
import mirevel.db.DBUtil;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.log.ILog;
import mirevel.pay.module.DataEntry;
import mirevel.pay.module.app.fee.FeeCount;
import mirevel.pay.module.app.match.IPInterceptor;
import mirevel.pay.module.business.accounting.Accounting;
import mirevel.pay.module.business.filter.EtfFilter;
import mirevel.pay.module.business.freeze.Freeze;

/**
 * The start: java mirevel.engine.Engine PORT, with -Dpay.jdbc=URL (default an H2 file database in
 * Oracle mode under data/). Serves 127.0.0.1:PORT one connection at a time, on one thread: each
 * connection sends one line "Component ETF-XML" and gets one line "code ETF-XML".
 */
public class Engine {
    private static final Class<?>[] COMPONENTS = {DataEntry.class, FeeCount.class, Accounting.class, Freeze.class, EtfFilter.class};

    public static void main(String[] args) throws Exception {
        open(System.getProperty("pay.jdbc", "jdbc:h2:./data/pay;MODE=Oracle"));
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            Log.info("serving 127.0.0.1:%d", port);
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (Exception e) {
                    Log.error(e, "connection failed");
                }
            }
        }
    }

    /** Registers the DataSource and the log; a new database gets schema.sql. */
    public static void open(String url) throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(url);
        Context.setInstance(DataSource.class, ds);
        Context.setInstance(ILog.class, Log.OUT);
        try (Connection conn = ds.getConnection();
             ResultSet rs = conn.getMetaData().getTables(null, null, "PUBPLTINF", null)) {
            if (!rs.next())
                conn.createStatement().execute("RUNSCRIPT FROM 'classpath:schema.sql' CHARSET 'UTF-8'");
        }
    }

    private static void serve(Socket socket) throws Exception {
        Context.pushInstance(Socket.class, socket);
        IPInterceptor guard = Context.getInstance(IPInterceptor.class);
        guard.setTarget(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            out.println(call(in.readLine()));
            return null;
        });
        guard.call();
    }

    /** Runs one request line and gives the reply line; commits when the component returns 0. */
    public static String call(String request) throws Exception {
        int space = request.indexOf(' ');
        String name = request.substring(0, space);
        Etf.set(DocumentHelper.parseText(request.substring(space + 1)).getRootElement());
        Method component = find(name);
        if (component == null)
            return "no component " + name;
        Parameter[] params = component.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            String field = params[i].getAnnotation(Named.class).value();
            args[i] = Etf.getChildValue(field);
            if (args[i] == null && !params[i].isAnnotationPresent(Optional.class))
                return "missing field " + field;
        }
        int code = -99;
        try {
            code = (Integer) component.invoke(null, args);
        } catch (InvocationTargetException e) {
            Log.error(e.getCause(), "%s failed", name);
        } finally {
            Context.getInstance(DBUtil.class).end(code == 0);
        }
        return code + " " + Etf.peek().asXML();
    }

    private static Method find(String name) {
        for (Class<?> type : COMPONENTS)
            for (Method method : type.getDeclaredMethods()) {
                Named named = method.getAnnotation(Named.class);
                if (named != null && named.value().equals(name))
                    return method;
            }
        return null;
    }
}
