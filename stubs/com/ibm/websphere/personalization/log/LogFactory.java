// Stand-in for the host's log API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.log;

/**
 * Hands out console loggers.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Logger getLog(Class<?> owner) {
        return new Logger(owner.getName());
    }
}
