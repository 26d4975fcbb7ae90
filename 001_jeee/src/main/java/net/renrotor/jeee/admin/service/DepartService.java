/*
 * Manages departments in sys_depart with soft deletion. findPage, findList and save force del to
 * 0, and delete writes del = 1 instead of removing rows. importList reads an Excel sheet and
 * checks every row against the file itself, the saved departments and the institutions from
 * InstitutionService. Only after all rows pass does it save, in two passes: first each
 * department's own fields, then its parent and budget department links, which may point at rows
 * saved later in the first pass.
 */
package net.renrotor.jeee.admin.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.dao.DepartDao;
import net.renrotor.jeee.admin.entity.Depart;
import net.renrotor.jeee.admin.entity.Institution;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 部门（sys_depart，软删除 del=1）
 */
@Service
@Transactional
public class DepartService extends BaseJeeeService<DepartDao, Depart> {

    /**
     * Columns of the import template (DepartController.exportTemplate), in order.
     */
    private static final int COL_CODE = 0, COL_NAME = 1, COL_PARENT_CODE = 2, COL_INST = 4, COL_TYPE = 5,
            COL_BUDGET_CODE = 6, COL_STATUS = 8, COL_LEVEL = 9, COL_FINANCIAL_NAME = 10, COL_COUNT = 11;

    /**
     * Supplies the institution list that importList uses to resolve the 所属机构 column.
     */
    @Autowired
    private InstitutionService institutionService;

    @Override
    public Depart get(String id) {
        Depart entity = new Depart();
        entity.setId(id);
        return dao.autoGet(entity);
    }

    @Override
    public Depart get(Depart entity) {
        return dao.autoGet(entity);
    }

    @Override
    public Page<Depart> findPage(Page<Depart> page, Depart entity) {
        // Only rows that are not soft-deleted are listed; any del value the caller set is
        // overwritten.
        entity.setDel(0);
        entity.setPage(page);
        page.setList(dao.autoQuery(entity));
        return page;
    }

    @Override
    public List<Depart> findList(Depart entity) {
        entity.setDel(0);
        return dao.autoQuery(entity);
    }

    /**
     * 全部未删除的部门，按 sort 排序
     */
    public List<Depart> findAll() {
        Depart entity = new Depart();
        // Goes through findList, so soft-deleted departments are left out.
        entity.order("sort", "asc");
        return findList(entity);
    }

    @Override
    public void save(Depart entity) {
        // Any del value on the entity is overwritten, so save can never mark a department deleted.
        entity.setDel(0);
        autoSave(entity);
    }

    /**
     * 删除，可批量（软删除）
     */
    public void delete(String[] ids) {
        // Writes del = 1 through autoSave rather than save, because save would reset del to 0.
        for (String id : ids) {
            Depart entity = new Depart();
            entity.setId(id);
            entity.setDel(1);
            autoSave(entity);
        }
    }

    /**
     * 根据id获取部门（包括已删除的部门）
     */
    public Depart getDepartById(String id) {
        return dao.getDepartById(id);
    }

