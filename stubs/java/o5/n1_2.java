// Stands in for firebase-auth-api's executor factory (an obfuscated zz* class with no public
// name): one background executor, whatever the priority.
package o5;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class n1_2 {
    private static final n1_2 instance = new n1_2();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static n1_2 a() {
        return instance;
    }

    public ExecutorService f(h2_2 priority) {
        return executor;
    }
}
