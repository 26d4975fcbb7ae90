/*
 * Manages import configurations (an Importer with its list of ImporterDetail field rules) and uses
 * them to load rows of titled cells into a database table and to export rows back out. importData
 * runs a fixed sequence: it maps titles to fields, checks required values and rules, checks
 * duplicates against a string cache loaded from the table, converts dictionary values, inserts
 * every row, then reloads the table to resolve parent links and recomputes tree columns through
 * updateParentIds, updateIsEnd and updateLevel. Messages from each validation pass are gathered in
 * one buffer and thrown together before the next write. Export goes through queryDatas, which
 * builds SQL from an entity class named in the configuration, and exporeDatas, which turns stored
 * values back into display names.
 */
package net.renrotor.jeee.importer.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.BaseJeeeEntity;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.JeeeBatisInterceptor;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.common.SqlHelper;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.ID;
import net.renrotor.jeee.core.util.Record;
import net.renrotor.jeee.core.util.RegexUtils;
import net.renrotor.jeee.importer.dao.ImporterDao;
import net.renrotor.jeee.importer.entity.Importer;
import net.renrotor.jeee.importer.entity.ImporterDetail;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 导入配置管理
 */
@Service
@Transactional
public class ImporterService extends BaseJeeeService<ImporterDao, Importer> {
	/**
	 * 是否输出所有错误信息每次操作。true:是 false:遇到错误就终止，后面的不检测了
	 */
	private static boolean SHOW_ALL_MSG = true;
	
	/**
	 * Supplies the detail rows of an importer, looked up by the importer id as pid.
	 */
	@Autowired
	private ImporterDetailService importerDetailService;
	
	@Override
	public Importer get(String id) {
		// Wraps the id in an entity so the lookup goes through get(Importer) and also loads the
		// detail list.
		Importer entity = new Importer();
		entity.setId(id);
		return get(entity);
	}
	
	@Override
	public Importer get(Importer t) {
		// A null result means no such importer, and then the detail list is not loaded.
		Importer entity = dao.autoGet(t);
		if (entity != null) {
			entity.setDetailList(importerDetailService.getByPid(t.getId()));
		}
		return entity;
	}
	
	public Importer getByKey(String key){
		Importer entity = new Importer();
		// Filters on the key column; if several importers share a key, only the first row returned
		// is used.
		entity.where("EQ", "key", key);
		List<Importer> list=this.findList(entity);
		if(list.size()>0){
			entity=list.get(0);
			entity.setDetailList(importerDetailService.getByPid(entity.getId()));
			return entity;
		}
		return null;
	}
	
	public Importer autoGet(String id) {
		Importer entity = new Importer();
		entity.setId(id);
		// Unlike get, this leaves the detail list unloaded, for callers that only need the header
		// row.
		return dao.autoGet(entity);
	}
	
	@Override
	public Page<Importer> findPage(Page<Importer> page, Importer entity) {
		// Attaching the page to the entity is what lets the dao query return just that page; the
		// same page object is filled and returned.
		entity.setPage(page);
		page.setList(dao.autoQuery(entity));
		return page;
	}

	@Override
	public List<Importer> findList(Importer entity) {
		return dao.autoQuery(entity);
	}
	
	@Override
	public void save(Importer entity) {
		autoSave(entity);
	}

