/*
 * Holds one bottle record: an id, user name, nickname, avatar, attached file, publish time,
 * content text and an int relationship code. It implements Serializable, and because each field is
 * a String or an int, the whole object can go through Java serialization.
 */
package com.bramenex.mobilecircle.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape. Adding or
 * removing fields changes that value, and data serialized earlier then no longer reads back.
 */
public class Bottle implements Serializable {

    private String ID;
    private String UserName;
    private String NickName;
    private String HeadImg;
    private String File;
    private String PublishTime;
    private String Content;
    /**
     * Relationship is an int here, while ArticleEntity stores it as a string, and its values are
     * not checked.
     */
    private int Relationship;

    public String getContent() {
        return Content;
    }

    public String getFile() {
        return File;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public String getID() {
        return ID;
    }

    public String getNickName() {
        return NickName;
    }

    public String getPublishTime() {
        return PublishTime;
    }

    public int getRelationship() {
        return Relationship;
    }

    public String getUserName() {
        return UserName;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setFile(String File) {
        this.File = File;
    }

    public void setHeadImg(String HeadImg) {
        this.HeadImg = HeadImg;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public void setPublishTime(String PublishTime) {
        this.PublishTime = PublishTime;
    }

    public void setRelationship(int Relationship) {
        this.Relationship = Relationship;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    /**
     * Content and Relationship are left out of this output.
     */
    @Override
    public String toString() {
        return "Bottle{" +
                "ID='" + ID + '\'' +
                ", UserName='" + UserName + '\'' +
                ", NickName='" + NickName + '\'' +
                ", HeadImg='" + HeadImg + '\'' +
                ", File='" + File + '\'' +
                ", PublishTime='" + PublishTime + '\'' +
                '}';
    }
}
