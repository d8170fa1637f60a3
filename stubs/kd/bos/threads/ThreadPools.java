// Stand-in for the host platform: its thread pools, here a fixed pool of the JDK.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    public static ExecutorService newExecutorService(String poolName, int size) {
        return Executors.newFixedThreadPool(size);
    }
}