    /**
     * 导入部门档案（模板见 DepartController.exportTemplate，第一行为标题）。
     * <p>
     * A code that already exists (not deleted) updates that department, any other code adds one.
     * 上级部门编码 and 预算部门编码 are looked up first among the file's rows, then among the saved
     * departments; an empty 上级部门编码 makes a top-level department (pid "0"). 所属机构 is an
     * institution name (or id). The name columns 上级部门名称 and 预算部门 are not read. Nothing is
     * saved when any row is invalid: the errors are thrown as one message.
     *
     * @param file 上传的 Excel 文件
     * @return 导入结果信息
     */
    public String importList(MultipartFile file) throws IOException {
        if (file == null || file.isEmpty()) {
            ExceptionUtils.throwProjectException("请选择要导入的文件");
        }

        //读取数据行（行号 -> 单元格）
        Map<Integer, String[]> rows = new LinkedHashMap<>();
        DataFormatter formatter = new DataFormatter();
        // Only the first sheet is read. The try-with-resources block closes both the stream and
        // the workbook.
        try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Starting one past the first row skips the title row. getLastRowNum is inclusive, so
            // the last row is read too.
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                String[] cells = new String[COL_COUNT];
                boolean blank = true;
                for (int c = 0; c < COL_COUNT; c++) {
                    Cell cell = row.getCell(c);
                    // DataFormatter returns the text the sheet displays, so a numeric code cell
                    // showing 1001 comes back as "1001". A missing cell becomes an empty string,
                    // so the later checks never see null.
                    cells[c] = cell == null ? "" : formatter.formatCellValue(cell).trim();
                    if (!cells[c].isEmpty()) {
                        blank = false;
                    }
                }
                if (!blank) {
                    // The key is r + 1, the row number a user sees in Excel: sheet index 1, the
                    // first data row, is reported as 第2行. LinkedHashMap keeps the file's order for
                    // both passes.
                    rows.put(r + 1, cells);
                }
            }
        }
        if (rows.isEmpty()) {
            ExceptionUtils.throwProjectException("导入文件中没有数据");
        }

        //机构：名称或id -> id
        Map<String, String> instIds = new HashMap<>();
        // Both the id and the name map to the id, so the column accepts either. For example, an
        // institution with id i1 and name 总院 gives keys i1 and 总院, both mapping to i1.
        for (Institution inst : institutionService.findList(new Institution())) {
            instIds.put(inst.getId(), inst.getId());
            if (!StringUtils.isEmpty(inst.getName())) {
                instIds.put(inst.getName(), inst.getId());
            }
        }

        //校验
        List<String> errors = new ArrayList<>();
        // Filled in its own loop before the row checks, so a parent or budget code can refer to a
        // row further down the file. putIfAbsent keeps the first row for each code, so a code on
        // rows 3 and 7 is reported as 第7行…与第3行重复.
        Map<String, Integer> fileCodes = new HashMap<>();
        for (Map.Entry<Integer, String[]> entry : rows.entrySet()) {
            String[] cells = entry.getValue();
            String code = cells[COL_CODE];
            if (!StringUtils.isEmpty(code)) {
                Integer first = fileCodes.putIfAbsent(code, entry.getKey());
                if (first != null) {
                    errors.add("第" + entry.getKey() + "行部门编码[" + code + "]与第" + first + "行重复");
                }
            }
        }
        for (Map.Entry<Integer, String[]> entry : rows.entrySet()) {
            String line = "第" + entry.getKey() + "行";
            String[] cells = entry.getValue();
            if (StringUtils.isEmpty(cells[COL_CODE])) {
                errors.add(line + "部门编码不能为空");
            }
            if (StringUtils.isEmpty(cells[COL_NAME])) {
                errors.add(line + "部门名称不能为空");
            }
            if (StringUtils.isEmpty(cells[COL_INST])) {
                errors.add(line + "所属机构不能为空");
            } else if (!instIds.containsKey(cells[COL_INST])) {
                errors.add(line + "所属机构[" + cells[COL_INST] + "]不存在");
            }
            if (StringUtils.isEmpty(cells[COL_TYPE])) {
                errors.add(line + "科室属性不能为空");
            }
            if (StringUtils.isEmpty(cells[COL_STATUS])) {
                errors.add(line + "科室状态不能为空");
            } else if (!cells[COL_STATUS].matches("-?\\d+")) {
                errors.add(line + "科室状态[" + cells[COL_STATUS] + "]必须是数字");
            }
            if (StringUtils.isEmpty(cells[COL_LEVEL])) {
                errors.add(line + "科室级别不能为空");
            }
            String parentCode = cells[COL_PARENT_CODE];
            if (!StringUtils.isEmpty(parentCode)) {
                if (parentCode.equals(cells[COL_CODE])) {
                    errors.add(line + "上级部门编码不能是本部门编码");
                } else if (!fileCodes.containsKey(parentCode) && dao.getByCode(parentCode) == null) {
                    errors.add(line + "上级部门编码[" + parentCode + "]不存在");
                }
            }
            String budgetCode = cells[COL_BUDGET_CODE];
            if (!StringUtils.isEmpty(budgetCode) && !fileCodes.containsKey(budgetCode) && dao.getByCode(budgetCode) == null) {
                errors.add(line + "预算部门编码[" + budgetCode + "]不存在");
            }
        }
        // Errors are joined with ； in collection order, so duplicate-code errors come before the
        // per-row errors.
        if (!errors.isEmpty()) {
            ExceptionUtils.throwProjectException("导入失败：" + String.join("；", errors));
        }

        //第一遍：新增或修改部门本身
        int added = 0, updated = 0;
        Map<String, String> savedIds = new HashMap<>();
        for (String[] cells : rows.values()) {
            String code = cells[COL_CODE];
            // An existing department keeps its id and its sort. Only a new one gets its code as
            // sort.
            Depart existing = dao.getByCode(code);
            Depart depart = new Depart();
            if (existing != null) {
                depart.setId(existing.getId());
                updated++;
            } else {
                depart.setSort(code);
                added++;
            }
            depart.setCode(code);
            depart.setName(cells[COL_NAME]);
            depart.setInstId(instIds.get(cells[COL_INST]));
            depart.setType(cells[COL_TYPE]);
            // The status text has already been checked to be digits with an optional minus.
            depart.setDepartStatus(Integer.valueOf(cells[COL_STATUS]));
            depart.setLevel(cells[COL_LEVEL]);
            if (!StringUtils.isEmpty(cells[COL_FINANCIAL_NAME])) {
                depart.setFinancialDepartName(cells[COL_FINANCIAL_NAME]);
            }
            // A row with a parent code leaves pid unset here; the second pass fills it once every
            // row of the file has an id.
            if (StringUtils.isEmpty(cells[COL_PARENT_CODE])) {
                depart.setPid("0");
            }
            save(depart);
            // The id is read back from the entity after save, so for new rows this map relies on
            // autoSave having set the generated id on it. The second pass resolves codes from this
            // map.
            savedIds.put(code, depart.getId());
        }

        //第二遍：上级部门、预算部门（可能引用文件中后面的行）
        for (String[] cells : rows.values()) {
            String parentCode = cells[COL_PARENT_CODE];
            String budgetCode = cells[COL_BUDGET_CODE];
            // Rows with neither link were finished in the first pass and are not saved again.
            if (StringUtils.isEmpty(parentCode) && StringUtils.isEmpty(budgetCode)) {
                continue;
            }
            Depart depart = new Depart();
            depart.setId(savedIds.get(cells[COL_CODE]));
            if (!StringUtils.isEmpty(parentCode)) {
                depart.setPid(getIdByCode(parentCode, savedIds));
            }
            if (!StringUtils.isEmpty(budgetCode)) {
                depart.setBudgetDepartId(getIdByCode(budgetCode, savedIds));
            }
            save(depart);
        }

        return "导入成功：新增" + added + "条，修改" + updated + "条";
    }

    /**
     * Id of the department with this code: a row saved by the current import first, else a saved
     * department.
     */
    private String getIdByCode(String code, Map<String, String> savedIds) {
        // Rows from the file take precedence over saved departments. The method returns null when
        // neither source has the code, a case the validation has already ruled out for the codes
        // passed in.
        String id = savedIds.get(code);
        if (id == null) {
            Depart depart = dao.getByCode(code);
            id = depart == null ? null : depart.getId();
        }
        return id;
    }
}
