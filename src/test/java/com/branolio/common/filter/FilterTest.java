/*
 * Checks the filter types through two subclasses: StartsWith extends StringFilter and Contains
 * extends AbstractSearchFilter. The first test sets the search text through setValues, setArgs and
 * the getters, and checks that matches reads the same text. The second test combines both
 * subclasses with AndFilter and OrFilter, plus the ANY and NONE constants.
 */
package com.branolio.common.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FilterTest {

    /** A 3.1 string filter, as the older screens write them. */
    static class StartsWith extends StringFilter {
        StartsWith() {
            // The integer is passed to the superclass as it stands; the test does not depend on
            // its value.
            super(7);
        }

        @Override
        public boolean matches(Object x) {
            // Reads its text with getStringArg, so setValues and setArgs must both feed that
            // getter.
            return x.toString().startsWith(getStringArg());
        }
    }

    /** A 4.0 search filter, as the newer registry writes them. */
    static class Contains extends AbstractSearchFilter {
        Contains() {
            super(8);
        }

        @Override
        public boolean matches(Object value) {
            // Both sides are lower-cased, so "CaB" matches "xcabx".
            return value.toString().toLowerCase().contains(getText().toLowerCase());
        }
    }

    @Test
    void searchTextSetThroughEitherNameIsTheOneTheFilterReads() {
        StartsWith older = new StartsWith();
        older.setValues(new Object[] { "ab" });
        assertTrue(older.matches("abc"));
        assertFalse(older.matches("cab"));
        older.setArgs(new Object[] { "c" });
        assertTrue(older.matches("cab"));
        // After setArgs, getValues reports the newer text, so both setters share one stored value.
        assertEquals("c", older.getValues().get(0));

        Contains newer = new Contains();
        // A new search filter starts with empty text, and every string contains the empty string,
        // so anything matches.
        assertEquals("", newer.getSearchString());
        assertTrue(newer.matches("anything"));
        // The integer in the first slot is skipped; getPattern reports the string element, "CaB".
        newer.setValues(new Object[] { 3, "CaB" });
        assertEquals("CaB", newer.getPattern());
        assertTrue(newer.matches("xcabx"));
        assertFalse(newer.matches("cb"));
    }

    @Test
    void combinedFiltersMatchAllOrAny() {
        StartsWith startsWithA = new StartsWith();
        startsWithA.setArgs(new Object[] { "a" });
        Contains containsZ = new Contains();
        containsZ.setValues(new Object[] { "z" });

        // "az" passes both parts, while "ab" fails Contains; for OrFilter one passing part is
        // enough.
        Filter2 and = new AndFilter(startsWithA, containsZ);
        Filter2 or = new OrFilter(Arrays.<Filter2>asList(startsWithA, containsZ));
        assertTrue(and.matches("az"));
        assertFalse(and.matches("ab"));
        assertTrue(or.matches("ab"));
        assertTrue(or.matches("bz"));
        assertFalse(or.matches("bc"));
        // ANY combined with NONE in an AndFilter rejects everything.
        assertFalse(new AndFilter(Filter2.ANY, Filter.NONE).matches("a"));
    }
}
