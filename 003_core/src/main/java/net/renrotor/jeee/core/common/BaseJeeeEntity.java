/*
 * Base entity that carries the shared audit columns (id, creator, updater and their dates)
 * together with the state of a query built up on the entity itself. The fluent methods where,
 * orWhere, order, the join methods and select each fill one structure and return this cast to T,
 * so calls can be chained on the concrete subclass. The structures are an AND condition map, a
 * list of OR conditions, an order map, join fragments, raw where fragments, a custom select and
 * sum fields. setPage feeds a Page's ordering and "where." parameters into these same structures
 * after validating column names, and copies every other parameter into sqlMap. All query-state
 * fields and getters are JsonIgnore, so only the entity data is serialised to JSON.
 */
package net.renrotor.jeee.core.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.annotation.JeeeCol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 基类模型
 */
public abstract class BaseJeeeEntity<T> extends JeeeFoundation implements Serializable {

    private static final long serialVersionUID = -5041431161005912976L;
    /**
     * Instance field rather than static, so each entity gets the logger of its concrete subclass.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * ID
     */
    @JeeeCol
    protected String id;

    /**
     * 创建者
     */
    @JeeeCol
    protected String createBy;

    /**
     * 更新者
     */
    @JeeeCol
    protected String updateBy;

    /**
     * 创建时间
     */
    @JeeeCol
    protected Date createDate;

    /**
     * 更新时间
     */
    @JeeeCol
    protected Date updateDate;

    /**
     * 分页对象
     */
    @JsonIgnore
    private Page<T> page;

    /**
     * Maps field to direction in insertion order; re-ordering an existing field replaces its
     * direction but keeps its original position.
     */
    @JsonIgnore
    protected LinkedHashMap<String, String> orderMap;
    /**
     * AND conditions keyed "OPERATOR.field", e.g. "LIKE.name" mapped to "a%".
     */
    @JsonIgnore
    protected LinkedHashMap<String, Object> whereMap;
    /**
     * Each OR condition is held in its own single-entry map, so repeated operator and field pairs
     * are all kept.
     */
    @JsonIgnore
    protected List<LinkedHashMap<String, Object>> whereOrMaps;
    /**
     * Join fragments, each already prefixed with its join keyword and padded with spaces.
     */
    @JsonIgnore
    protected List<String> joinSqls;
    @JsonIgnore
    protected String selectSql;
    /**
     * Filled by BaseJeeeService.autoSum through its reflective setter before the dao sum query
     * runs.
     */
    @JsonIgnore
    protected String sumFields;
    /**
     * Page parameters that are not "where." conditions, passed through as they are.
     */
    @JsonIgnore
    protected Map<String, Object> sqlMap;

    /**
     * Space-joined concatenation of whereSqls, rebuilt in full on each where(String) call.
     */
    @JsonIgnore
    private String whereSql;
    /**
     * Created eagerly, unlike the other collections, so where(String) can append without a null
     * check.
     */
    @JsonIgnore
    protected List<String> whereSqls = new ArrayList<String>();

    /**
     * 设置查询条件
     *
     * @param where
     * @param field
     * @param obj
     * @return
     */
    public T where(String where, String field, Object obj) {
        // Created lazily on first use; the map stays null until a condition method is called.
        if (whereMap == null) {
            whereMap = new LinkedHashMap<>();
        }
        // Null values are dropped, so an optional filter whose value is absent is skipped. A
        // second call with the same operator and field overwrites the earlier value.
        if (obj != null && "EQ,NE,LIKE,LT,LE,GT,GE,IN,NOTIN".contains(where)) {
            whereMap.put(where + "." + field, obj);
        }
        return (T) this;
    }

    public T where(String sql) {
        // Null or empty fragments are ignored and leave whereSql as it was.
        if (!StringUtils.isEmpty(sql)) {
            // The check is case-insensitive after trimming. For example, "a=1" becomes " and a=1",
            // and "or b=2" is kept as it is; the two together yield " and a=1 or b=2 ".
            if(!sql.toLowerCase().trim().startsWith("and") && !sql.toLowerCase().trim().startsWith("or")){
                sql = " and " + sql;
            }

            whereSqls.add(sql);
            StringBuilder s = new StringBuilder();
            // The whole string is rebuilt from the list, so any value set earlier through
            // setWhereSql is overwritten here.
            for (String ws : whereSqls) {
                s.append(ws).append(" ");
            }
            if (s.length() > 0) {
                this.whereSql = s.toString();
            }
        }
        return (T) this;
    }

