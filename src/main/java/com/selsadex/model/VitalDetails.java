/*
 * Holds fourteen values describing a vital: its group, name, code, unit, integer minimum and
 * maximum, a float step, and a float value with a from/to range. getPojoFields lists them in
 * declaration order under the exact field names. vitalGroupId and picker also appear in
 * VitalGroup, where the matching fields are long rather than int.
 */
package com.selsadex.model;

public class VitalDetails extends XtrSQLWrapper{

	@Override
	public String[] getPojoFields() {
		 // These names are camelCase like the private fields, unlike VitalGroup's snake_case
		 // vital_group_id and vital_id.
		 String pojoProperties[]={"vitalGroupId", "vitalId", "picker", "vitalName", "vitalCode", "mlovId", "vitalUnit",
				 "minValue", "maxValue", "steps", "vitalTypeId", "vitalValue", "fromValue", "toValue"
				};
				    return pojoProperties;
	}

	private int vitalGroupId;
	private int vitalId;
	private int picker;
	private String vitalName;
	private String vitalCode;
	private int mlovId;
	private String vitalUnit;
	/**
	 * The bounds are ints while steps is a float, so arithmetic that mixes them, such as minValue
	 * + steps, widens to float.
	 */
	private int minValue;
	private int maxValue;
	private float steps;
	private int vitalTypeId;
	/**
	 * Like every primitive field here, vitalValue, fromValue and toValue stay 0.0 until set.
	 */
	private float vitalValue;
	private float fromValue;
	private float toValue;
	
	public int getVitalGroupId() {
		return vitalGroupId;
	}
	public void setVitalGroupId(int vitalGroupId) {
		this.vitalGroupId = vitalGroupId;
	}
	public int getVitalId() {
		return vitalId;
	}
	public void setVitalId(int vitalId) {
		this.vitalId = vitalId;
	}
	public int getPicker() {
		return picker;
	}
	public void setPicker(int picker) {
		this.picker = picker;
	}
	public String getVitalName() {
		return vitalName;
	}
	public void setVitalName(String vitalName) {
		this.vitalName = vitalName;
	}
	public String getVitalCode() {
		return vitalCode;
	}
	public void setVitalCode(String vitalCode) {
		this.vitalCode = vitalCode;
	}
	public int getMlovId() {
		return mlovId;
	}
	public void setMlovId(int mlovId) {
		this.mlovId = mlovId;
	}
	public String getVitalUnit() {
		return vitalUnit;
	}
	public void setVitalUnit(String vitalUnit) {
		this.vitalUnit = vitalUnit;
	}
	public int getMinValue() {
		return minValue;
	}
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}
	public int getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	public float getSteps() {
		return steps;
	}
	public void setSteps(float steps) {
		this.steps = steps;
	}
	public int getVitalTypeId() {
		return vitalTypeId;
	}
	public void setVitalTypeId(int vitalTypeId) {
		this.vitalTypeId = vitalTypeId;
	}
	public float getVitalValue() {
		return vitalValue;
	}
	public void setVitalValue(float vitalValue) {
		this.vitalValue = vitalValue;
	}
	public float getFromValue() {
		return fromValue;
	}
	public void setFromValue(float fromValue) {
		this.fromValue = fromValue;
	}
	public float getToValue() {
		return toValue;
	}
	public void setToValue(float toValue) {
		this.toValue = toValue;
	}
	@Override
	public String getPrimaryKey() {
		return "";
	}
	
}
