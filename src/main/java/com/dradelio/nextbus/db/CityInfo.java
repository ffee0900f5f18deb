/*
 * Holds one city record as plain fields with getters and setters. tableName, sysPubCodeId and
 * ylzd1 can be set but have no getter, so nothing here reads them back. Being Serializable with
 * only primitive and String fields, a whole city can be copied or stored through Java
 * serialization.
 */
package com.dradelio.nextbus.db;

import java.io.Serializable;

/**
 * A city served by the real-time service; ylzd2 is the base address of its real-time calls.
 */
public class CityInfo implements Serializable {

	private int id;
	private int parentId;
	private String name;
	private String codeValue;
	private int showOrder;
	private String tableName;
	private String remark;
	private int sysPubCodeId;
	private String ylzd1;
	/**
	 * Returned as is by getYlzd2; no format check is made here.
	 */
	private String ylzd2;
	private int record;// 1 为当前城市

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSysPubCodeId(int sysPubCodeId) {
		this.sysPubCodeId = sysPubCodeId;
	}

	public void setYlzd1(String ylzd1) {
		this.ylzd1 = ylzd1;
	}

	public String getYlzd2() {
		return ylzd2;
	}

	public void setYlzd2(String ylzd2) {
		this.ylzd2 = ylzd2;
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

}