    /**
     * 设置查询条件OR
     *
     * @param where
     * @param field
     * @param obj
     * @return
     */
    public T orWhere(String where, String field, Object obj) {
        if (whereOrMaps == null) {
            whereOrMaps = Lists.newArrayList();
        }
        if (obj != null && "EQ,NE,LIKE,LT,LE,GT,GE,IN,NOTIN".contains(where)) {
            // A fresh map per call, unlike where, so two OR conditions on the same field do not
            // collide.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put(where + "." + field, obj);
            whereOrMaps.add(map);
        }
        return (T) this;
    }

    /**
     * 排序
     *
     * @param field
     * @param asc
     * @return
     */
    public T order(String field, String asc) {
        if (orderMap == null) {
            orderMap = new LinkedHashMap<>();
        }
        // asc must not be null, because it is lower-cased before the check.
        if (field != null && "asc,desc".contains(asc.toLowerCase())) {
            orderMap.put(field, asc);
        }
        return (T) this;
    }

    /**
     * 左外联查询
     *
     * @param leftjoin
     * @param where
     * @param field
     * @param obj
     * @return
     */
    public T leftJoinWhere(String leftjoin, String where, String field, Object obj) {
        if (joinSqls == null) {
            joinSqls = new ArrayList<>();
        }

        // leftjoin must not be null. The keyword check is case-insensitive, so "left join t u on
        // ..." is kept and "t u on ..." becomes " LEFT JOIN t u on ... ".
        leftjoin = leftjoin.trim();
        // The join is added only when obj is non-null, so an absent filter value drops both the
        // join and its condition.
        if (obj != null) {
            if (leftjoin.toUpperCase().startsWith("LEFT JOIN")) {
                joinSqls.add(" " + leftjoin + " ");
            } else {
                joinSqls.add(" LEFT JOIN " + leftjoin + " ");
            }
        }
        // The condition itself goes through where, with the same operator check and null handling.
        return this.where(where, field, obj);
    }

    public T leftJoin(String leftjoin) {
        if (joinSqls == null) {
            joinSqls = new ArrayList<>();
        }

        leftjoin = leftjoin.trim();
        // Unlike leftJoinWhere, the join is always added.
        if (leftjoin.toUpperCase().startsWith("LEFT JOIN")) {
            joinSqls.add(" " + leftjoin + " ");
        } else {
            joinSqls.add(" LEFT JOIN " + leftjoin + " ");
        }

        return (T) this;
    }

    /**
     * 内连接查询
     *
     * @param innerjoin
     * @param where
     * @param field
     * @param obj
     * @return
     */
    public T innerJoinWhere(String innerjoin, String where, String field, Object obj) {
        if (joinSqls == null) {
            joinSqls = new ArrayList<>();
        }

        innerjoin = innerjoin.trim();
        if (obj != null) {
            // Same rule as leftJoinWhere, but with the INNER JOIN keyword.
            if (innerjoin.toUpperCase().startsWith("INNER JOIN")) {
                joinSqls.add(" " + innerjoin + " ");
            } else {
                joinSqls.add(" INNER JOIN " + innerjoin + " ");
            }
        }
        return this.where(where, field, obj);
    }

    public T innerJoin(String innerjoin) {
        if (joinSqls == null) {
            joinSqls = new ArrayList<>();
        }

        innerjoin = innerjoin.trim();
        // Always added, whatever the condition values.
        if (innerjoin.toUpperCase().startsWith("INNER JOIN")) {
            joinSqls.add(" " + innerjoin + " ");
        } else {
            joinSqls.add(" INNER JOIN " + innerjoin + " ");
        }

        return (T) this;
    }

    /**
     * 重新定义查询语句
     *
     * @param selects
     * @return
     */
    public T select(String selects) {
        // Replaces any earlier select; a null value clears it.
        selectSql = selects;
        return (T) this;
    }

    /*---- 获取或设置分页字段 ----*/
    @JsonIgnore
    public LinkedHashMap<String, String> getOrderMap() {
        return orderMap;
    }

    public void setOrderMap(LinkedHashMap<String, String> orderMap) {
        this.orderMap = orderMap;
    }

    @JsonIgnore
    public LinkedHashMap<String, Object> getWhereMap() {
        return whereMap;
    }

