/*
 * Holds one health test package's id, name, code, age range, price, deletion flag, description and
 * city. It implements Serializable, so every field must itself be serializable.
 */
package com.selsadex.model;

import java.io.Serializable;

public class HealthPackages implements Serializable{

	private int test_package_id;
	private String package_name,code;
	/**
	 * from_age and to_age are stored independently, and nothing here checks that from_age is not
	 * greater than to_age.
	 */
	private int from_age,to_age;
	/**
	 * A boxed Float, so price can be null, and unboxing a null price into a float throws.
	 */
	private Float price;
	/**
	 * A boolean here, unlike the int deletion flags in the other models.
	 */
	private boolean isDeleted;
	private String last_timestamp,description;
	private int city_id;

	public void setTest_package_id(int test_package_id) {
		this.test_package_id = test_package_id;
	}

	public int getTest_package_id() {
		return test_package_id;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setFrom_age(int from_age) {
		this.from_age = from_age;
	}

	public int getFrom_age() {
		return from_age;
	}

	public void setTo_age(int to_age) {
		this.to_age = to_age;
	}

	public int getTo_age() {
		return to_age;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Float getPrice() {
		return price;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean getIsDeleted(){
		return isDeleted;
	}

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getCity_id() {
		return city_id;
	}

}
