/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.log;

public class Loggers {
    /** The level a logger writes from: 0 everything, 1 info, 2 warn, 3 error. */
    public static int toLevel(String level) {
        return Integer.parseInt(level.trim());
    }
}