	/**
	 * 删除数据
	 * @param ids ID列表
	 */
	public void delete(String[] ids) {
		// Ids that match no importer are skipped; for each match the header row and all its rows
		// in sys_importer_detail are deleted.
		for (String id : ids) {
			Importer entity=this.get(id);
			if (entity != null) {
				dao.autoDeleteById(entity);
				dao.deleteByTable("sys_importer_detail", "pid", id);
			}
		}
	}

	
	/**
	 * 导入数据
	 * @param importer 导入配置
	 * @param list 待导入的数据列表，KEY为配置的名称（可带*）
	 * @return 导入成功的记录数
	 */
	public int importData(Importer importer, List<Map<String, Object>> list){
		// The table name is concatenated into SQL in later steps, so it is checked before any
		// other work.
		if(!SqlHelper.checkSqlCol(importer.getTable())){
			ExceptionUtils.throwProjectException("非法字符串:"+importer.getTable());
		}
		StringBuffer msgBuffer=new StringBuffer();
		//把导入数据转为全文本/数据库字段的形式，便于后续操作
		// 遍历导入的列表信息
		Map<String, List<String>> namesMap = new HashMap<String, List<String>>();// Key=名称<-->Value=字段列表
		// namesMap lets one title feed several fields, since every detail with the same name adds
		// its field to that title's list; infos maps each field back to its rule.
		Map<String, ImporterDetail> infos = new HashMap<String, ImporterDetail>();// Key=字段<-->Value=导入配置
		List<String> checkRepeatFields=new ArrayList<String>();
		String parentIdKey="";
		for (ImporterDetail detail : importer.getDetailList()) {
			List<String> nameList = namesMap.get(detail.getName()) == null ? new ArrayList<String>(1)
					: namesMap.get(detail.getName());
			nameList.add(detail.getField());
			namesMap.put(detail.getName(), nameList);
			infos.put(detail.getField(), detail);
			//取出要验证重复的字段
			if(detail.getCheckRepeat()!=null&&detail.getCheckRepeat()){
				checkRepeatFields.add(detail.getField());
			}
			//取出parentKey
			if(detail.getParentKey()!=null&& detail.getParentKey()){
				// If several details are flagged as parent key, the last one in the list wins; the
				// field found here drives the tree updates in step 6.
				parentIdKey= detail.getField();
			}
		}
		//把非字段、多字段的标题名转换为数据库字段，使后面的逻辑好写点
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : list) {
			// Every configured field is put in first so that later passes and the insert see each
			// column, even when the source row lacks it.
			Map<String, Object> row = new HashMap<String, Object>(); // 保证所有的字段均存在，以免后面表格插入时找不到字段
			for (ImporterDetail detail : importer.getDetailList()) {
				row.put(detail.getField(), null); // 避免部分字段没配置导至后面报错
			}
			for (Entry<String, Object> entry : map.entrySet()) {
				// Empty strings are skipped so the field keeps its null placeholder and the
				// required check below treats it as missing.
				if(entry.getValue() instanceof String && StringUtils.isEmpty((String)entry.getValue())){
					continue;
				}
				// Titles may carry a leading or trailing star, the required marker that
				// exporeDatas adds, so it is stripped before lookup; an unknown title throws at
				// once regardless of SHOW_ALL_MSG.
				if (namesMap.get(entry.getKey().replace("*", "")) == null) {
					ExceptionUtils.throwProjectException("[" + entry.getKey() + "]列未配置");
				}
				for (String fieldName : namesMap.get(entry.getKey().replace("*", ""))) {
					row.put(fieldName, entry.getValue());
					System.out.println(fieldName);
				}
			}
			rows.add(row);
		}
		//根据导入配置验证数据合法性（非空、验证规则、中文字典、校验重复）
		int i=0;
		//1.先验证非空、验证规则
		for (Map<String, Object> row : rows) {
			// i counts rows from 1 so messages match the row numbers a user sees, for example the
			// third map gives row 3.
			i++;
			for (Entry<String, Object> entry : row.entrySet()) {
				ImporterDetail info = infos.get(entry.getKey());
				if(info == null){
					continue;
				}
				// A value counts as missing when it is null or its text form has length 0; with
				// SHOW_ALL_MSG on, the message is kept and checking goes on.
				if(info.getCheck() && (entry.getValue()==null || String.valueOf(entry.getValue()).length()==0)){
					if (SHOW_ALL_MSG) {
						msgBuffer.append("第"+i+"行["+info.getName() + "]必填，不可为空").append("<br />");
					}else{
						ExceptionUtils.throwProjectException("第"+i+"行[" + info.getName() + "]必填，不可为空");
					}
				}
				if(entry.getValue()!=null && !StringUtils.isEmpty(info.getCheckRegular())){
					// checkValue returns an empty string on success, so any non-empty text is a
					// failure message.
					String msg = checkValue(info.getCheckRegular(), entry.getValue());
					if (!StringUtils.isEmpty(msg)) {
						if (SHOW_ALL_MSG) {
							msgBuffer.append("第"+i+"行["+info.getName() + "]不符合规则:" + msg).append("<br />");
							continue;
						}else{
							ExceptionUtils.throwProjectException("第"+i+"行[" + info.getName() + "]不符合规则:" + msg);
						}
					}
				}
			}
		}
		//2.再验证是否重复
		i=0;
		String del=null;//判断是否要屏蔽删除的记录
		// When the del field is fixed to the value 0, only records with del = 0 count as existing,
		// so soft-deleted rows do not block a duplicate value.
		if(infos.get("del")!=null&& "{0}".equals(infos.get("del").getParentDict())){
			del="del";
		}
		// The cache holds one entry per field per record, for example 2 repeat-checked fields over
		// 100 records gives 200 strings.
		List<String> databaseValues=loadToCache(importer.getTable(), checkRepeatFields,del);
		for (Map<String, Object> row : rows) {
			i++;
			for (Entry<String, Object> entry : row.entrySet()) {
				ImporterDetail info = infos.get(entry.getKey());
				if(info == null){
					continue;
				}
				//验证记录是否存在
				if(info.getCheckRepeat()!=null&& info.getCheckRepeat()){
					// Values already in the table or seen in an earlier row of this import are
					// duplicates; a new value is added so a later row with the same value is
					// reported.
					if(isExistCache(databaseValues,importer.getTable(), info.getField(), entry.getValue())){
						if (SHOW_ALL_MSG) {
							msgBuffer.append("第"+i+"行[" + info.getName()+":"+ entry.getValue() + "]已经存在").append("<br />");
						}else{
							ExceptionUtils.throwProjectException("第"+i+"行[" + info.getName()+":"+ entry.getValue() + "]已经存在");
						}
					}else{
						addToCache(databaseValues,importer.getTable(), info.getField(), entry.getValue());
					}
				}
			}
		}
		//验证完毕后清除验证用的缓存
		clearCache(databaseValues,importer.getTable());
		
