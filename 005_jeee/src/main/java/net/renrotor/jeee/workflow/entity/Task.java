/*
 * Entity for a workflow_task row: one step of a running process instance, tied to its process key
 * and version, ordered by num within a business record, and holding who may handle it, who did,
 * the outcome and the step's state. Fields marked @JeeeCol are the mapped columns; the listener
 * names, vars and the three YmlNode lists carry no such mark and hold the step's configuration.
 * The role-based listeners read users and roles to build the assignee list. TaskDao.getLastKey
 * picks the highest num per bussId, and ProcessDao.getByProcInstId joins processKey and
 * processVersion to workflow_process.
 */
package net.renrotor.jeee.workflow.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;
import net.renrotor.jeee.workflow.utils.YmlNode;

/**
 * 工作流任务
 *
 */
@JeeeTable("workflow_task")
public class Task extends BaseJeeeEntity<Task> {
    /**
     * Id of the process instance; ProcessDao.getByProcInstId matches it against process_ins_id to
     * find the process definition.
     */
    @JeeeCol
    private String processInsId;//进程实例id
    /**
     * Together with processVersion it picks out one workflow_process row, since a key can have
     * several versions.
     */
    @JeeeCol
    private String processKey;//进程key
    @JeeeCol
    private Integer processVersion;//进程版本
    /**
     * Position of the step within its business record. TaskDao.getLastKey returns the row with the
     * largest value, so later steps need larger numbers.
     */
    @JeeeCol
    private Integer num;//业务流程顺序
    @JeeeCol
    private String bussId;//业务key
    @JeeeCol
    private String bussTable;//业务表名/业务流程类型
    /**
     * Stored as one string; the listeners hand their assignee list to DelegateTask.addAssignees
     * rather than setting it here.
     */
    @JeeeCol
    private String assignees;//分配人列表
    @JeeeCol
    private String complete;//处理人
    @JeeeCol
    private String comment;//处理意见
    /**
     * Kept alongside durTime, which is stored as its own column rather than computed here.
     */
    @JeeeCol
    private Date completeDate;//任务完成时间
    @JeeeCol
    private Long durTime;//持续时间
    /**
     * Boxed, so it can be null before a decision is made; unboxing it without a check throws
     * NullPointerException.
     */
    @JeeeCol
    private Boolean pass;//是否通过
    @JeeeCol
    private String name;//任务名称
    @JeeeCol
    private String key;// 任务key
    @JeeeCol
    private String type;//任务类型
    /**
     * Comma-separated usernames. The role listeners split it on commas and append each part to the
     * assignees as is, without trimming.
     */
    @JeeeCol
    private String users;//任务执行人
    /**
     * Comma-separated role names. The role listeners split on commas, strip all spaces from each
     * part, and bind each part as a query parameter; the value must be non-null when such a
     * listener runs, since split is called on it directly.
     */
    @JeeeCol
    private String roles;//任务执行角色
    @JeeeCol
    private Integer state;// 当前任务状态
    @JeeeCol
    private String param1;//扩展字段1
    @JeeeCol
    private String isBack;
    @JeeeCol
    private String specialSign;
    private String listenerCreate;//创建监听器
    private String listenerComplete;//完成监听器
    private String listenerPass;//通过监听器
    private String listenerBack;//回退监听器
    private String vars;//自定义参数列表

    /**
     * Initialised to empty lists so a fresh task never returns null from the getters; a setter can
     * still store null.
     */
    private List<YmlNode> gotos = new ArrayList<>(); //下一任务key
    private List<YmlNode> gotoPass = new ArrayList<>(); //通过任务key
    private List<YmlNode> gotoBack = new ArrayList<>(); //驳回任务key

    public String getProcessInsId() {
        return processInsId;
    }

    public void setProcessInsId(String processInsId) {
        this.processInsId = processInsId;
    }

    public String getIsBack() {
        return isBack;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getSpecialSign() {
        return specialSign;
    }

    public void setSpecialSign(String specialSign) {
        this.specialSign = specialSign;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getBussId() {
        return bussId;
    }

    public void setBussId(String bussId) {
        this.bussId = bussId;
    }

    public String getBussTable() {
        return bussTable;
    }

    public void setBussTable(String bussTable) {
        this.bussTable = bussTable;
    }

    public String getAssignees() {
        return assignees;
    }

    public void setAssignees(String assignees) {
        this.assignees = assignees;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(Date completeDate) {
        this.completeDate = completeDate;
    }

    public Long getDurTime() {
        return durTime;
    }

    public void setDurTime(Long durTime) {
        this.durTime = durTime;
    }

    public Boolean getPass() {
        return pass;
    }

    public void setPass(Boolean pass) {
        this.pass = pass;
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

    public Integer getProcessVersion() {
        return processVersion;
    }

    public void setProcessVersion(Integer processVersion) {
        this.processVersion = processVersion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    /**
     * Returns the live list, not a copy, so any change the caller makes changes this task.
     */
    public List<YmlNode> getGotos() {
        return gotos;
    }

    public void setGotos(List<YmlNode> gotos) {
        this.gotos = gotos;
    }

    public List<YmlNode> getGotoPass() {
        return gotoPass;
    }

    public void setGotoPass(List<YmlNode> gotoPass) {
        this.gotoPass = gotoPass;
    }

    public List<YmlNode> getGotoBack() {
        return gotoBack;
    }

    public void setGotoBack(List<YmlNode> gotoBack) {
        this.gotoBack = gotoBack;
    }

    public String getListenerCreate() {
        return listenerCreate;
    }

    public void setListenerCreate(String listenerCreate) {
        this.listenerCreate = listenerCreate;
    }

    public String getListenerComplete() {
        return listenerComplete;
    }

    public void setListenerComplete(String listenerComplete) {
        this.listenerComplete = listenerComplete;
    }

    public String getListenerPass() {
        return listenerPass;
    }

    public void setListenerPass(String listenerPass) {
        this.listenerPass = listenerPass;
    }

    public String getListenerBack() {
        return listenerBack;
    }

    public void setListenerBack(String listenerBack) {
        this.listenerBack = listenerBack;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getVars() {
        return vars;
    }

    public void setVars(String vars) {
        this.vars = vars;
    }

    /**
     * Lists every field, with the node lists printed through their own toString; users, comment
     * and assignees appear in full.
     */
    @Override
    public String toString() {
        return "Task{" +
                "processInsId='" + processInsId + '\'' +
                ", processKey='" + processKey + '\'' +
                ", processVersion=" + processVersion +
                ", num=" + num +
                ", bussId='" + bussId + '\'' +
                ", bussTable='" + bussTable + '\'' +
                ", assignees='" + assignees + '\'' +
                ", complete='" + complete + '\'' +
                ", comment='" + comment + '\'' +
                ", completeDate=" + completeDate +
                ", durTime=" + durTime +
                ", pass=" + pass +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", type='" + type + '\'' +
                ", users='" + users + '\'' +
                ", roles='" + roles + '\'' +
                ", state=" + state +
                ", param1='" + param1 + '\'' +
                ", listenerCreate='" + listenerCreate + '\'' +
                ", listenerComplete='" + listenerComplete + '\'' +
                ", listenerPass='" + listenerPass + '\'' +
                ", listenerBack='" + listenerBack + '\'' +
                ", vars='" + vars + '\'' +
                ", gotos=" + gotos +
                ", gotoPass=" + gotoPass +
                ", gotoBack=" + gotoBack +
                '}';
    }
}
