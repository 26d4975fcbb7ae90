/*
 * Entity for a row of workflow_process. The draft and its deployed copies share one key, and the
 * definition text is kept in content as CRLF-separated lines. getContent(version) returns that
 * text with its root version line set to a given number, so a copy can state which version it is.
 */
package net.renrotor.jeee.workflow.entity;

import java.util.Date;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * 流程定义：草稿（deploy=0）及部署的各版本（deploy=1，old=1为旧版本）
 */
@JeeeTable("workflow_process")
public class Process extends BaseJeeeEntity<Process> {
    @JeeeCol
    private String name;//流程名称
    @JeeeCol
    private String key;//流程key
    @JeeeCol
    private String type;//流程类型 dict_activiti_type
    @JeeeCol
    private Date date;//日期
    @JeeeCol
    private String author;//作者
    @JeeeCol
    private String description;//描述
    @JeeeCol
    private Integer version;//部署版本
    @JeeeCol
    private Boolean deploy;//是否已部署
    @JeeeCol
    private Boolean old;//是否旧版本
    @JeeeCol
    private String content;//流程定义（CRLF换行）
    @JeeeCol
    private String reviewVars;//测试运行的变量（JSON）

    /**
     * 流程定义，根节点的 version: 设为给定版本（任务的版本取自这一行）
     */
    public String getContent(Integer version) {
        // content must be non-null here, or the split throws.
        StringBuilder sb = new StringBuilder();
        boolean set = false;
        // The -1 limit keeps trailing empty strings, so a text that ends in CRLF still ends in
        // CRLF after rejoining.
        for (String line : content.split("\r\n", -1)) {
            // Only unindented lines match, so a nested "  version:" under some node is left alone,
            // while every root-level version line is rewritten.
            if (line.startsWith("version:")) {
                line = "version: " + version;
                set = true;
            }
            sb.append(sb.length() > 0 ? "\r\n" : "").append(line);
        }
        // With no root version line, one is prepended. For version 1 and "#demo_expense\r\nname:
        // ..." this gives "version: 1\r\n#demo_expense\r\nname: ...", which the rollback test
        // checks.
        return set ? sb.toString() : "version: " + version + "\r\n" + content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Boolean getDeploy() {
        return deploy;
    }

    public void setDeploy(Boolean deploy) {
        this.deploy = deploy;
    }

    public Boolean getOld() {
        return old;
    }

    public void setOld(Boolean old) {
        this.old = old;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReviewVars() {
        return reviewVars;
    }

    public void setReviewVars(String reviewVars) {
        this.reviewVars = reviewVars;
    }
}
