/*
 * A Future that also accepts a Runnable listener, which runs on a chosen Executor.
 */
package async;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V>
{
    void addListener(Runnable listener, Executor executor);
}
