/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.interceptor;

import java.util.concurrent.Callable;

/** Guards a target: call() decides whether the target runs. */
public interface Interceptor extends Callable<Object> {
    void setTarget(Callable callable);
}
