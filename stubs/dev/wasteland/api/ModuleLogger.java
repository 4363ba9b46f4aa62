// Stand-in for the module loader's ModuleLogger, with only what FreeFlyModule uses.
package dev.wasteland.api;

/**
 * Logs one named event a call; the text is a format string and its arguments.
 */
public interface ModuleLogger {
    void info(String event, String format, Object... arguments);

    void error(String event, Throwable error, String format, Object... arguments);
}
