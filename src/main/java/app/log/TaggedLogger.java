/*
 * Writes to android.util.Log under one tag and puts a bracketed list of prefixes before each
 * message. The constructor builds the prefix once and records the lowest priority that
 * Log.isLoggable accepts for the tag. Only verbose checks that level; error, info and the fatal
 * methods always call Log. Arguments trigger String.format in Locale.US.
 */
package app.log;

import android.util.Log;

import java.util.Locale;

import com.google.android.gms.common.internal.GmsLogger;

public class TaggedLogger {
    private final GmsLogger gmsLogger;
    private final int level;
    private final String prefix;
    private final String tag;

    public TaggedLogger(String tag, String... prefixes) {
        String prefixText;
        int count = prefixes.length;
        // With no prefixes the prefix is empty, so messages are logged unchanged.
        if (count == 0) {
            prefixText = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (int index = 0; index < count; index++) {
                String part = prefixes[index];
                // A length greater than 1 means text already follows '[', so commas go only
                // between parts. ("a","b") gives "[a,b] ", and an empty first part gives ("","b")
                // → "[b] ".
                if (builder.length() > 1) {
                    builder.append(",");
                }
                builder.append(part);
            }
            prefixText = builder.append("] ").toString();
        }
        this.prefix = prefixText;
        this.tag = tag;
        this.gmsLogger = new GmsLogger(tag);
        // Lowest priority (VERBOSE = 2 up to ASSERT = 7) that is loggable for this tag
        int minLevel = Log.VERBOSE;
        while (minLevel <= Log.ASSERT && !Log.isLoggable(this.tag, minLevel)) {
            minLevel++;
        }
        // If no priority is loggable, the loop stops at 8 and isLoggable returns false for every
        // standard priority.
        this.level = minLevel;
    }

    public void errorWithCause(String message, java.lang.Throwable cause, Object... args) {
        Log.e(this.tag, formatMessage(message, args), cause);
    }

    public void error(String message, Object... args) {
        Log.e(this.tag, formatMessage(message, args));
    }

    protected String formatMessage(String message, Object... args) {
        String text;
        // Without arguments the message is used as it is, so a literal '%' is never read as a
        // format specifier.
        if (args == null || args.length <= 0) {
            text = message;
        } else {
            text = String.format(Locale.US, message, args);
        }
        return this.prefix.concat(text);
    }

    public void info(String message, Object... args) {
        Log.i(this.tag, formatMessage(message, args));
    }

    public boolean isLoggable(int priority) {
        // For example, a level of 4 (INFO) makes priority 2 (VERBOSE) not loggable while 6 (ERROR)
        // is loggable.
        return this.level <= priority;
    }

    public void verbose(String message, Object... args) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(this.tag, formatMessage(message, args));
        }
    }

    public void fatalWithCause(String message, java.lang.Throwable cause, Object... args) {
        Log.wtf(this.tag, formatMessage(message, args), cause);
    }

    public void fatal(java.lang.Throwable cause) {
        // Only the throwable is logged, with no prefix.
        Log.wtf(this.tag, cause);
    }
}
