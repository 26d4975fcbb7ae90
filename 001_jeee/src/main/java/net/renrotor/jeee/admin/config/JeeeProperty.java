/*
 * Holds the settings that Spring Boot binds from the jeee prefix: a system name and two lists of
 * table-dictionary definitions. Each list entry is one comma-separated string whose positions
 * follow the field comments. Both lists start empty, so an absent key gives an empty list and not
 * null.
 */
package net.renrotor.jeee.admin.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 系统配置 jeee.*
 */
@Component
@ConfigurationProperties(prefix = "jeee")
public class JeeeProperty {
    /**
     * 系统名称
     */
    private String name;
    /**
     * 表字典：表,值字段,名称字段,排序字段,删除字段,关闭字段,字典名,缓存秒数
     */
    private List<String> dicts = new ArrayList<>();
    /**
     * 自定义条件的表字典：表,值字段,名称字段,排序字段,删除字段,关闭字段,条件,字典名,缓存秒数
     */
    private List<String> dictsByCustom = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes the bound
     * settings.
     */
    public List<String> getDicts() {
        return dicts;
    }

    public void setDicts(List<String> dicts) {
        this.dicts = dicts;
    }

    public List<String> getDictsByCustom() {
        return dictsByCustom;
    }

    public void setDictsByCustom(List<String> dictsByCustom) {
        this.dictsByCustom = dictsByCustom;
    }
}
