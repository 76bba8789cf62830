/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.log;

/** Hands each entry to every handler it holds. */
public class MixedLogHandler extends TdFileHandler {
    private final TdFileHandler[] handlers;

    public MixedLogHandler(TdFileHandler... handlers) {
        super(null);
        this.handlers = handlers;
    }

    @Override
    public void publish(String entry) {
        for (TdFileHandler handler : handlers)
            handler.publish(entry);
    }
}
