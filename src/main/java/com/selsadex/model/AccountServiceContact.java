/*
 * Contact entry attached to an account service, kept as string fields apart from an int primary
 * flag, and wired into XtrSQLWrapper by listing its field names in getPojoFields and naming
 * account_service_contact_id in getPrimaryKey. The accessors only store and return values.
 */
package com.selsadex.model;

public class AccountServiceContact extends XtrSQLWrapper {

    private String account_service_contact_id;
    private String contact;
    private String telecom_use_code_id;

    private String telecom_equipment_type_id;
    /**
     * The only int field; it reads 0 when never set, while the String fields read null.
     */
    private int isPrimary;
    private String account_service_id;
    private String isDeleted;
    private String last_timestamp;

    @Override
    public String[] getPojoFields() {
        // Eight names, one per declared field in declaration order; each string is the field's own
        // name, so keep them in step when a field is renamed.
        String[] pojoFields = {"account_service_contact_id", "contact", "telecom_use_code_id", "telecom_equipment_type_id", "isPrimary", "account_service_id", "isDeleted", "last_timestamp"};
        return pojoFields;
    }

    public String getAccount_service_contact_id() {
        return account_service_contact_id;
    }

    public void setAccount_service_contact_id(String account_service_contact_id) {
        this.account_service_contact_id = account_service_contact_id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTelecom_use_code_id() {
        return telecom_use_code_id;
    }

    public void setTelecom_use_code_id(String telecom_use_code_id) {
        this.telecom_use_code_id = telecom_use_code_id;
    }

    public String getTelecom_equipment_type_id() {
        return telecom_equipment_type_id;
    }

    public void setTelecom_equipment_type_id(String telecom_equipment_type_id) {
        this.telecom_equipment_type_id = telecom_equipment_type_id;
    }

    public int getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(int isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getAccount_service_id() {
        return account_service_id;
    }

    public void setAccount_service_id(String account_service_id) {
        this.account_service_id = account_service_id;
    }

    public String getIsDeleted() {
        return isDeleted;
    }
    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }
    /**
     * Placed after the timestamp accessors, but it still pairs with getIsDeleted above.
     */
    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public String getPrimaryKey() {
        // Field name of the key, not its value.
        return "account_service_contact_id";
    }
}
