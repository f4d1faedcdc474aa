// Stands in for firebase-auth-api's executor factory (an obfuscated zz* class with no public
// name): one background executor, whatever the priority.
package authapi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {
    private static final ExecutorFactory instance = new ExecutorFactory();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ExecutorFactory getInstance() {
        return instance;
    }

    public ExecutorService getExecutor(ExecutorPriority priority) {
        return executor;
    }
}
