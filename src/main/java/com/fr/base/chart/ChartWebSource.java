package com.fr.base.chart;

import com.fr.base.FRContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores the temporary chart source info for the related web session.
 */
public class ChartWebSource {
	
	// 超过这个数量就清空全部缓存
	private final static int MAX_SOURCE_SIZE = 1000; 
	
	private static Map sessionMap = new ConcurrentHashMap();
	
	public ChartWebSource() {
	}
	
	/**
	 * Put a temporary ChartBook into the container.
	 * 
	 * @param session
	 *            The WebSessionID identified which ChartBook to be accessed.
	 * @param chartID
	 *            The ChartID identified the ChartBook.
	 * @param value
	 *            The ChartBook ready to be put into the container.
	 * 
	 */
	public static void putChartSource(String session, String chartID,
			Object value) {
		synchronized (sessionMap) {
			if (sessionMap.size() > MAX_SOURCE_SIZE) {
				sessionMap.clear();
			}
			if (sessionMap.get(session) == null) {
				sessionMap.put(session, Collections.synchronizedMap(new HashMap()));
			}
			Map map = (Map) sessionMap.get(session);
			map.put(chartID, value);
		}
	}

	/**
	 * Get the ChartBook instance from the container, which is identified by the
	 * session and ChartID.
	 * 
	 * @param session
	 *            current session
	 * @param chartID
	 *            The ChartID of the ChartBook
	 * @return the stored ChartBook, or null.
	 */
	public static Object getChartSource(String session, String chartID) {
		synchronized (session) {
			Map map = (Map) sessionMap.get(session);
			if (map != null) {
				return map.get(chartID);
			}
			return null;
		}
	}

	public static BaseChartPainter getChartPainter(String sessionID, String chartID) {
		Map map = (Map) sessionMap.get(sessionID);
		BaseChartPainter painter = null;
		try{
			painter = (BaseChartPainter) map.get(chartID);
		} catch (Exception e) {			
			FRContext.getLogger().error("Null ChartPainter : " + e.getMessage(), e);
		}
		return painter;
	}
	
	/**
	 * Remove the ChartBook associated with the session and chartID from
	 * the container.
	 * 
	 * @param session
	 *            current session
	 * @param chartID
	 *            The ChartID of the ChartBook
	 */
	public static void removeChartSource(String session, String chartID) {
		Map map = (Map) sessionMap.get(session);
		if (map != null) {
			map.remove(chartID);
		}
	}

	/**
	 * Clear the container of the session.
	 * 
	 * @param session
	 *            current session
	 */
	public static void clear(String session) {
		sessionMap.remove(session);
	}

	/**
	 * Check whether the container contains the ChartBook.
	 * 
	 * @param session
	 *            current session
	 * @param chartID
	 *            The ChartID of the ChartBook
	 * @return true if contains
	 */
	public static boolean containsChartSource(String session, String chartID) {
		Map map = (Map) sessionMap.get(session);
		return map == null ? false : map.containsKey(chartID);
	}
}
