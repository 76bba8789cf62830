/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.engine.context;

import mirevel.log.ILog;
import mirevel.log.TdFileHandler;
import mirevel.log.TdLogger;

/** The engine's log, on standard output. */
public class Log {
    public static final ILog OUT = new TdLogger("engine", 1, new TdFileHandler(null));

    public static void info(String msg, Object... args) {
        OUT.info(msg, args);
    }

    public static void error(String msg, Object... args) {
        OUT.error(msg, args);
    }

    public static void error(Throwable t, String msg, Object... args) {
        OUT.error(t, msg, args);
    }

    public static void ignore(Throwable t) {
        OUT.ignore(t);
    }
}
