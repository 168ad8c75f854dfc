/*
 * Models one row of the MlovType table, which maps a type name to its id. Mlov.getMlovList uses
 * getAllMlovTypeList to turn a type name into the id it then puts into its second query.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.List;

public class MlovType extends XtrSQLWrapper {
    /**
     * Unlike Mlov.mlov_type_id, this is a String, and Mlov puts it into its query without quotes.
     */
    public String mlov_type_id;
    public int isDeleted;
    public String mlov_type;

    @Override
    public String[] getPojoFields() {
        String[] pojoProperties = {"mlov_type_id", "mlov_type", "isDeleted"};
        return pojoProperties;
    }

    public String getMlov_type_id() {
        return mlov_type_id;
    }

    public void setMlov_type_id(String mlov_type_id) {
        this.mlov_type_id = mlov_type_id;
    }

    public String getMlov_type() {
        return mlov_type;
    }

    public void setMlov_type(String mlov_type) {
        this.mlov_type = mlov_type;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Runs the caller's full query on a new MlovType and casts each result, so an element of any
     * other type throws ClassCastException; console is passed through to getAll unchanged.
     */
    public ArrayList<MlovType> getAllMlovTypeList(String query, boolean console) {
        ArrayList<MlovType> mlovList = new ArrayList<MlovType>();
        List<Object> objList = new MlovType().getAll(query, console);
        for (Object x : objList) {
            MlovType mlov = MlovType.class.cast(x);
            mlovList.add(mlov);
        }
        return mlovList;
    }
    @Override
    public String getPrimaryKey() {
        return "mlov_type_id";
    }
}
