/*
 * Account configuration record held entirely as strings and plugged into XtrSQLWrapper through two
 * overrides: getPojoFields names the fields and getPrimaryKey names which of them is the key. The
 * rest is plain getters and setters with no checks.
 */
package com.selsadex.model;

public class AccountConfiguration extends XtrSQLWrapper {

    private String account_configuration_id;
    private String value;
    private String ac_configuration_id;

    private String code;
    private String isDeleted;
    private String last_timestamp;

    private String account_id;

    @Override
    public String[] getPojoFields() {
        // The strings are the field names themselves, in declaration order, so renaming or adding
        // a field means editing this list too.
        String[] pojoFields = {"account_configuration_id", "value", "ac_configuration_id", "code", "isDeleted", "last_timestamp", "account_id"};
        return pojoFields;
    }

    public String getAccount_configuration_id() {
        return account_configuration_id;
    }

    public void setAccount_configuration_id(String account_configuration_id) {
        this.account_configuration_id = account_configuration_id;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getAc_configuration_id() {
        return ac_configuration_id;
    }

    public void setAc_configuration_id(String ac_configuration_id) {
        this.ac_configuration_id = ac_configuration_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
     public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    @Override
    public String getPrimaryKey() {
        // Returns the key's field name, not its value; the value is read through
        // getAccount_configuration_id.
        return "account_configuration_id";
    }
}
