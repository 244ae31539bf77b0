package exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {
    /** The printed stack trace with its causes, or "" when there is no throwable. */
    public static String stackTraceOf(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        // PrintWriter over a StringWriter adds no buffer, so the text is complete without a flush.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