		//3.字典转换及验证
		i=0;
		for (Map<String, Object> row : rows) {
			i++;
			for (Entry<String, Object> entry : row.entrySet()) {
				ImporterDetail info = infos.get(entry.getKey());
				if(info == null){
					continue;
				}
				String dict=info.getDict();//字典Table,Value,Name或字典类型
				if(!StringUtils.isEmpty(dict)){
					// Full-width commas and colons become ASCII ones and # is removed, so the
					// dictionary setting can be typed with either kind of punctuation.
					dict=dict.replaceAll("，", ",").replaceAll("：", ":").replace("#", "");//全角符号转半角
					boolean isSingle=false;
					// An s: or S: prefix selects the plural lookups getTableValues and getValues
					// instead of the single-value ones.
					if(dict.startsWith("s:")||dict.startsWith("S:")){
						isSingle=true;
						dict=dict.substring(2);
					}
					Object value=entry.getValue();
					if(dict.contains(",")){
						String[] dicts=dict.split(",");
						// A setting with commas must split into exactly three parts, for example
						// table,value,name; anything else is a configuration error.
						if(dicts.length!=3){
							ExceptionUtils.throwProjectException("["+info.getName()+"]数据字典配置有误");
						}
						if(isSingle){
							value=DictUtils.getTableValues(dicts[0], dicts[2], dicts[1], String.valueOf(value), null);
						}else{
							value=DictUtils.getTableValue(dicts[0], dicts[2], dicts[1], String.valueOf(value), null);
						}
					}else{
						if(isSingle){
							value=DictUtils.getValues(dict, String.valueOf(value), null);
						}else{
							value=DictUtils.getValue(dict, String.valueOf(value), null);
						}
					}
					//不是所有的字典都要验证是否存在的，比如有些数据没配到字典里
					if(entry.getValue()!=null
							&& entry.getValue().toString().replace("null", "").length()>0
							&& info.getCheckDict()!=null&&info.getCheckDict() && (value==null ||String.valueOf(value).length()==0
								|| value.toString().contains("null"))){
						if (SHOW_ALL_MSG) {
							msgBuffer.append("第"+i+"行["+info.getName() + ":" + entry.getValue() + "]系统中不存在").append("<br />");
						}else{
							ExceptionUtils.throwProjectException("第"+i+"行[" + info.getName()+":"+  entry.getValue() + "]系统中不存在");
						}
					}
					// The converted value replaces the original; putting an existing key while
					// iterating entrySet is not a structural change, so the HashMap iterator does
					// not fail.
					row.put(entry.getKey(), value);
				}
			}
		}
		i=0;
		//验证完所有数据后，如果出错立馬报错
		if(msgBuffer.length()>0){
			// All messages from the three passes are thrown as one exception, joined by <br />,
			// before any row is inserted.
			ExceptionUtils.throwProjectException(msgBuffer.toString());
		}
		msgBuffer=new StringBuffer();
		//4.处理固定值等信息
		List<Record> rowlist=new ArrayList<Record>();
		for (Map<String, Object> row : rows) {
			for (Entry<String, Object> entry : row.entrySet()) {
				ImporterDetail info = infos.get(entry.getKey());
				// A parentDict wrapped in braces is a fixed value, for example {0} stores the text
				// 0 whatever the source cell held.
				if(info.getParentDict()!=null&& info.getParentDict().startsWith("{")&&info.getParentDict().endsWith("}")){//固定值
					String value=info.getParentDict().replace("{", "").replace("}", "");
					row.put(entry.getKey(), value);
				}
			}
			// The generated id is also kept in the row map, which step 5 needs to address the
			// update for this same record.
			row.put("id", ID.uuid());
			row.put("createBy", getLoginUserId());
			row.put("createDate", new Date());
			row.put("updateBy", getLoginUserId());
			row.put("updateDate", new Date());
			if(namesMap.get("是否删除")!=null){// 新增记录标记为未删除
				// A title literally named 是否删除 marks new rows as not deleted through the first
				// field mapped to that title.
				row.put(namesMap.get("是否删除").get(0), "0");
			}
			Record record=new Record(importer.getTable(),row);
			// Keys starting with _ are dropped and the rest are converted to column names before
			// insert.
			record.removeBeginWithKey("_");//移除以_开头的字段
			record.toDbName();//表字段处理
			rowlist.add(record);
		}
		//批量添加所有的数据，主外键关系先不处理
		this.batchInsertRecord(rowlist);
		