    public void setWhereMap(LinkedHashMap<String, Object> whereMap) {
        this.whereMap = whereMap;
    }

    @JsonIgnore
    public List<String> getJoinSqls() {
        return joinSqls;
    }

    public void setJoinSqls(List<String> joinSqls) {
        this.joinSqls = joinSqls;
    }

    @JsonIgnore
    public String getSelectSql() {
        return selectSql;
    }

    public void setSelectSql(String selectSql) {
        this.selectSql = selectSql;
    }

    @JsonIgnore
    public String getSumFields() {
        return sumFields;
    }

    public void setSumFields(String sumFields) {
        this.sumFields = sumFields;
    }

    @JsonIgnore
    public List<LinkedHashMap<String, Object>> getWhereOrMaps() {
        return whereOrMaps;
    }

    public void setWhereOrMaps(List<LinkedHashMap<String, Object>> whereOrMaps) {
        this.whereOrMaps = whereOrMaps;
    }

    /*---- 获取或设置其它字段 ----*/
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @JsonIgnore
    public Page<T> getPage() {
        return page;
    }

    public void setPage(Page<T> page) {
        // page must not be null. Only order keys that pass isColumnName are forwarded to order(),
        // so unvalidated keys never reach orderMap.
        Map<String, String> orderMap = page.getOrderMap();
        if (orderMap != null) {
            for (Map.Entry<String, String> entry : orderMap.entrySet()) {
                if (isColumnName(entry.getKey())) {
                    order(entry.getKey(), entry.getValue());
                }
            }
        }

        Map<String, Object> sqlMap = page.getSqlMap();
        if (sqlMap != null) {
            for (Map.Entry<String, Object> entry : sqlMap.entrySet()) {
                // Keys need at least three dot-separated parts once parentheses are removed. The
                // second part is the operator and the third is the field.
                if (entry.getKey().startsWith("where.")) {
                    String[] args = entry.getKey().replace("(", "").replace(")", "").split("\\.");
                    // A comma list becomes one OR condition per field, each with the same value.
                    // For example, "where.like.(name,code)" gives args
                    // ["where","like","name,code"], then orWhere("LIKE","name",v) and
                    // orWhere("LIKE","code",v).
                    if (args[2].contains(",")) {
                        String[] fields = args[2].split(",");
                        for (String field : fields) {
                            if (isColumnName(field)) {
                                orWhere(args[1].toUpperCase(), field, entry.getValue());
                            }
                        }
                        continue;
                    }
                    // A single field, e.g. "where.eq.name", becomes where("EQ","name",v); invalid
                    // names are skipped silently.
                    if (isColumnName(args[2])) {
                        where(args[1].toUpperCase(), args[2], entry.getValue());
                    }
                } else {
                    // Goes through getSqlMap so that the map is created on first use.
                    getSqlMap().put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The page is stored only after its parameters have been applied to this entity.
        this.page = page;
    }

    private static boolean isColumnName(String field) {
        // Null or empty names are rejected.
        if (StringUtils.isEmpty(field)) {
            return false;
        }
        // Every dot-separated part, e.g. "u" and "name" in "u.name", must pass
        // SqlHelper.checkSqlCol. The -1 limit keeps trailing empty parts, so "u." has its empty
        // part checked rather than dropped.
        for (String part : field.split("\\.", -1)) {
            if (!SqlHelper.checkSqlCol(part)) {
                return false;
            }
        }
        return true;
    }

    @JsonIgnore
    public Map<String, Object> getSqlMap() {
        // Lazily created, so callers never get null from this getter.
        if (sqlMap == null) {
            sqlMap = Maps.newHashMap();
        }
        return sqlMap;
    }

    public void setSqlMap(Map<String, Object> sqlMap) {
        this.sqlMap = sqlMap;
    }

    @JsonIgnore
    public String getWhereSql() {
        return whereSql;
    }

    /**
     * Sets the string only; whereSqls is untouched, and the next where(String) call rebuilds over
     * this value.
     */
    public void setWhereSql(String whereSql) {
        this.whereSql = whereSql;
    }

    @JsonIgnore
    public List<String> getWhereSqls() {
        return whereSqls;
    }

    public void setWhereSqls(List<String> whereSqls) {
        this.whereSqls = whereSqls;
    }

    /**
     * Sets only the id; all query state starts empty.
     */
    public BaseJeeeEntity(String id) {
        this.id = id;
    }

    public BaseJeeeEntity() {
    }
}
