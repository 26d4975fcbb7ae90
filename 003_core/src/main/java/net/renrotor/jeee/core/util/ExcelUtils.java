/*
 * Writes .xls sheets with Apache POI into new temporary directories and returns the file. Object
 * lists are first turned into maps keyed by field name plus title. The map exporter then writes a
 * header row of titles and one row per map; the template exporter writes only the header. Cells
 * hold numbers as doubles, dates as yyyy-MM-dd HH:mm:ss text, and everything else as text.
 */
package net.renrotor.jeee.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Excel（.xls）导出工具类，生成的文件放在临时目录中
 */
public class ExcelUtils {

    /**
     * 导出对象列表，fields为对象属性，dictMap为 值->显示文字 的对照（可为null）
     */
    public static File exportXls(String head, List<String> titles, List<String> fields, List<?> records, Map<String, String> dictMap) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object obj : records) {
            Map<String, Object> row = new HashMap<>();
            // fields and titles are paired by index, so titles needs at least as many entries as
            // fields or get(i) throws.
            for (int i = 0; i < fields.size(); i++) {
                Object value = Reflections.invokeGetter(obj, fields.get(i));
                // Values are matched by their text: status 1 with dictMap {"1":"Enabled"} exports
                // Enabled, and unmatched values stay as read.
                if (dictMap != null && value != null && dictMap.containsKey(value.toString())) {
                    value = dictMap.get(value.toString());
                }
                // For example, field name and title Name give the key nameName, the same key
                // exportXlsMap2 rebuilds when it reads the row.
                row.put(fields.get(i) + titles.get(i), value);
            }
            rows.add(row);
        }
        return exportXlsMap2(head, titles, fields, rows);
    }

    /**
     * 导出Map列表，每行的键为 字段名+标题
     */
    public static File exportXlsMap2(String head, List<String> titles, List<String> fields, List<Map<String, Object>> rows) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(head);
        writeRow(sheet.createRow(0), new ArrayList<>(titles));
        for (int r = 0; r < rows.size(); r++) {
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < fields.size(); i++) {
                // A row that lacks the key leaves the cell as empty text.
                values.add(rows.get(r).get(fields.get(i) + titles.get(i)));
            }
            writeRow(sheet.createRow(r + 1), values);
        }
        return write(workbook, head);
    }

    /**
     * 导出只有表头的模板
     */
    public static File exportXlsTpl(String key, List<String> names) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        writeRow(workbook.createSheet(key).createRow(0), new ArrayList<>(names));
        return write(workbook, key);
    }

    private static void writeRow(HSSFRow row, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value instanceof Number) {
                row.createCell(i).setCellValue(((Number) value).doubleValue());
            } else if (value instanceof java.util.Date) {
                row.createCell(i).setCellValue(DateUtils.parseDate((java.util.Date) value));
            } else {
                row.createCell(i).setCellValue(value == null ? "" : value.toString());
            }
        }
    }

    private static File write(HSSFWorkbook workbook, String name) {
        try {
            // Each call makes its own temp directory, so two exports with the same head do not
            // overwrite each other.
            File file = new File(Files.createTempDirectory("xls").toFile(), name + ".xls");
            try (FileOutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            } finally {
                // The workbook is closed even when writing fails; an IOException from either step
                // becomes a RuntimeException.
                workbook.close();
            }
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
