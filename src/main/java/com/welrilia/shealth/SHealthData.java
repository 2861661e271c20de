package com.welrilia.shealth;

/**
 * One record read from S Health: its datauuid, create time, value as text and data type.
 */
public class SHealthData {

	private String id;
	private long createTime;
	private String value;
	private String type;

	public SHealthData(String id, long createTime, String value, String type) {
		this.id = id;
		this.createTime = createTime;
		this.value = value;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}
}
