/*
 * Exercises ChartWebSource as a static store of chart sources keyed by session id and chart id.
 * The tests cover put, get, contains, remove, clearing a whole session, typed painter lookup, and
 * puts from several threads at once. Each test uses its own session ids, so their entries do not
 * meet in the shared store.
 */
package com.fr.base.chart;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.*;

public class ChartWebSourceTest {

    @Test
    public void sessionStore() {
        ChartWebSource.putChartSource("s1", "c1", "source");
        assertEquals("source", ChartWebSource.getChartSource("s1", "c1"));
        assertTrue(ChartWebSource.containsChartSource("s1", "c1"));
        // The same chart id under another session is absent, so a lookup depends on both keys.
        assertNull(ChartWebSource.getChartSource("s2", "c1"));
        ChartWebSource.removeChartSource("s1", "c1");
        assertFalse(ChartWebSource.containsChartSource("s1", "c1"));
        ChartWebSource.putChartSource("s1", "c2", "source");
        // clear drops every chart of the session, here c2.
        ChartWebSource.clear("s1");
        assertFalse(ChartWebSource.containsChartSource("s1", "c2"));
        // Removing from a session that was already cleared is expected to finish without an
        // exception.
        ChartWebSource.removeChartSource("s1", "c2");
    }

    @Test
    public void concurrentPutsKeepEveryEntry() throws Exception {
        List<Callable<Void>> writers = new ArrayList<Callable<Void>>();
        for (int t = 0; t < 4; t++) {
            final String writer = "w" + t;
            writers.add(() -> {
                for (int c = 0; c < 2000; c++) {
                    for (int s = 0; s < 10; s++) {
                        // each call builds a new, equal session string
                        ChartWebSource.putChartSource("race" + s, writer + c, c);
                    }
                }
                return null;
            });
        }
        // One thread per writer, so all four run at once; future.get rethrows any failure a writer
        // hit.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (Future<Void> future : pool.invokeAll(writers)) {
            future.get();
        }
        pool.shutdown();
        for (int s = 0; s < 10; s++) {
            for (int t = 0; t < 4; t++) {
                for (int c = 0; c < 2000; c++) {
                    assertTrue(ChartWebSource.containsChartSource("race" + s, "w" + t + c));
                }
            }
            // Clears each race session so its 8000 entries leave the static store.
            ChartWebSource.clear("race" + s);
        }
    }

    @Test
    public void chartPainter() {
        BaseChartPainter painter = new BaseChartPainter() {
        };
        // One session holds both a painter and a plain string.
        ChartWebSource.putChartSource("p1", "painter", painter);
        ChartWebSource.putChartSource("p1", "other", "not a painter");
        assertSame(painter, ChartWebSource.getChartPainter("p1", "painter"));
        // A source that is not a painter gives null rather than a ClassCastException.
        assertNull(ChartWebSource.getChartPainter("p1", "other"));
        // An unknown session also gives null.
        assertNull(ChartWebSource.getChartPainter("unknown", "painter"));
    }
}
