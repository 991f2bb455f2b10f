// Stand-in for the host's log API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.log;

import java.util.Arrays;

/**
 * Console logger. Errors always go to System.err. Debug, entering and exiting lines go to
 * System.out, and only when debug is enabled with -Dlm.debug=true.
 */
public class Logger {

    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public boolean isDebugEnabled() {
        return Boolean.getBoolean("lm.debug");
    }

    public void debug(String source, String msg) {
        out("DEBUG " + source + " " + msg);
    }

    public void entering(String className, String method) {
        out("> " + className + " " + method);
    }

    public void entering(String className, String method, Object param) {
        out("> " + className + " " + method + " " + param);
    }

    public void entering(String className, String method, Object[] params) {
        out("> " + className + " " + method + " " + Arrays.toString(params));
    }

    public void exiting(String className, String method) {
        out("< " + className + " " + method);
    }

    public void exiting(String className, String method, Object ret) {
        out("< " + className + " " + method + " " + ret);
    }

    public void exiting(String className, String method, Object[] ret) {
        out("< " + className + " " + method + " " + Arrays.toString(ret));
    }

    public void error(String className, String method, String msg, Throwable t) {
        System.err.println("[" + name + "] ERROR " + className + " " + method
            + (msg != null ? " " + msg : ""));
        if (t != null) {
            t.printStackTrace();
        }
    }

    private void out(String line) {
        if (isDebugEnabled()) {
            System.out.println("[" + name + "] " + line);
        }
    }
}