		//5.处理外键关系（在系统中查上级关系）
		
		//查询所有数据
		List<Record> allRecords=this.querySql("select * from "+ (importer.getTable()), new Object[0]);
		
		List<Record> updateList=new ArrayList<Record>();
		for (Map<String, Object> row : rows) {
			i++;
			echo(row);
			Map<String, Object> updateRow=new HashMap<String, Object>();
			updateRow.put("id", row.get("id"));
			for (Entry<String, Object> entry : row.entrySet()) {
				ImporterDetail info = infos.get(entry.getKey());
				if(info==null){
					continue;
				}
				if(StringUtils.isEmpty(info.getParentDict())){//没有配置的不处理
					continue;
				}
				// The three parts are the field to take, the field to match on and the local field
				// holding the match value; for example id,code,parentCode takes this row's
				// parentCode A01, finds the record whose code is A01, and stores that record's id.
				String parentDict=info.getParentDict();//取值字段,关联字段,本表字段
				parentDict=parentDict.replaceAll("，", ",").replace("#","");
				String[] parentDicts = parentDict.split(",");
				if (parentDicts.length == 3) {// 获取上级的值
					Object value=row.get(parentDicts[2]);
					if(value!=null && value.toString().length()>0){
						value=getTableValue(allRecords, parentDicts[1], parentDicts[0], String.valueOf(value), null);
						// With checkDict on, a local value that matches no record is reported as a
						// missing parent.
						if(info.getCheckDict() && (value==null ||String.valueOf(value).length()==0)){
							if (SHOW_ALL_MSG) {
								msgBuffer.append("第"+i+"行["+ info.getName() + ":" + row.get(parentDicts[2]) + "]上级不存在").append("<br />");
							}else{
								ExceptionUtils.throwProjectException("第"+i+"行[" + info.getName() + ":" + row.get(parentDicts[2]) + "]上级不存在");
							}
						}
					}
					if (info.getParentKey()){// 需要验证
						// A parent-key field with no resolved parent becomes 0, and a parent equal
						// to the row's own value of the taken field is reported as a
						// self-reference.
						value=(value==null||value.toString().length()==0?"0":value);
						if(value.equals(row.get(parentDicts[0]))){
							if (SHOW_ALL_MSG) {
								msgBuffer.append("第"+i+"行["+ info.getName() + ":" +value+ "]与当前记录相同").append("<br />");
							}else{
								ExceptionUtils.throwProjectException("第"+i+"行[" + info.getName() + ":" +value+ "]与当前记录相同");
							}
						}
					}
					// The resolved value goes into a separate update row keyed by id, so only the
					// link columns are written back.
					updateRow.put(entry.getKey(), value);
				} else if(info.getParentDict().startsWith("{")&& info.getParentDict().endsWith("}")){//固定值前面已处理，这里跳过
					continue;
				}else {
					// A parentDict that is neither three parts nor a braced fixed value throws at
					// once, even with SHOW_ALL_MSG on.
					ExceptionUtils.throwProjectException("[" + info.getName() + "]取值规则配置有误");
				}
			}
			if(updateRow.size()>0){
				Record record=new Record(importer.getTable(),updateRow);
				record.removeBeginWithKey("_");//移除以_开头的字段
				record.toDbName();//表字段处理
				updateList.add(record);
			}
		}
		//验证完所有数据后，如果出错立馬报错
		if(msgBuffer.length()>0){
			// Link errors are thrown together before any link update is written.
			ExceptionUtils.throwProjectException(msgBuffer.toString());
		}
		msgBuffer=new StringBuffer();
		
