/*
 * Kinds of crash a report can name; JAVA is the only constant.
 */
package crash;

public enum CrashType {
    JAVA
}
