/*
 * Names the cache a stored journey belongs to; only one constant exists.
 */
package app.journeys;

/**
 * Which cache a stored journey belongs to; kept in JourneyEntity's cache column.
 */
public enum CacheType {
    __single_cache__
}
