/*
 * Builds the header object of a crash report from the package name, the installed version and the
 * crash type. It then nests that header under "header" in the caller's report builder.
 */
package crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import json.JsonBuilder;

public final class CrashContextAssembly {
    private final Context context;

    public CrashContextAssembly(Context context) {
        this.context = context;
    }

    /** Adds the app's header (package, version and crash type) to the report. */
    public JsonBuilder assemble(CrashType crashType, JsonBuilder report) {
        JsonBuilder header = new JsonBuilder();
        header.put("package", context.getPackageName());
        // If the package lookup fails, both version fields are left out, and the header still
        // carries package and crash_type.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            header.put("version_name", info.versionName);
            header.put("version_code", info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException unused) {
        }
        // The enum constant's name goes in as text, so a Java crash reads "JAVA".
        header.put("crash_type", crashType.name());
        // JsonBuilder.put returns the same builder, so the caller gets its own report back with
        // the header added.
        return report.put("header", header.json);
    }
}
