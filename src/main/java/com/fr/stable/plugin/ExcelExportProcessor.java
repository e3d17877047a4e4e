/*
 * Plugin contract with one boolean query about exporting as XLSX.
 */
package com.fr.stable.plugin;

public interface ExcelExportProcessor {

    boolean isExportAsXLSX();
}
