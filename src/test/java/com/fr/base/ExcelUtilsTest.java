/*
 * Checks ExcelUtils cell reading on XLSX and XLS workbooks built in memory. One row holds nine
 * cells of different kinds, its formulas are evaluated, and each reader's results are compared
 * with the expected Java types. Every cell is read twice: once keeping formulas as FormulaProvider
 * objects and once taking their cached values. The tests also pin printWidth2Design conversions
 * and the POI availability check. That check must fail until an ExtraClassManager reporting XLSX
 * export is registered in StableFactory.
 */
package com.fr.base;

import com.fr.stable.FormulaProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExcelExportProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.util.Date;
import java.util.function.Function;

import static org.junit.Assert.*;

public class ExcelUtilsTest {

    /**
     * A fixed instant shared by the date cell that is written and the assertion that reads it
     * back.
     */
    private static final Date DATE = new Date(1500000000000L);

    // 一行：文本、整数、长整数、小数、日期、布尔、错误、空、公式
    private static Row fillRow(Workbook book) {
        // Each call creates a new sheet, so the row is row 0 of a fresh sheet.
        Row row = book.createSheet().createRow(0);
        // Holds a non-breaking space, while assertPlainValues expects an ordinary space, so the
        // readers must convert it.
        row.createCell(0).setCellValue("a\u00a0b");
        row.createCell(1).setCellValue(42);
        // 10000000000 exceeds Integer.MAX_VALUE (2147483647), so this cell is expected back as a
        // Long, while 42 fits an Integer.
        row.createCell(2).setCellValue(10000000000d);
        row.createCell(3).setCellValue(1.5);
        CellStyle dateStyle = book.createCellStyle();
        // The date format is what marks this numeric cell as a date; the test expects a Date back.
        dateStyle.setDataFormat(book.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        Cell date = row.createCell(4);
        date.setCellValue(DATE);
        date.setCellStyle(dateStyle);
        row.createCell(5).setCellValue(true);
        // Stored as an error code; the readers are expected to return that code as decimal text.
        row.createCell(6).setCellErrorValue(FormulaError.DIV0.getCode());
        // Created but never given a value, so it is a blank cell that is expected to read as an
        // empty string.
        row.createCell(7);
        // Uses absolute and mixed references; the formula reader is expected to return the text
        // without dollar signs, as B1+C1.
        row.createCell(8).setCellFormula("$B$1+C$1");
        // Evaluation caches 42 + 10000000000 = 10000000042 in cell 8, which is what the no-formula
        // reader returns.
        book.getCreationHelper().createFormulaEvaluator().evaluateAll();
        return row;
    }

    /**
     * Covers cells 0 to 7, whose values are the same whether or not formulas are kept; the caller
     * checks cell 8.
     */
    private static void assertPlainValues(Object[] values) {
        assertEquals("a b", values[0]);
        assertEquals(Integer.valueOf(42), values[1]);
        assertEquals(Long.valueOf(10000000000L), values[2]);
        assertEquals(Double.valueOf(1.5), values[3]);
        assertEquals(DATE, values[4]);
        assertEquals(Boolean.TRUE, values[5]);
        assertEquals("" + FormulaError.DIV0.getCode(), values[6]);
        assertEquals("", values[7]);
    }

    private static void assertRead(Row row, Function<Cell, Object> read, Function<Cell, Object> readNoFormula) {
        // Nine slots, one for each cell fillRow creates.
        Object[] values = new Object[9];
        for (int i = 0; i < values.length; i++) {
            values[i] = read.apply(row.getCell(i));
        }
        assertPlainValues(values);
        assertEquals("B1+C1", ((FormulaProvider) values[8]).getContent());
        for (int i = 0; i < values.length; i++) {
            values[i] = readNoFormula.apply(row.getCell(i));
        }
        assertPlainValues(values);
        // The cached sum 10000000042 is beyond the int range, so it comes back as a Long.
        assertEquals(Long.valueOf(10000000042L), values[8]);
        // Cell 9 was never created, so getCell returns null, and the reader must turn that null
        // into an empty string.
        assertEquals("", read.apply(row.getCell(9)));
    }

    @Test
    public void readXlsxCells() {
        assertRead(fillRow(new XSSFWorkbook()), ExcelUtils::getCellValue, ExcelUtils::getCellValueNoFormula);
    }

    @Test
    public void readXlsCells() {
        // The same XLS row is read through the generic methods and through the HSSF ones; the
        // casts hold because an HSSFWorkbook creates HSSFCell instances.
        Row row = fillRow(new HSSFWorkbook());
        assertRead(row, ExcelUtils::getCellValue, ExcelUtils::getCellValueNoFormula);
        assertRead(row, cell -> ExcelUtils.getHSSFCellValue((HSSFCell) cell),
                cell -> ExcelUtils.getHSSFCellValueNoFormula((HSSFCell) cell));
    }

    @Test
    public void printWidth2Design() {
        // Pins input/output pairs; the last three inputs are not multiples of 256.
        assertEquals(0, ExcelUtils.printWidth2Design((short) 0));
        assertEquals(180, ExcelUtils.printWidth2Design((short) 256));
        assertEquals(60, ExcelUtils.printWidth2Design((short) 87));
        assertEquals(74, ExcelUtils.printWidth2Design((short) 107));
        assertEquals(93, ExcelUtils.printWidth2Design((short) 134));
    }

    @Test
    public void checkPOI() {
        // With nothing registered under ExtraClassManager, the check must throw with exactly this
        // message.
        try {
            ExcelUtils.checkPOI();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Excel 2007 export needs the POI library", e.getMessage());
        }
        // Registers a provider whose processor reports XLSX export; it stays in StableFactory's
        // static map for the rest of the JVM.
        StableFactory.registerMarkedObject("ExtraClassManager", new ExtraClassManagerProvider() {
            public ExcelExportProcessor getExcelExportProcessor() {
                return new ExcelExportProcessor() {
                    public boolean isExportAsXLSX() {
                        return true;
                    }
                };
            }
        });
        // Once the provider is registered, the boolean check must be true and checkPOI must return
        // without throwing.
        assertTrue(ExcelUtils.checkPOIJarExist());
        ExcelUtils.checkPOI();
    }
}
