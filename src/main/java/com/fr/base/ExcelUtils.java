/*
 * Converts Apache POI spreadsheet cells into plain Java values for import. Strings have
 * non-breaking spaces replaced by ordinary spaces, and numbers become either dates or numbers.
 * Booleans become Boolean objects, and error codes become strings. Formula cells either keep the
 * formula text, wrapped in the object registered under "Formula", or yield their cached result.
 * There are two parallel paths, one for HSSFCell (xls) and one for the generic Cell. Both strip
 * `$` absolute-reference markers before wrapping formulas. The class also converts POI column
 * widths to design pixels and reports whether xlsx export is available.
 */
package com.fr.base;

import com.fr.general.Inter;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;

public class ExcelUtils {

    // 扩展名
    public static final String XLS = "xls";
    public static final String XLSX = "xlsx";

    // ASCII编码：normal and latin
    private static final char ASCII_NORMAL = (char) 32;
    /**
     * Character 160 is the Unicode non-breaking space; string cells map it to character 32 so that
     * imported text compares and trims like normal spaces.
     */
    private static final char ASCII_LATIN = (char) 160;

    // RATE：poi打印纸单位 * RATE = excel中 1/256 字符宽度，bolck: 1个gap的宽度
    private static final double RATE = (double) 192 / 256;

    // Excel中一个字符宽度 75 - 256
    private static final int BLOCK_UNITS = 4;
    /**
     * Added before dividing by 70 in printWidth2Design, so the 70-unit blocks and the remainder
     * are measured from a shifted width.
     */
    private static final int WIDTH_OFFSET = 30;
    // 数字周围的横向空隙大小
    private static final int COL_WIDTH_20 = 20;
    /**
     * Together with COL_WIDTH_20 and COL_WIDTH_70, these bounds split a remainder of 0..69 into
     * four buckets that subtract 0, 1, 2 or 3 extra units.
     */
    private static final int COL_WIDTH_40 = 40;
    private static final int COL_WIDTH_50 = 50;
    private static final int COL_WIDTH_70 = 70;

    /**
     * Matches references that start with `$`, such as `$A$1` or `$A1`.
     */
    private static final Pattern PATTERN_$_COLUMNROW_1 = Pattern.compile("[\\$]{1}[a-zA-Z]+[\\$]?[1-9][0-9]*");
    /**
     * Matches references with only the row fixed, such as `B$2`. Pattern 1 cannot match these
     * because it needs a leading `$`.
     */
    private static final Pattern PATTERN_$_COLUMNROW_2 = Pattern.compile("[a-zA-Z]+[\\$]{1}[1-9][0-9]*");
    private static final Pattern PATTERN_$ = Pattern.compile("\\$");

    static {
        // Registers the Formula class under the key that string2formula passes to createXmlObject,
        // so formula cells can be wrapped once this class is loaded.
        StableFactory.registerXmlObject("Formula", Formula.class);
    }

    /**
     * poi打印纸单位：1/256 字符宽度 -> px
     *
     * @param poiWidth poi打印纸宽度
     * @return px
     */
    public static short printWidth2Design(short poiWidth) {
        // Zero and negative widths map to 0 and never reach the block arithmetic.
        if (poiWidth <= 0) {
            return 0;
        }
        // in Excel, the width unit of column is 1/256 of '0' char, but actually '0' is 1 px
        short width = (short) (RATE * poiWidth);
        // Excel中默认 75px = 256 字符宽度，但后续计算都是按照poi打印纸的标准计算，则此75:256 -> 192:256
        short cols = (short) (((width + WIDTH_OFFSET) / COL_WIDTH_70) * BLOCK_UNITS);
        // Example: poiWidth 2560 gives width 1920; 1950 / 70 = 27 blocks, so cols = 108, and rem =
        // 60 adds 3, returning 1920 - 111 = 1809. For poiWidth 256: width 192, 222 / 70 = 3
        // blocks, cols 12, rem 12 adds 0, result 180.
        short rem = (short) ((width + WIDTH_OFFSET) % COL_WIDTH_70);
        // For positive widths rem is always in 0..69, so exactly one branch applies; the upper
        // bound of 50 is inclusive in the third branch only.
        if (rem >= 0 && rem < COL_WIDTH_20) {
            cols += 0;// do nothing
        } else if (rem >= COL_WIDTH_20 && rem < COL_WIDTH_40) {
            cols += 1;
        } else if (rem >= COL_WIDTH_40 && rem <= COL_WIDTH_50) {
            cols += 2;
        } else if (rem > COL_WIDTH_50 && rem < COL_WIDTH_70) {
            cols += 3;
        }
        return (short) (width - cols);
    }

