/*
 * Checks ordering and parsing rules in the bubble data classes: SortEntry.COMPARATOR,
 * NamedEntry.NAME_ORDER, LevelCounter's level thresholds and ObjectTemplate's index list. Each
 * test sets public fields directly, then compares a compact string or array against the expected
 * result.
 */
package com.game.bubble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DataRulesTest {

    private static SortEntry entry(int priority, boolean highlight, String label) {
        SortEntry e = new SortEntry();
        e.priority = (byte) priority;
        e.highlight = highlight;
        e.label = label;
        return e;
    }

    @Test
    public void sortEntriesByPriorityThenHighlightThenLabelDescending() {
        List<SortEntry> list = new ArrayList<>();
        list.add(entry(1, false, "a"));
        list.add(entry(1, true, "a"));
        list.add(entry(5, false, "a"));
        list.add(entry(1, false, "c"));
        Collections.sort(list, SortEntry.COMPARATOR);
        StringBuilder order = new StringBuilder();
        for (SortEntry e : list) {
            // Each entry prints as its priority, a "*" when highlighted, then its label, so the
            // whole order reads as one string.
            order.append(e.priority).append(e.highlight ? "*" : "").append(e.label).append(' ');
        }
        // Trace: priority 5 comes first. Among the priority-1 entries the highlighted one leads,
        // then labels run descending, "c" before "a".
        assertEquals("5a 1*a 1c 1a ", order.toString());
    }

    @Test
    public void namedEntriesPutDirectoriesFirstThenNamesDescending() {
        List<NamedEntry> list = new ArrayList<>();
        for (String s : new String[]{"a", "/b", "c", "/a"}) {
            NamedEntry e = new NamedEntry();
            e.directory = s.startsWith("/");
            // The "/" only marks a directory; it is stripped from the stored name.
            e.name = s.replace("/", "");
            list.add(e);
        }
        Collections.sort(list, NamedEntry.NAME_ORDER);
        StringBuilder order = new StringBuilder();
        for (NamedEntry e : list) {
            order.append(e.directory ? "/" : "").append(e.name).append(' ');
        }
        // Directories "b" and "a" come before plain names, and each group runs in descending name
        // order.
        assertEquals("/b /a c a ", order.toString());
    }

    @Test
    public void levelCounterThresholds() {
        LevelCounter c = new LevelCounter(0);
        // 20 gives level 0, 21 and 25 give 1, and 26 gives 2, so the steps lie between 20 and 21
        // and between 25 and 26.
        int[] values = {20, 21, 25, 26};
        int[] levels = {0, 1, 1, 2};
        for (int i = 0; i < values.length; i++) {
            c.value = values[i];
            assertEquals(levels[i], c.getLevel());
        }
    }

    @Test
    public void objectTemplateIndicesSplitOnSemicolonsAndEmptyGivesNone() {
        ObjectTemplate t = new ObjectTemplate(1);
        // An empty list gives an empty array rather than a single 0; the next list shows that
        // negative values parse too.
        t.indexList = "";
        assertArrayEquals(new int[0], t.getIndices());
        t.indexList = "3;14;-2";
        assertArrayEquals(new int[]{3, 14, -2}, t.getIndices());
    }
}
