/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

public class TdLogger implements ILog {
    private final String name;
    private final int level;
    private final TdFileHandler handler;

    public TdLogger(String name, int level, TdFileHandler handler) {
        this.name = name;
        this.level = level;
        this.handler = handler;
    }

    public void info(String msg, Object... args) {
        write(1, "INFO", null, msg, args);
    }

    public void warn(String msg, Object... args) {
        write(2, "WARN", null, msg, args);
    }

    public void error(String msg, Object... args) {
        write(3, "ERROR", null, msg, args);
    }

    public void error(Throwable t, String msg, Object... args) {
        write(3, "ERROR", t, msg, args);
    }

    public void ignore(Throwable t) {
        write(0, "IGNORE", t, "", new Object[0]);
    }

    private void write(int at, String tag, Throwable t, String msg, Object[] args) {
        if (at < level)
            return;
        StringBuilder entry = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(System.currentTimeMillis()))
                .append(' ').append(tag).append(" [").append(name).append("] ")
                .append(args == null || args.length == 0 ? msg : String.format(msg, args));
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            entry.append(System.lineSeparator()).append(trace);
        }
        handler.publish(entry.toString());
    }
}
