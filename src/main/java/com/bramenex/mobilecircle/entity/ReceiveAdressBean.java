/*
 * Holds a delivery address: address text, door plate, recipient name, phone, postal code and an
 * integer sex code. It implements Serializable, so a whole instance can go through Java
 * serialization, and every field is a plain get/set property with no checks.
 */
package com.bramenex.mobilecircle.entity;

import java.io.Serializable;

public class ReceiveAdressBean implements Serializable{


	private String DeliveryAddress;
	private String DeliveryDoorPlate;
	private String DeliveryName;
	private String DeliveryPhone;
	private String DeliveryPostalCode;
	/**
	 * An int with no named values here, so it reads as 0 when never set.
	 */
	private int DeliverySex;


	public String getDeliveryAddress() {
		return DeliveryAddress;
	}

	public void setDeliveryAddress(String DeliveryAddress) {
		this.DeliveryAddress = DeliveryAddress;
	}

	public String getDeliveryDoorPlate() {
		return DeliveryDoorPlate;
	}

	public void setDeliveryDoorPlate(String DeliveryDoorPlate) {
		this.DeliveryDoorPlate = DeliveryDoorPlate;
	}

	public String getDeliveryName() {
		return DeliveryName;
	}

	public void setDeliveryName(String DeliveryName) {
		this.DeliveryName = DeliveryName;
	}

	public String getDeliveryPhone() {
		return DeliveryPhone;
	}

	public void setDeliveryPhone(String DeliveryPhone) {
		this.DeliveryPhone = DeliveryPhone;
	}

	public String getDeliveryPostalCode() {
		return DeliveryPostalCode;
	}

	public void setDeliveryPostalCode(String DeliveryPostalCode) {
		this.DeliveryPostalCode = DeliveryPostalCode;
	}

	public int getDeliverySex() {
		return DeliverySex;
	}

	public void setDeliverySex(int DeliverySex) {
		this.DeliverySex = DeliverySex;
	}
}