		//修改所有的数据，更新主外键关系
		this.batchUpdateRecord(updateList);
		allRecords.clear();
		
		//6.处理自动维护的字段：父关系(parentIds)、是否最底层(isEnd)、层级(level)
		for(ImporterDetail info:importer.getDetailList()){
			// Step 6 runs after the link update because all three rebuilds read the parent column
			// from the table.
			if(StringUtils.isEmpty(info.getValueRegular())){
				continue;
			}
			if("parentIds".equals(info.getValueRegular())){
				this.updateParentIds(importer.getTable(), parentIdKey, info.getField(), "id");
			}else if("isEnd".equals(info.getValueRegular())){
				this.updateIsEnd(importer.getTable(), parentIdKey, info.getField(), "id");
			}else if("level".equals(info.getValueRegular())){
				this.updateLevel(importer.getTable(), parentIdKey, info.getField(), "id");
			}else{
				ExceptionUtils.throwProjectException("自动规则["+ info.getValueRegular() + "]不存在");
			}
		}
		
		// The count is the number of source maps, all of which were inserted by this point.
		return rows.size();
	}
	
	
	/**
	 * 修正所有的多级关系信息
	 * @param table
	 * @param parentIdField
	 * @param parentIdsField
	 * @param idField 
	 */
	public void updateParentIds(String table,String parentIdField,String parentIdsField,String idField) {
		// Every name is concatenated into SQL, so each one must pass the column check before
		// conversion.
		if(!SqlHelper.checkSqlCol(table)){
			ExceptionUtils.throwProjectException("非法字符串:"+table);
		}
		if(!SqlHelper.checkSqlCol(parentIdField)){
			ExceptionUtils.throwProjectException("非法字符串:"+parentIdField);
		}
		if(!SqlHelper.checkSqlCol(parentIdsField)){
			ExceptionUtils.throwProjectException("非法字符串:"+parentIdsField);
		}
		if(!SqlHelper.checkSqlCol(idField)){
			ExceptionUtils.throwProjectException("非法字符串:"+idField);
		}
		parentIdField=SqlHelper.toDbName(parentIdField);
		parentIdsField=SqlHelper.toDbName(parentIdsField);
		idField=SqlHelper.toDbName(idField);
		
		// Only id and parent columns are read, and records with a null parent are left out of the
		// map, so they are treated as roots and get no update.
		List<Record> records=this.querySql("select "+idField+","+parentIdField+" from "+table, new Object[0]);
		Map<String, String> map=new HashMap<String, String>();
		for(Record record:records){
			if(null!=record.getObj(parentIdField)){
				map.put(record.getString(idField), record.getString(parentIdField));
			}
		}
		Map<String, String> pidMap=new HashMap<String,String>();
		for(String id:map.keySet()){
			String pids="";
			// Walks up from each id collecting ancestors nearest first; for map {B:A, C:B}, C
			// gives B,A and B gives A.
			for(String pid=id;map.get(pid)!=null;pid=map.get(pid)){
				pids+=map.get(pid)+",";
			}
			if(pids.endsWith(",")){
				// Removes the trailing comma left by the loop.
				pids=pids.substring(0, pids.length()-1);
			}
			pidMap.put(id, pids);
		}
		List<Record> rowlist = new ArrayList<Record>();
		for(Entry<String, String> entry: pidMap.entrySet()){
			Map<String, Object> row=new HashMap<String,Object>();
			row.put(parentIdsField, entry.getValue());
			row.put(idField, entry.getKey());
			rowlist.add(new Record(table, row));
		}
		// Each entry becomes an update of one record keyed by id.
		this.batchUpdateRecord(rowlist);
	}
	
	
	/**
	 * 修正所有的层级关系信息
	 * @param table
	 * @param parentIdField
	 * @param levelField
	 * @param idField 
	 */
	public void updateLevel(String table,String parentIdField,String levelField,String idField) {
		if(!SqlHelper.checkSqlCol(table)){
			ExceptionUtils.throwProjectException("非法字符串:"+table);
		}
		if(!SqlHelper.checkSqlCol(parentIdField)){
			ExceptionUtils.throwProjectException("非法字符串:"+parentIdField);
		}
		if(!SqlHelper.checkSqlCol(levelField)){
			ExceptionUtils.throwProjectException("非法字符串:"+levelField);
		}
		if(!SqlHelper.checkSqlCol(idField)){
			ExceptionUtils.throwProjectException("非法字符串:"+idField);
		}
		parentIdField=SqlHelper.toDbName(parentIdField);
		levelField=SqlHelper.toDbName(levelField);
		idField=SqlHelper.toDbName(idField);
		
		List<Record> records=this.querySql("select "+idField+","+parentIdField+" from "+table, new Object[0]);
		Map<String, String> map=new HashMap<String, String>();
		for(Record record:records){
			// Same child-to-parent map as updateParentIds, so records with a null parent are not
			// updated.
			if(null!=record.getObj(parentIdField)){
				map.put(record.getString(idField), record.getString(parentIdField));
			}
		}
		Map<String, Integer> pidMap=new HashMap<String,Integer>();
		for(String id:map.keySet()){
			int count=0;
			String pid=id;
			// Counts the steps up the chain; for {B:A, C:B}, C gets 2 and B gets 1, and a parent
			// id with no entry of its own ends the walk.
			while((pid=map.get(pid))!=null){
				count++;
			}
			pidMap.put(id, count);
		}
		List<Record> rowlist = new ArrayList<Record>();
		for(Entry<String, Integer> entry: pidMap.entrySet()){
			Map<String, Object> row=new HashMap<String,Object>();
			row.put(levelField, entry.getValue());
			row.put(idField, entry.getKey());
			rowlist.add(new Record(table, row));
		}
		// Writes each computed level back through a batch update keyed by id.
		this.batchUpdateRecord(rowlist);
	}
	
	
	/**
	 * 修正最底层关系信息
	 * @param table
	 * @param parentIdField
	 * @param end 最底层字段
	 * @param idField 
	 */
	public void updateIsEnd(String table,String parentIdField,String end,String idField) {
		if(!SqlHelper.checkSqlCol(table)){
			ExceptionUtils.throwProjectException("非法字符串:"+table);
		}
		if(!SqlHelper.checkSqlCol(parentIdField)){
			ExceptionUtils.throwProjectException("非法字符串:"+parentIdField);
		}
		if(!SqlHelper.checkSqlCol(end)){
			ExceptionUtils.throwProjectException("非法字符串:"+end);
		}
		if(!SqlHelper.checkSqlCol(idField)){
			ExceptionUtils.throwProjectException("非法字符串:"+idField);
		}
		parentIdField=SqlHelper.toDbName(parentIdField);
		end=SqlHelper.toDbName(end);
		idField=SqlHelper.toDbName(idField);
		
		//初始化为1，后面再改为0
		this.execSql("UPDATE " + table + " SET "+end+" = ?",1);
		// The inner select is wrapped in the derived table _a because some databases, MySQL among
		// them, reject a subquery on the table being updated unless it is wrapped this way.
		String sql="UPDATE "+ table + " SET "+end+" = ? " +
				"WHERE id IN ( SELECT * FROM ( " +
				"SELECT "+parentIdField+" FROM "+table+" ) _a )";
		this.execSql(sql,0);
	}
	

	/**
	 * 验证值是否符合规则
	 * @param type 验证类型
	 * @param value 待验证的值
	 * @return 错误信息/空表示成功
	 */
	public String checkValue(String type,Object value){
		// Each known rule type converts the value to text and checks it with the matching
		// RegexUtils method; a passing value falls through to the empty return.
		if("num".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkDigit(text)){
				return "数字格式有误";
			}
		}else if("money".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkDecimals(text)){
				return "金额格式有误";
			}
		}else if("email".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkEmail(text)){
				return "邮箱格式有误";
			}
		}else if("idnum".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkIdCard(text)){
				return "身份证号格式有误";
			}
		}else if("date".equals(type)){
			// A Date object already came from a typed spreadsheet cell, so only text dates are
			// pattern-checked.
			if (!(value instanceof Date)) {// Excel的日期类型不用检测
				String text = String.valueOf(value);
				if (!RegexUtils.checkBirthday(text)) {
					return "日期号格式有误";
				}
			}
		}else if("mobile".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkMobile(text)){
				return "手机号码格式有误";
			}
		}else if("phone".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkPhone(text)){
				return "电话号码格式有误";
			}
		}else if("chinese".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkChinese(text)){
				return "汉字格式有误";
			}
		}else if("url".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkURL(text)){
				return "URL格式有误";
			}
		}else if("postcode".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkPostcode(text)){
				return "邮编格式有误";
			}
		}else if("ipv4".equals(type)){
			String text=String.valueOf(value);
			if(!RegexUtils.checkIpAddress(text)){
				return "IP格式有误";
			}
		}else{
			// An unknown rule name is reported as a failure of the row, not as a configuration
			// exception.
			return "验证规则["+type+"]不存在";
		}
		return "";
	}
	
	/**
	 * 把某些字段有关的字符串装入缓存中
	 * @param table 表名
	 * @param fields 字段名列表
	 * @param del 删除标记字段，不为空时只加载该字段为0的记录
	 * @return 线化后的字符串列表 exist:表名:字段名:内容
	 */
	public List<String> loadToCache(String table,List<String> fields,String del){
		// With no fields to check, an empty list is returned and no query runs.
		if(fields==null||fields.size()==0){
			return new ArrayList<String>();
		}
		if(!SqlHelper.checkSqlCol(table)){
			ExceptionUtils.throwProjectException("非法字符串:"+table);
		}
		String f="";
		for(String field:fields){
			if(!SqlHelper.checkSqlCol(field)){
				ExceptionUtils.throwProjectException("非法字符串:"+field);
			}
			// Field names are converted to column names for the select, and the leading comma is
			// trimmed afterwards.
			f+=","+SqlHelper.toDbName(field);
		}
		while(f.startsWith(",")){
			f=f.substring(1);
		}
		String where="";
		if(!StringUtils.isEmpty(del)){
			if(!SqlHelper.checkSqlCol(del)){
				ExceptionUtils.throwProjectException("非法字符串:"+del);
			}
			where=" where "+del+" = 0";
		}
		List<Record> records=this.querySql("select "+f+" from "+table+" "+where, new Object[0]);
		//把字段值放在内存里，便于处理
		List<String> list=new ArrayList<String>(records.size()*fields.size());
		for(String field:fields){
			for(Record record:records){
				// Entries keep the field name as configured, not the column name, because
				// isExistCache builds its key from info.getField(); a null column value is stored
				// as an empty string.
				list.add("exist:"+table+":"+field+":"+record.getObj(SqlHelper.toDbName(field), "").toString());
			}
		}
		return list;
	}
	
	/**
	 * 清除缓存信息
	 * @param list 线化后的字符串列表
	 * @param table 表名
	 */
	public void clearCache(List<String> list,String table){
		// Only the list is emptied.
		list.clear();//清除缓存
	}
	
	/**
	 * 把数据添加到缓存中
	 * @param list 线化后的字符串列表
	 * @param table 表名
	 * @param field 字段名
	 * @param value 字段值
	 */
	public void addToCache(List<String> list,String table,String field,Object value){
		// A null value is stored as an empty string, the same form loadToCache uses for null
		// columns.
		value = (value==null?"":value);
		list.add("exist:"+table+":"+field+":"+value.toString());
	}
	
	/**
	 * 判断数据是否存在
	 * @param list 线化后的字符串列表
	 * @param table 表名
	 * @param field 字段名
	 * @param value 字段值
	 */
	public boolean isExistCache(List<String> list,String table,String field,Object value){
		if(list==null){
			return false;
		}
		// A linear contains over the whole list, so each lookup costs time in proportion to the
		// cache size.
		return list.contains("exist:"+table+":"+field+":"+value);
	}
	
	/**
	 * 获取关联表中指定记录的值
	 * @param allRecords 所有的记录列表
	 * @param valueField 关联字段
	 * @param nameField 内容字段
	 * @param key 关联字段值
	 * @param defaultValue 默认值
	 * @return 内容字段的值，找不到时返回默认值
	 */
	private String getTableValue(List<Record> allRecords,String valueField,String nameField,String key,String defaultValue){
		// Returns the first matching record in list order; keys are compared as strings, with a
		// missing match field read as an empty string.
		for(Record record:allRecords){
			if(record.getString(valueField, "").equals(key)){
				return record.getString(nameField, defaultValue);
			}
		}
		return defaultValue;
	}
	
	/**
	 * 导出数据
	 * @param importer 导入配置
	 * @param params 参数
	 * @return 导出的数据列表，KEY=标题,VALUE=内容
	 */
	public List<Map<String, Object>> exporeDatas(Importer importer,Map<String, Object> params){
		List<Map<String, Object>> rows=new ArrayList<Map<String, Object>>();
		List<Record> records=queryDatas(importer,params);
		for(Record record:records){
			Map<String, Object> map=new LinkedHashMap<String, Object>();
			for(ImporterDetail detail:importer.getDetailList()){
				// Only details flagged tpl2 become export columns, and LinkedHashMap keeps them in
				// detail order.
				if(detail.getTpl2()!=null&&detail.getTpl2()){
					// The value is read by column name and becomes an empty string when the column
					// is null.
					String value=String.valueOf(record.getObj(SqlHelper.toDbName(detail.getField()), ""));
					if(!StringUtils.isEmpty(detail.getDict()) && !StringUtils.isEmpty(value)){
						String dict=detail.getDict();//字典Table,Value,Name或字典类型
						dict=dict.replaceAll("，", ",").replaceAll("：", ":").replace("#", "");//全角符号转半角
						boolean isSingle=false;
						if(dict.startsWith("s:")||dict.startsWith("S:")){
							isSingle=true;
							dict=dict.substring(2);
						}
						// The three-part form table,value,name maps the stored value back to its
						// display name; otherwise the setting is a dictionary type.
						if(dict.contains(",")){
							String[] dicts=dict.split(",");
							if(isSingle){
								value=DictUtils.getTableValues(dicts[0], dicts[1], dicts[2], String.valueOf(value), null);
							}else{
								value=DictUtils.getTableValue(dicts[0], dicts[1], dicts[2], value, "");
							}
						}else{
							if(isSingle){
								value=DictUtils.getNames(dict, value, "");
							}else{
								value=DictUtils.getName(dict, value);
							}
						}
					}else if(!StringUtils.isEmpty(detail.getExportRegular())){
						// exportRegular has three parts: the column whose value is looked up, the
						// field to match it on in the importer's table, and the field whose value
						// is shown.
						String[] regular=detail.getExportRegular().split(",");
						if(regular.length==3){
							value=record.getString(SqlHelper.toDbName(regular[2]),"");
							if(value.length()>0){
								value=DictUtils.getTableValue(importer.getTable(), regular[1], regular[0], value, "");
							}
						}
					}
				// Required columns get a star before their title, the same marker importData
				// strips on the way back in.
				map.put((detail.getCheck()?"*":"")+detail.getName(), value);
				}
			}
			rows.add(map);
		}
		return rows;
	}
	
	/**
	 * 查询导出的数据
	 * @param importer 导入配置
	 * @param params 参数
	 * @return 记录列表
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Record> queryDatas(Importer importer,Map<String, Object> params) {
		//判断是否要屏蔽已删除的记录
		for(ImporterDetail detail:importer.getDetailList()){
			// Mirrors the import rule: a del field fixed to 0 adds del = 0 to the caller's params
			// so deleted records are not exported.
			if("del".equals(detail.getField())&& "{0}".equals(detail.getParentDict())){
				params.put("del", 0);
				break;
			}
		}
		BaseJeeeEntity<?> entity=null;
		try {
			// The entity class is named in the configuration and created by reflection; if it
			// cannot be created, an empty list is returned.
			entity = (BaseJeeeEntity<?>)Class.forName(importer.getClazz()).newInstance();
		} catch (Exception e) {
		}
		if(entity==null){
			return new ArrayList<Record>();
		}
		String ids=(String) params.get("ids");
		if(!StringUtils.isEmpty(ids)){
			// An ids parameter, split on commas, replaces all other filters with an IN on id.
			entity.where("IN", "id", ids.split(","));
		}else{
			try{
				Set set = params.keySet();
		        Iterator it = set.iterator();
		        while (it.hasNext()) {
		            Object key = it.next();
		            Object value = params.get(key);
		            if (value == null || "".equals(value)) {
		            	// Null and empty params are removed through the iterator so populate does
		            	// not set blank filters; this also changes the caller's map.
		            	it.remove();
		            }
		        }
				BeanUtils.populate(entity, params);
			}catch(Exception e){
			}
		}
		JeeeBatisInterceptor jeeeBatis=new JeeeBatisInterceptor();
		// makeSql returns the SQL text in slot 0 and its bound values in slot 1, which querySql
		// then runs.
		Object[] obj=jeeeBatis.makeSql("auto:query", entity);
		String sql=(String)obj[0];
		List<Object> valueList=(List<Object>)obj[1];
		List<Record> records=this.querySql(sql, valueList.toArray());
		return records;
	}
	
}
