// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager;

/**
 * A one-shot timer. It fires once; reset arms it again.
 */
public interface Alarm {

    /** The context object given when the alarm was created. */
    Object getContext();

    /** Arms the alarm again to fire after ms milliseconds, replacing any pending firing. */
    void reset(int ms);
}
