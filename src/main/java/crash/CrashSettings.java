package crash;

import java.io.File;

public final class CrashSettings {
    /**
     * Set once in MainActivity before the crash handler is installed.
     */
    public static CrashSettings current;
    public final File crashRootDir;

    public CrashSettings(File crashRootDir) {
        this.crashRootDir = crashRootDir;
    }

    /** Makes the crash root directory ready before a report is written under it. */
    public void prepare() {
        // Also creates missing parents, and does nothing when the directory already exists.
        crashRootDir.mkdirs();
    }
}
