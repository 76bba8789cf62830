/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.log;

/** A log; the arguments are applied printf-style only when some are given. */
public interface ILog {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable t, String msg, Object... args);

    void ignore(Throwable t);
}
