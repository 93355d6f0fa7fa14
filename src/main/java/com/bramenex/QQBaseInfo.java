/*
 * A Serializable base record for a row in a message or contact list. It holds an id, a title, the
 * latest message text and its time, a selection flag, and the counters Gag and idEntity.
 * Subclasses keep id and title in step with their own key fields through setId and setTitle.
 */
package com.bramenex;

import java.io.Serializable;

public class QQBaseInfo implements Serializable {
    private int Gag=0;
    private String id;
    private int idEntity;
    /**最近一次发消息的时间*/
    private String time;

    /** 标题*/
    private String title;
    /** 最近一次发言的内容*/
    private String nearestMsg;
    private boolean isSelected = false;

    public int getGag() {
        return this.Gag;
    }
    public void setNearestMsg(String info) {
        this.nearestMsg = info;
    }
    public int getIdEntity() {
        return idEntity;
    }
    public String getNearestMsg() {
        return nearestMsg;
    }
    public String getTime() {
        return time;
    }
    public String getTitle() {
        return title;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setGag(int gagCount) {
        this.Gag = gagCount;
    }
    public void setIdEntity(int id) {
        this.idEntity = id;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }
    /**
     * Package-private constructor used by QQGroupListInfo. The id, time and counters keep their
     * defaults.
     */
    QQBaseInfo(String title,String nearestMsg) {
        this.title = title;
        this.nearestMsg = nearestMsg;
    }

    public QQBaseInfo() {

    }

    public void setId(String id) {
        this.id = id;
    }


}
