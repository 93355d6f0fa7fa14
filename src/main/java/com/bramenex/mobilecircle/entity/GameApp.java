/*
 * Mutable bean for one game entry: name, integer id, description, package name, URL, parameter,
 * icon and font, each exposed through a plain getter and setter with no checks.
 */
package com.bramenex.mobilecircle.entity;

import java.io.Serializable;

/**
 * 游戏详情
 */
public class GameApp implements Serializable {
	/**
	 * Implements Serializable without a serialVersionUID, so the runtime derives one from the
	 * class shape; adding or renaming fields changes it and breaks reading of previously
	 * serialized instances.
	 */
	private String Name;
	private int Id;
	private String Des;
	private String PackageName;
	private String Url;
	private String Parameter;
	private String Icon;
	private String Font;

	public String getDes() {
		return Des;
	}

	public String getFont() {
		return Font;
	}

	public String getIcon() {
		return Icon;
	}


	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getPackageName() {
		return PackageName;
	}

	public String getParameter() {
		return Parameter;
	}

	public String getUrl() {
		return Url;
	}

	public void setDes(String Des) {
		this.Des = Des;
	}

	public void setFont(String Font) {
		this.Font = Font;
	}

	public void setIcon(String Icon) {
		this.Icon = Icon;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public void setPackageName(String PackageName) {
		this.PackageName = PackageName;
	}

	public void setParameter(String Parameter) {
		this.Parameter = Parameter;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}
}
