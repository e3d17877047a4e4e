/*
 * Plugin contract that supplies an ExcelExportProcessor; the tests register one under the marked
 * name ExtraClassManager.
 */
package com.fr.stable.plugin;

public interface ExtraClassManagerProvider {

    ExcelExportProcessor getExcelExportProcessor();
}
