package com.fr.base.chart;

/**
 * 图表画笔的基类，ChartWebSource.getChartPainter 取出的类型
 */
public abstract class BaseChartPainter {
}
