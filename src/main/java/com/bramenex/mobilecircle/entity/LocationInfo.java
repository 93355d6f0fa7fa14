/*
 * Holds one user's location record as strings (coordinates, accuracy radius, address parts, a
 * preformatted distance and an add time) next to two static distance helpers. The helpers take
 * longitude and latitude in degrees as doubles and do not read the instance fields, so callers
 * parse Latitude and Lontitude themselves before calling them. GetLongDistance returns meters as a
 * number from the spherical law of cosines, while GetShortDistance returns display text from a
 * flat-earth approximation.
 */
package com.bramenex.mobilecircle.entity;

import java.text.DecimalFormat;

public class LocationInfo {
	private String UserName;
	private int Relationship;
	private String NickName; 
	private String HeadImg;
	private String Latitude; //纬度
	private String Lontitude; //经度
	private String Radius;
	private String Country;
	private String Province;
	private String City;
	private String District;
	private String Street;
	private String Addr;
	private String Location;
	private String Distance;
	private String AddTime;
	static double DEF_PI = 3.14159265359; // PI
	static double DEF_2PI = 6.28318530712; // 2*PI
	static double DEF_PI180 = 0.01745329252; // PI/180.0
	/**
	 * The radius is in meters, so both helpers measure in meters.
	 */
	static double DEF_R = 6370693.5; // radius of earth
	/**
	 * 计算较长距离
	 */
	public static double GetLongDistance(double lng1, double lat1,
			double lng2, double lat2) {
		// Degrees become radians, then the cosine of the central angle between the points is
		// formed and turned into arc length on a sphere of radius DEF_R. Example: (0°, 0°) to (1°,
		// 0°) gives acos(cos 1°) ≈ 0.017453 rad, times 6370693.5 ≈ 111190 m.
		double ew1, ns1, ew2, ns2;
		double d;
		// 角度转换为弧度
		ew1 = lng1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lng2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		d = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2)
				* Math.cos(ew1 - ew2);
		// Rounding can push the cosine just past 1 or -1 for identical or opposite points, and
		// Math.acos returns NaN outside [-1, 1], so the value is clamped first.
		if (d>1) {
			d=1;
		}else if (d<-1) {
			d=-1;
		}
		// 余弦值转换为弧度
		d = Math.acos(d);
		// 由弧度转换为距离
		return DEF_R * d;
	}
	
	/**
	 * 计算较短距离
	 */
	public static String GetShortDistance(double lng1, double lat1,
			double lng2, double lat2) {
		// East-west distance is the longitude difference scaled by the cosine of the first point's
		// latitude, north-south is the latitude difference, and the two are joined by Pythagoras;
		// the result comes back as text, not a number.
		double ew1, ns1, ew2, ns2;
		// 角度转换为弧度
		ew1 = lng1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lng2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		// 经度差
		double dew = ew1 - ew2;
		// 若跨东经和西经180 度，进行调整
		if (dew > DEF_PI)
			dew = DEF_2PI - dew;
		else if (dew < -DEF_PI)
			dew = DEF_2PI + dew;
		// After the wrap step, lng1 = 179 and lng2 = -179 give dew ≈ 6.2483 rad, above DEF_PI, so
		// it becomes DEF_2PI - 6.2483 ≈ 0.0349 rad, that is 2°.
		double dx = DEF_R * Math.cos(ns1) * dew; //dx东西距离
		double dy = DEF_R * (ns1 - ns2); // dy南北距离
		double distance = Math.sqrt(dx * dx + dy * dy);
		String result;
		// Above 1000 m the value is shown in kilometers, otherwise in meters, with at most two
		// decimals. Example: 0.01° of longitude on the equator gives about 1111.9 m, shown as
		// "1.11KM". The ".##" pattern requires no integer digit, so 0.5 m prints as ".5M".
		if (distance>1000) {
			result = (new DecimalFormat(".##")).format((distance)/1000)+"KM";
		}else {
			result = (new DecimalFormat(".##")).format((distance))+"M";
		}
			return result;
	}
	
	
	/**
	 * Relationship, Distance and AddTime are left out of this text.
	 */
	@Override
	public String toString() {
		return "LocationInfo{UserName='" + UserName + "', NickName='" + NickName + "', HeadImg='" + HeadImg
				+ "', Latitude='" + Latitude + "', Lontitude='" + Lontitude + "', Radius='" + Radius + "', Country='"
				+ Country + "', Province='" + Province + "', City='" + City + "', District='" + District + "', Street='"
				+ Street + "', Addr='" + Addr + "', Location='" + Location + "'}";
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getRelationship() {
		return Relationship;
	}
	public void setRelationship(int relationship) {
		Relationship = relationship;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getHeadImg() {
		return HeadImg;
	}
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getLontitude() {
		return Lontitude;
	}
	public void setLontitude(String lontitude) {
		Lontitude = lontitude;
	}
	public String getRadius() {
		return Radius;
	}
	public void setRadius(String radius) {
		Radius = radius;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getDistrict() {
		return District;
	}
	public void setDistrict(String district) {
		District = district;
	}
	public String getStreet() {
		return Street;
	}
	public void setStreet(String street) {
		Street = street;
	}
	public String getAddr() {
		return Addr;
	}
	public void setAddr(String addr) {
		Addr = addr;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	
}
