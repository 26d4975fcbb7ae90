/*
 * Turns a list of beans into rows for an Excel export. Each field is read by reflection,
 * translated through a dictionary if one is given, and stored under the field name joined with its
 * title; ExcelUtils.exportXlsMap2 then builds the file.
 */
package net.renrotor.jeee.admin.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.util.ExcelUtils;
import net.renrotor.jeee.core.util.Reflections;

import org.springframework.util.StringUtils;

/**
 * Excel导出
 *
 */
public class ExporterExcelUtils {

    public static File exportXls(String head, List<String> titles, List<String> fields, List<?> records, Map<String,String> dictMap) {
        List<Map<String, Object>> list = new ArrayList<>();

        for (Object obj : records) {
            Map<String, Object> map = new HashMap<>();
            int i=0;
            for (String name : fields) {
                Object value = null;
                if (!StringUtils.isEmpty(name)) {
                    value = Reflections.invokeGetter(obj, name);
                }
                value = null == value ? "" : value;
                // titles is indexed in step with fields, so it needs at least as many entries.
                // Field status with title State gives key statusState; a dictionary mapped to that
                // key swaps the value for its label, or null when the label is missing.
                if (dictMap!=null && dictMap.get(name+titles.get(i))!=null){
                    String dictName=dictMap.get(name+titles.get(i));
                    value = DictUtils.getName(dictName,value.toString());
                }
                map.put(name+titles.get(i), value);
                i++;
            }
            list.add(map);
        }

        return ExcelUtils.exportXlsMap2(head, titles, fields, list);
    }

}
