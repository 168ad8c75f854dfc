/*
 * Models one row of the Mlov table and reads those rows through the inherited getAll. getMlovList
 * runs two queries: first it looks up the type id for a type name through MlovType, then it
 * selects the non-deleted Mlov rows of that type. getPojoFields and getPrimaryKey give the wrapper
 * this class's field names and key name.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.List;

public class Mlov extends XtrSQLWrapper {
    /**
     * The fields are public, and their names match the strings in getPojoFields exactly.
     */
    public int mlov_id;
    public String code;
    public String value;
    public int mlov_type_id;
    public int isDeleted;

    public Mlov() {

    }

    /**
     * Sets only the id and value, so code stays null and mlov_type_id and isDeleted stay 0.
     */
    public Mlov(int mlovId, String value) {
        this.mlov_id = mlovId;
        this.value = value;
    }

    @Override
    public String[] getPojoFields() {
        String[] pojoProperties = {"mlov_id", "code", "value", "mlov_type_id", "isDeleted"};
        return pojoProperties;
    }

    public int getMlov_id() {
        return mlov_id;
    }

    public void setMlov_id(int mlov_id) {
        this.mlov_id = mlov_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMlov_type_id() {
        return mlov_type_id;
    }

    public void setMlov_type_id(int mlov_type_id) {
        this.mlov_type_id = mlov_type_id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Runs the caller's full query and copies each result into a typed list; getAll is called on a
     * new Mlov, so this instance's fields play no part.
     */
    public ArrayList<Mlov> getAllMlovList(String query, boolean console) {
        ArrayList<Mlov> mlovList = new ArrayList<Mlov>();
        List<Object> objList = new Mlov().getAll(query, console);
        for (Object x : objList) {
            // The cast throws ClassCastException if getAll yields any element that is not an Mlov.
            Mlov mlov = Mlov.class.cast(x);
            mlovList.add(mlov);
        }
        return mlovList;
    }

    /**
     * Turns a type name into its Mlov rows through two queries, the second built from the result
     * of the first.
     */
    public ArrayList<Mlov> getMlovList(String mlovType) {
        // escape single quotes so the value stays inside the SQL string literal
        String safeMlovType = String.valueOf(mlovType).replace("'", "''");
        String query = "select mlov_type_id from MlovType where mlov_type ='" + safeMlovType + "' and isDeleted = 0";
        // get(0) throws IndexOutOfBoundsException when no non-deleted type matches, and when
        // several match only the first is used.
        MlovType objMlovType = new MlovType().getAllMlovTypeList(query, true).get(0);
        String mlovTypeId = objMlovType.getMlov_type_id();

        // The type id is inserted without quotes, and only the mlov_id, code and value columns are
        // selected.
        String queryForMlov = "SELECT mlov_id,code,value from Mlov where mlov_type_id =" + mlovTypeId + "  AND isDeleted = 0";
        return getAllMlovList(queryForMlov, true);
    }

    @Override
    public String getPrimaryKey() {
        return "mlov_id";
    }
}
