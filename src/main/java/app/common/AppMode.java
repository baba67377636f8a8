/*
 * Lists the nine screen modes, with UNDEFINED first as ordinal 0.
 */
package app.common;

/**
 * The tab a screen belongs to. Each tab screen sets it as its screenState; UNDEFINED is a screen
 * outside the tabs.
 */
public enum AppMode {
    UNDEFINED,
    MESSAGES,
    JOBLOGS,
    SCORE,
    JOBS,
    TRIPS,
    STATUS,
    COLLECTOR,
    SETTINGS
}
