/*
 * Account service record whose scalar fields are all strings and are listed to XtrSQLWrapper
 * through getPojoFields, plus a per-key map of contacts that is not in that list.
 * getAccountServicesListForQuery runs a query through the inherited getAll on a fresh instance and
 * turns the untyped result list into a Vector of AccountServices.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AccountServices extends XtrSQLWrapper {


    /**
     * Has no initializer, so it is null until setContactForAccountService is called; the setter
     * keeps the caller's map itself, so later changes to that map show here.
     */
    private HashMap<String, ArrayList<AccountServiceContact>> contactForAccountService;
    private String account_service_id;
    private String service_id;
    private String service_name;
    private String service_type_id;
    private String description;
    private String notes;
    private String url;
    private String location_id;
    private String qos_type_id;
    /**
     * Held as a String here, unlike the int sequence number in AboutUs.
     */
    private String sequence_number;
    private String is_deleted;
    private String last_timestamp;
    private String code;

    @Override
    public String[] getPojoFields() {
        // Thirteen names covering every field except contactForAccountService; last_timestamp sits
        // before sequence_number and is_deleted, unlike the declaration order.
        String[] pojoFields = {"account_service_id", "service_id", "service_name", "service_type_id", "description", "notes", "url", "location_id", "qos_type_id", "last_timestamp", "sequence_number", "is_deleted", "code"};
        return pojoFields;
    }

    public HashMap<String, ArrayList<AccountServiceContact>> getContactForAccountService() {
        return contactForAccountService;
    }

    public void setContactForAccountService(HashMap<String, ArrayList<AccountServiceContact>> contactForAccountService) {
        this.contactForAccountService = contactForAccountService;
    }

    public String getAccount_service_id() {
        return account_service_id;
    }

    public void setAccount_service_id(String account_service_id) {
        this.account_service_id = account_service_id;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(String service_type_id) {
        this.service_type_id = service_type_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getQos_type_id() {
        return qos_type_id;
    }

    public void setQos_type_id(String qos_type_id) {
        this.qos_type_id = qos_type_id;
    }

    public String getSequence_number() {
        return sequence_number;
    }

    public void setSequence_number(String sequence_number) {
        this.sequence_number = sequence_number;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Ignores this instance's state: it builds a new AccountServices only to call getAll with the
     * given query and true, then copies each result into a new Vector in the order getAll returned
     * them. An empty result gives an empty Vector.
     */
    public Vector<AccountServices> getAccountServicesListForQuery(String queryForAccountServicesList) {
        List<Object> objList = new AccountServices().getAll(queryForAccountServicesList, true);

        Vector<AccountServices> accountServicesList = new Vector<>();
        for (Object doctorType : objList) {
            // Class.cast throws ClassCastException if getAll returns any other type, and passes
            // null elements through unchanged.
            AccountServices accountServices = AccountServices.class.cast(doctorType);
            accountServicesList.add(accountServices);
        }
        return accountServicesList;
    }

    @Override
    public String getPrimaryKey() {
        // Field name of the key, not its value.
        return "account_service_id";
    }
}