    /**
     * Excel Cell单元格取值函数
     *
     * @param cell 单元格
     * @return Object 返回单元格的值
     */
    public static Object getHSSFCellValue(HSSFCell cell) {
        // Formula cells come back as formula objects rather than computed values.
        return getHSSFCellValue(cell, false);
    }

    /**
     * @return 返回单元格的值单元格
     */
    public static Object getHSSFCellValueNoFormula(HSSFCell cell) {
        // Formula cells come back as their computed result instead of the formula.
        return getHSSFCellValue(cell, true);
    }

    /**
     * Returns "" for a null cell; a cell type not tested below leaves the result null. The Cell
     * path returns "" in that case instead.
     */
    private static Object getHSSFCellValue(HSSFCell cell, boolean unContainFormula) {
        if (cell == null) {
            return "";
        }

        Object cellValue = null;
        // 判断数据的类型
        if (cell.getCellType() == Cell.CELL_TYPE_STRING) { // 字符串
            // Copies the text into a char array so non-breaking spaces can be replaced in place
            // before building the result string.
            char[] cs = cell.getRichStringCellValue().getString().toCharArray();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] == ASCII_LATIN) {
                    cs[i] = ASCII_NORMAL;
                }
            }
            cellValue = String.valueOf(cs);
        } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) { // 数字
            if (HSSFDateUtil.isCellDateFormatted(cell)) { // 如果是date类型则 ，获取该cell的date值
                cellValue = cell.getDateCellValue();
            } else { // 纯数字
                // The double is passed through StableUtils' string conversion and then back into a
                // number, rather than being returned as a raw Double.
                cellValue = StableUtils.string2Number(StableUtils.convertNumberStringToString(new Double(cell
                        .getNumericCellValue()), true));
            }
        } else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) { // Boolean
            cellValue = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
        } else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) { // 公式
            cellValue = getCellFormulaValue(cell, unContainFormula);
        } else if (cell.getCellType() == Cell.CELL_TYPE_ERROR) { // ERROR
            // The error code byte is turned into its decimal text by string concatenation.
            cellValue = "" + cell.getErrorCellValue();
        } else if (cell.getCellType() == Cell.CELL_TYPE_BLANK) { // 空值
            cellValue = "";
        }
        return cellValue;
    }

    /**
     * Tries each result getter in turn: date or number, then string, then boolean. This relies on
     * POI's getters throwing when the cached result has another type. If all of them fail, it
     * falls back to wrapping the formula itself.
     */
    private static Object getExecutedFormulaValue(HSSFCell cell) {
        try {
            if (HSSFDateUtil.isCellDateFormatted(cell)) { // 如果是date类型则 ，获取该cell的date值
                return cell.getDateCellValue();
            } else { // 纯数字
                return StableUtils.string2Number(StableUtils.convertNumberStringToString(new Double(cell.getNumericCellValue()), true));
            }
        } catch (Exception e) {
            try {
                return cell.getStringCellValue();
            } catch (Exception e2) {
                try {
                    return cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
                } catch (Exception e3) {
                    return getCellFormulaValue(cell, false);
                }
            }
        }
    }

    /*
     * 获取单元格公式的值：不保留公式时取计算后的值，否则转换为公式对象
     */
    private static Object getCellFormulaValue(HSSFCell cell, boolean unContainFormula) {
        // Any exception while reading or wrapping the formula is swallowed, so this HSSF path
        // yields null on failure instead of throwing.
        if (unContainFormula) {
            return getExecutedFormulaValue(cell);
        }

        Object cellValue = null;
        try {
            String fString = cell.getCellFormula();
            if (fString != null) {
                // 只由等号组成的公式保持原样
                if (fString.trim().matches("^[\\=]+$")) {
                    cellValue = fString;
                } else {
                    cellValue = string2formula(resolveDColumnRowFString(fString));
                }
            } else {
                cellValue = string2formula(fString);
            }
        } catch (Exception e) {}

        return cellValue;
    }

    public static Object getCellValue(Cell cell) {
        return getCellValue(cell, false);
    }

    public static Object getCellValueNoFormula(Cell cell) {
        return getCellValue(cell, true);
    }

    public static Object getCellValue(Cell cell, boolean unContainFormula) {
        if (cell == null) {
            return "";
        }
        // 判断数据的类型
        return getTypedCellValue(cell, unContainFormula, cell.getCellType());
    }

	/**
	 * Takes the cell type as an argument so the formula branch can dispatch again on the cached
	 * result type. Unknown types yield "".
	 */
	private static Object getTypedCellValue(Cell cell, boolean unContainFormula, int cellType) {
        switch (cellType) {
            case Cell.CELL_TYPE_NUMERIC: // 数字
                // Numeric cells may still come back as a Date when their format is a date format.
                return getCellDateValue(cell);
            case Cell.CELL_TYPE_STRING: // 字符串
                return getCellStringValue(cell);
            case Cell.CELL_TYPE_BOOLEAN: // Boolean
                return getCellBooleanValue(cell);
            case Cell.CELL_TYPE_ERROR: // ERROR
                return getCellErrorValue(cell);
            case Cell.CELL_TYPE_FORMULA: // 公式
                return getCellFormulaValue(cell, unContainFormula);
            case Cell.CELL_TYPE_BLANK: // 空值
                return "";
        }
        return "";
    }

    private static Object getCellBooleanValue(Cell cell) {
        return cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
    }

    private static Object getCellErrorValue(Cell cell) {
        return "" + cell.getErrorCellValue();
    }

    private static Object getCellDateValue(Cell cell) {
        if (DateUtil.isCellDateFormatted(cell)) { // 如果是date类型则 ，获取该cell的date值
            return cell.getDateCellValue();
        } else { // 纯数字
            return StableUtils.string2Number(StableUtils.convertNumberStringToString(new Double(cell.getNumericCellValue()), true));
        }
    }

    private static Object getCellStringValue(Cell cell) {
        char[] cs = cell.getRichStringCellValue().getString().toCharArray();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] == ASCII_LATIN) {
                cs[i] = ASCII_NORMAL;
            }
        }
        return String.valueOf(cs);
    }

    private static Object getCellFormulaValue(Cell cell, boolean unContainFormula) {
        if (unContainFormula) {
            // Dispatches on the cell's cached result type, so the value last stored in the file is
            // returned without recalculation. Unlike the HSSF path, getter exceptions propagate to
            // the caller.
            return getTypedCellValue(cell, false, cell.getCachedFormulaResultType());
        }

        Object cellValue;
        String fString = cell.getCellFormula();
        if (fString != null) {
            // 只由等号组成的公式保持原样
            if (fString.trim().matches("^[\\=]+$")) {
                cellValue = fString;
            } else {
                cellValue = string2formula(resolveDColumnRowFString(fString));
            }
        } else {
            cellValue = string2formula(fString);
        }
        return cellValue;
    }

    /**
     * Needs the "Formula" registration from the static initializer; the object takes the formula
     * text as its content.
     */
    private static FormulaProvider string2formula(String formula) {
        FormulaProvider formulaProvider = (FormulaProvider) StableFactory.createXmlObject("Formula");
        formulaProvider.setContent(formula);
        return formulaProvider;
    }

    /**
     * Runs both patterns in order. Example: `SUM($A$1:B$2)` becomes `SUM(A1:B$2)` after pattern 1,
     * then `SUM(A1:B2)` after pattern 2.
     */
    private static String resolveDColumnRowFString(String fstring) {
        String mid = resolveDColumnRowFString(PATTERN_$_COLUMNROW_1, fstring);
        return resolveDColumnRowFString(PATTERN_$_COLUMNROW_2, mid);
    }

    /**
     * Each match has every `$` removed before appendReplacement. As a result, the replacement text
     * never contains the `$` that appendReplacement would read as a group reference.
     */
    private static String resolveDColumnRowFString(Pattern pattern, String fstring) {
        Matcher matcher = pattern.matcher(fstring);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String temp = matcher.group();
            matcher.appendReplacement(sb, PATTERN_$.matcher(temp).replaceAll(""));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     *  是否包含poi包
     * @return  包含返回true
     */
    public static boolean checkPOIJarExist(){
        // Returns false when no ExtraClassManager has been registered; otherwise it reports
        // whether its Excel export processor exports as xlsx.
        ExtraClassManagerProvider extraClassManager = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        return extraClassManager == null ? false : extraClassManager.getExcelExportProcessor().isExportAsXLSX();
    }

    public static void checkPOI(){
        if (!checkPOIJarExist()){
            // The message is the localized text for the key `FR-Engine-Excel_poi_2007`.
            throw new RuntimeException(Inter.getLocText("FR-Engine-Excel_poi_2007"));
        }
    }
}
