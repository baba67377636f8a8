/*
 * Two-valued choice between metric and imperial display units.
 */
package app.common;

/**
 * The units distances and weights are shown in, chosen from the device's country.
 */
public enum UnitSystem {
    METRIC,
    IMPERIAL
}
