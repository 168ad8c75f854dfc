/*
 * Maps rows of test packages onto a Serializable object keyed by test_package_id; each package has
 * a name, code, age bounds, price, city and deletion flag. getPojoFields uses the exact private
 * field names, while the accessors for is_deleted are named setIsDeleted and getIsDeleted.
 */
package com.selsadex.model;

import java.io.Serializable;

public class TestPackage extends XtrSQLWrapper implements Serializable{

	/**
	 * Java serialization compares this value on deserialization, so objects serialized earlier
	 * still load after field changes as long as it stays the same.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public String[] getPojoFields() {
		 String pojoProperties[]={"test_package_id", "package_name", "code", "from_age", 
			 	"to_age", "price", "is_deleted", "last_timestamp", "description", "city_id"
			 	
				};
				    return pojoProperties;
	}

	@Override
	public String getPrimaryKey() {
		return "test_package_id";
	}
	
	private int test_package_id;
	private String package_name;
	private String code;
	private int from_age;
	private int to_age;
	/**
	 * A boxed Float, so a package may have no price (null), and unboxing that null into a float
	 * throws NullPointerException.
	 */
	private Float price;
	/**
	 * A boolean here, although other classes in this package hold their deletion flag as an int or
	 * a String.
	 */
	private boolean is_deleted;
	private String last_timestamp;
	private String description;
	private int city_id;

	public void setTest_package_id(int test_package_id){
			this.test_package_id = test_package_id;
	}
	public int getTest_package_id(){
			return test_package_id;
	}

	public void setPackage_name(String package_name){
			this.package_name = package_name;
	}
	public String getPackage_name(){
			return package_name;
	}

	public void setCode(String code){
			this.code = code;
	}
	public String getCode(){
			return code;
	}

	public void setFrom_age(int from_age){
			this.from_age = from_age;
	}
	public int getFrom_age(){
			return from_age;
	}

	public void setTo_age(int to_age){
			this.to_age = to_age;
	}
	public int getTo_age(){
			return to_age;
	}

	public void setPrice(Float price){
			this.price = price;
	}
	public Float getPrice(){
			return price;
	}

	public void setIsDeleted(boolean isDeleted){
			this.is_deleted = isDeleted;
	}
	public boolean getIsDeleted(){
			return is_deleted;
	}

	public void setLast_timestamp(String last_timestamp){
			this.last_timestamp = last_timestamp;
	}
	public String getLast_timestamp(){
			return last_timestamp;
	}
	public void setDescription(String description){
		this.description = description;
     }
    public String getDescription(){
			return description;
    }
    public void setCity_id(int city_id){
			this.city_id = city_id;
    }
	public int getCity_id(){
			return city_id;
    }
}
