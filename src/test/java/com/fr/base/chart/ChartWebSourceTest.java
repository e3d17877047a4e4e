package com.fr.base.chart;

import org.junit.Test;

import static org.junit.Assert.*;

public class ChartWebSourceTest {

    @Test
    public void sessionStore() {
        ChartWebSource.putChartSource("s1", "c1", "source");
        assertEquals("source", ChartWebSource.getChartSource("s1", "c1"));
        assertTrue(ChartWebSource.containsChartSource("s1", "c1"));
        assertNull(ChartWebSource.getChartSource("s2", "c1"));
        ChartWebSource.removeChartSource("s1", "c1");
        assertFalse(ChartWebSource.containsChartSource("s1", "c1"));
        ChartWebSource.putChartSource("s1", "c2", "source");
        ChartWebSource.clear("s1");
        assertFalse(ChartWebSource.containsChartSource("s1", "c2"));
    }

    @Test
    public void chartPainter() {
        BaseChartPainter painter = new BaseChartPainter() {
        };
        ChartWebSource.putChartSource("p1", "painter", painter);
        ChartWebSource.putChartSource("p1", "other", "not a painter");
        assertSame(painter, ChartWebSource.getChartPainter("p1", "painter"));
        assertNull(ChartWebSource.getChartPainter("p1", "other"));
        assertNull(ChartWebSource.getChartPainter("unknown", "painter"));
    }
}
