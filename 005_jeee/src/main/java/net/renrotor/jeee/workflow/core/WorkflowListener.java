package net.renrotor.jeee.workflow.core;

/**
 * 流程监听接口
 */
public interface WorkflowListener {
    /**
     * 创建任务时
     */
    String LISTENER_TYPE_CREATE = "task-create";

    /**
     * 完成任务时
     */
    String LISTENER_TYPE_CPMPLETE = "task-complete";

    /**
     * 执行任务时
     */
    String LISTENER_TYPE_RUN = "task-run";

    /**
     * 判断任务时
     */
    String LISTENER_TYPE_IFTRUE = "task-iftrue";


    /**
     * 监听事件需要执行的业务方法接口
     *
     * @param delegate 任务实体对象,外部获取，如：delegate.processInsId
     */
    public void notify(DelegateTask delegate);
}
