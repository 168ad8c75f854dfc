/*
 * Link record joining an account service to a doctor, with both held as string ids. Its field
 * names and key field are exposed to XtrSQLWrapper through the two overrides.
 */
package com.selsadex.model;

public class AccountServiceDoctor extends XtrSQLWrapper {

    private String account_service_doctor_id;
    private String account_service_id;
    private String doctor_id;

    private String isDeleted;
    private String last_timestamp;

    @Override
    public String[] getPojoFields() {
        // Names the five declared fields; the timestamp entry is last_timestamp, the field's own
        // name.
        String[] pojoFields = {"account_service_doctor_id", "account_service_id", "doctor_id", "isDeleted", "last_timestamp"};
        return pojoFields;
    }
    public String getAccount_service_doctor_id() {
        return account_service_doctor_id;
    }

    public void setAccount_service_doctor_id(String account_service_doctor_id) {
        this.account_service_doctor_id = account_service_doctor_id;
    }

    public String getAccount_service_id() {
        return account_service_id;
    }

    public void setAccount_service_id(String account_service_id) {
        this.account_service_id = account_service_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }


    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
    /**
     * The accessor names spell last_time_stamp, yet they read and write the last_timestamp field.
     */
    public String getLast_time_stamp() {
        return last_timestamp;
    }

    public void setLast_time_stamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }
    @Override
    public String getPrimaryKey() {
        // Key field name, returned as a string.
        return "account_service_doctor_id";
    }

}
