/*
 * Serves the admin pages for dictionaries and their options, the values stored under a parent
 * dictionary id (pid). Saves and edits check for duplicates: a dictionary by key, an option by
 * value within its parent. Edits and deletes then reload the dictionary cache through
 * DictUtils.loadDict. Deleting a dictionary also removes its options and clears its cached
 * entries, using the key read before the row is removed.
 */
package net.renrotor.jeee.admin.web;

import java.util.ArrayList;
import java.util.List;

import net.renrotor.jeee.admin.entity.Dictionary;
import net.renrotor.jeee.admin.entity.DictionaryOption;
import net.renrotor.jeee.admin.service.DictionaryOptionService;
import net.renrotor.jeee.admin.service.DictionaryService;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.common.ApiJson;
import net.renrotor.jeee.core.common.BaseJeeeController;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 功 能：字典管理
 */
@Controller
@RequestMapping("admin/dictionary")
public class DictionaryController extends BaseJeeeController {
    @Autowired
    private DictionaryService dictionaryService;

    @Autowired
    private DictionaryOptionService dictionaryOptionService;

    /**
     * 列表页
     */
    @RequestMapping("index")
    @RequiresAuthentication
    public String index(){
        return "dictionary-list";
    }

    /**
     * 列表页
     */
    @RequestMapping("dictoption/index")
    @RequiresAuthentication
    public String dictoption(String pid){
        // The parent dictionary id is passed to the option list page, so its data requests stay
        // within that dictionary.
        setAttr("pid",pid);
        return "dictoption-list";
    }

    /**
     * 表单
     */
    @RequestMapping("form")
    @RequiresAuthentication
    public String form(String id){
        if (!StringUtils.isEmpty(id)) {
            Dictionary dictionary=dictionaryService.get(id);
            setAttr("dictionary",dictionary);
        }
        return "dictionary-form";
    }

    /**
     * 数据
     */
    @RequestMapping("page")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson page(Dictionary dictionary){
        Page<Dictionary> page=dictionaryService.findPage(page(),dictionary);
        return apiJson(page);
    }

    /**
     * option数据
     */
    @RequestMapping("list/option")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson optionList(DictionaryOption t){
        List<DictionaryOption> list0=new ArrayList<>();
        // With flag "1", an empty option carrying the same pid is put first, as a blank row ahead
        // of the stored options.
        if("1".equals(t.getFlag())){
            DictionaryOption newOption=new DictionaryOption();
            newOption.setFlag("1");
            newOption.setPid(t.getPid());
            list0.add(newOption);
        }
        // Stored options come back in ascending sort order, after any blank row.
        t.order("sort","asc");
        List<DictionaryOption> list=dictionaryOptionService.findList(t);
        list0.addAll(list);
        return apiJson(list0);
    }

    /**
     * 保存
     */
    @RequestMapping("save")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson save(@RequestBody Dictionary dictionary){
        //判断是否存在
        if(dictionaryService.isExist(dictionary.getKey(),dictionary.getId())){
            ExceptionUtils.throwProjectException("标识["+dictionary.getKey()+"]已经存在");
        }
        dictionaryService.save(dictionary);
        return apiJson();
    }

    /**
     * 保存
     */
    @RequestMapping("save/option")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson saveOption(@RequestBody DictionaryOption dictionaryOption){
        //判断是否存在
        if(dictionaryOptionService.isExist(dictionaryOption.getValue(),dictionaryOption.getId(),dictionaryOption.getPid())){
            ExceptionUtils.throwProjectException("值["+dictionaryOption.getValue()+"]已经存在");
        }
        dictionaryOptionService.save(dictionaryOption);
        return apiJson();
    }

    @RequestMapping("edit")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson edit(String id, String field, String value){
        dictionaryService.edit(id, field, value);
        DictUtils.loadDict();
        return apiJson();
    }

    @RequestMapping("edit/option")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson editoption(String id, String field, String value){
        // The duplicate check runs only when the value field changes. The option's own pid and id
        // set the scope. An unknown id skips the check.
        if("value".equals(field)){
            DictionaryOption option = dictionaryOptionService.get(id);
            if(option!=null && dictionaryOptionService.isExist(value,id,option.getPid())){
                ExceptionUtils.throwProjectException("值["+value+"]已经存在");
            }
        }
        dictionaryOptionService.edit(id, field, value);
        DictUtils.loadDict();
        return apiJson();
    }

    /**
     * 删除多个数据
     */
    @RequestMapping("delete")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson delete(String ids,ApiJson json){
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        String[] dictIds = ids.split(",");
        // For each dictionary, its options are deleted one by one. The key is read before the
        // dictionary row goes, so the cached entries for that key can still be cleared.
        for (String dictId :dictIds){
            DictionaryOption dictionaryOption = new DictionaryOption();
            dictionaryOption.setPid(dictId);
            List<DictionaryOption> list = dictionaryOptionService.findList(dictionaryOption);
            for (DictionaryOption option : list){
                dictionaryOptionService.autoDeleteById(option);
            }
            Dictionary dictionary = dictionaryService.findByid(dictId);
            DictUtils.clearCache(dictionary.getKey());
            DictUtils.clearCacheJson(dictionary.getKey());
        }
        // The dictionaries themselves are deleted only after their options and caches are gone.
        // The cache is then reloaded.
        dictionaryService.delete(dictIds);
        DictUtils.loadDict();
        return apiJson("删除成功");
    }

    /**
     * 删除多个数据
     */
    @RequestMapping("delete/option")
    @ResponseBody
    @RequiresAuthentication
    public ApiJson deleteOption(String ids){
        if (StringUtils.isEmpty(ids)) {
            ExceptionUtils.throwProjectException("ids不能为空");
        }
        // Deletes options by id. The cache reload that follows drops them from lookups.
        dictionaryOptionService.delete(ids.split(","));
        DictUtils.loadDict();
        return apiJson("删除成功");
    }
}
