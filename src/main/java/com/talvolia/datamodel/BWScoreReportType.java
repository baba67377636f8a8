/*
 * Three fixed constants naming the kinds of score report.
 */
package com.talvolia.datamodel;

public enum BWScoreReportType {
    DEFAULT, LAFARGE, ACCUSCORE
}
