package threadfilter;

import java.util.Arrays;
import java.util.HashSet;

public final class ThreadFilter {
    // The VM's own threads, by name or name prefix, that a crash report leaves out.
    public static final HashSet<String> ignoredNames = new HashSet<>(Arrays.asList(
            "Signal Catcher", "HeapTaskDaemon", "ReferenceQueueDaemon", "FinalizerDaemon",
            "FinalizerWatchdogDaemon", "Jit thread pool", "Profile Saver", "Binder:", "RenderThread"));
}
