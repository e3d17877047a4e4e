/*
 * Starts an RPC service for a small calculator and calls it through a client proxy on localhost.
 * It then opens the spreadsheet named by the first argument and prints each stored cell of each
 * sheet twice: once read keeping formulas, once read as values. The RPC side is released only
 * after the workbook loop ends.
 */
import com.fr.base.ExcelUtils;
import com.fr.cluster.rpc.RPC;
import com.fr.stable.FormulaProvider;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;

/**
 * Serves a calculator over RPC and calls it through a proxy, then prints each cell of the workbook given as argument.
 */
public class Example {

    public interface Calculator {
        int add(int a, int b);

        String greet(String name);
    }

    public static class SimpleCalculator implements Calculator {
        public int add(int a, int b) {
            return a + b;
        }

        public String greet(String name) {
            return "hello " + name;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 51400;
        RPC.registerSkeleton(new SimpleCalculator(), port);
        // The proxy is requested for the implementing class, not the interface, and the cast
        // relies on the proxy implementing Calculator.
        Calculator calculator = (Calculator) RPC.getProxy(SimpleCalculator.class, "localhost", port);
        System.out.println("add(2, 3) = " + calculator.add(2, 3));
        System.out.println("greet(\"rpc\") = " + calculator.greet("rpc"));

        // An empty argument list throws here, after the RPC calls have run; try-with-resources
        // closes the workbook.
        try (Workbook book = WorkbookFactory.create(new File(args[0]))) {
            for (Sheet sheet : book) {
                for (Row row : sheet) {
                    for (Cell cell : row) {
                        System.out.println(sheet.getSheetName() + "!" + cell.getAddress() + ": "
                                + show(ExcelUtils.getCellValue(cell)) + " | " + show(ExcelUtils.getCellValueNoFormula(cell)));
                    }
                }
            }
        }
        RPC.release();
        System.exit(0);
    }

    private static Object show(Object value) {
        // Formula content carries no leading =, so one is added: content B1+C1 prints as =B1+C1.
        return value instanceof FormulaProvider ? "=" + ((FormulaProvider) value).getContent() : value;
    }
}
