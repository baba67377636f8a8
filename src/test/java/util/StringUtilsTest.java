/*
 * Checks StringUtils' null, empty and blank tests and its fallback helpers: null or empty input
 * takes the fallback, and non-empty input is returned as it is.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void emptyBlankAndFallbacks() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isNullOrEmpty(""));
        // A lone space counts as content for isEmpty but is blank for isBlank, and the next two
        // checks separate these two cases.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a "));

        assertEquals("N/A", StringUtils.orDefault(null, "N/A"));
        assertEquals("N/A", StringUtils.orDefault("", "N/A"));
        assertEquals("Truck 7", StringUtils.valueOrDefault("Truck 7", ""));
    }
}
