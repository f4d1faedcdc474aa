/*
 * Writes tagged Android log messages only when debug mode is on, picking the log level from an
 * integer severity. One method logs a message string, the other logs a throwable's message
 * together with its stack trace. Debug mode is read once, from the system property
 * magnes.debug.mode, when the class initializes.
 */
package logging;

import android.util.Log;

public final class MagnesLogger {

  /**
   * Boolean.valueOf ignores case, so only the text true in any case turns logging on, and a
   * missing property falls back to false.
   */
  private static boolean debugMode =
      Boolean.valueOf(System.getProperty("magnes.debug.mode", Boolean.FALSE.toString()));

  // Severity: 0 = debug, 1 = info, 2 = warn, 3 = error.
  public static void log(Class<?> lassThatIsLogging, int severity, String message) {
    // Severities outside 0 to 3 match no case, so nothing is logged. The tag is the simple class
    // name, so a class foo.Bar logs under Bar.
    if (debugMode) {
      switch (severity) {
        case 0:
          Log.d(lassThatIsLogging.getSimpleName(),
              "****MAGNES DEBUGGING MESSAGE**** : " + message);
          break;
        case 1:
          Log.i(lassThatIsLogging.getSimpleName(),
              "****MAGNES DEBUGGING MESSAGE**** : " + message);
          break;
        case 2:
          Log.w(lassThatIsLogging.getSimpleName(),
              "****MAGNES DEBUGGING MESSAGE**** : " + message);
          break;
        case 3:
          if (debugMode) {
            Log.e(lassThatIsLogging.getSimpleName(),
                "****MAGNES DEBUGGING MESSAGE**** : " + message);
          }
          break;
      }
    }
  }

  /**
   * Uses the same level mapping as log. The text is throwable.getMessage(); when that is null, the
   * text ends in the word null. The throwable itself is passed too, so its stack trace is logged.
   */
  public static void logThrowable(Class<?> lassThatIsLogging, int severity, Throwable throwable) {
    if (debugMode) {
      switch (severity) {
        case 0:
          Log.d(lassThatIsLogging.getSimpleName(),
              "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
          break;
        case 1:
          Log.i(lassThatIsLogging.getSimpleName(),
              "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
          break;
        case 2:
          Log.w(lassThatIsLogging.getSimpleName(),
              "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
          break;
        case 3:
          if (debugMode) {
            Log.e(lassThatIsLogging.getSimpleName(),
                "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
          }
          break;
      }
    }
  }
}
