/*
 * Wraps one entry for a task list: an int type tag plus either a type name or a TaskEntity,
 * depending on which constructor builds it.
 */
package com.bramenex.mobilecircle.entity;

public class NewTaskCenterEntity {
    private int type;
    private TaskEntity taskEntity;

    private String typeName;

    /**
     * Leaves taskEntity null, and the other constructor leaves typeName null, so readers check
     * type before using either.
     */
    public NewTaskCenterEntity(int type, String typeName) {
        this.type = type;
        this.typeName = typeName;
    }

    public NewTaskCenterEntity(int type, TaskEntity taskEntity) {
        this.type = type;
        this.taskEntity = taskEntity;
    }

    public TaskEntity getTaskEntity() {
        return taskEntity;
    }

    public void setTaskEntity(TaskEntity taskEntity) {
        this.taskEntity = taskEntity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
