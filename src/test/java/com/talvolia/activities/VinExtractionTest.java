/*
 * Calls VINScannerActivity.extractVin as a plain static function, with no Android runtime. A bare
 * VIN, a marked one with spaces, and text holding two VINs all give the first VIN. Runs that are
 * too short, too long, or joined to a lowercase letter give an empty string.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The VIN taken from a scanned code: the last 17 characters of the first run of 17 to 21
 * capitals and digits, spaces ignored.
 */
public class VinExtractionTest {

    @Test
    public void takesTheLast17OfTheFirstRun() {
        assertEquals("1HGCM82633A004352", VINScannerActivity.extractVin("1HGCM82633A004352"));
        // A Code 39 label with a leading "I" and spaces: 18 characters, the first is dropped.
        assertEquals("1HGCM82633A004352", VINScannerActivity.extractVin("I1HGC M826 33A004352"));
        // The colon, comma and spaces break the text into runs, and the first valid run wins over
        // the second VIN.
        assertEquals("1HGCM82633A004352", VINScannerActivity.extractVin("VIN: 1HGCM82633A004352, 2FTRX18W1XCA01234"));
    }

    @Test
    public void rejectsShortLongAndLowercaseRuns() {
        // 16 characters, one short of the minimum.
        assertEquals("", VINScannerActivity.extractVin("1HGCM82633A00435"));
        // 22 characters, one over the 21 limit.
        assertEquals("", VINScannerActivity.extractVin("1HGCM82633A0043521234X"));
        // Seventeen valid characters follow the lowercase x, yet the joined run is rejected.
        assertEquals("", VINScannerActivity.extractVin("x1HGCM82633A004352"));
    }
}
