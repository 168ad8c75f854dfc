/*
 * Models one value range for a vital, keyed by vital_range_id and narrowed by age bounds and a
 * gender id. vital_id has the same name as PHRVital's key field. getPojoFields lists all nine
 * fields, and the class has no query helper of its own.
 */
package com.selsadex.model;

public class PHRVitalRange extends XtrSQLWrapper {
    private long vital_range_id;
    private long vital_id;
    private long to_age;
    private long from_age;
    /**
     * The range bounds are floats, whereas PHRVital keeps its minimum and maximum as long.
     */
    private float from_value;
    private float to_value;
    private int is_deleted;
    private long gender_id;
    private long range_id;


    @Override
    public String getPrimaryKey() {
        return "vital_range_id";
    }

    @Override
    public String[] getPojoFields() {
        // The nine names cover every declared field, including range_id and gender_id.
        String[] pojoProperties = {"vital_range_id", "vital_id", "range_id", "to_age", "from_age", "from_value", "to_value", "gender_id", "is_deleted"};
        return pojoProperties;
    }

    public long getVitalId() {
        return vital_id;
    }

    public void setVitalId(long vitalId) {
        this.vital_id = vitalId;
    }

    public long getVitalRangeId() {
        return vital_range_id;
    }

    public void setVitalRangeId(long vitalRangeId) {
        this.vital_range_id = vitalRangeId;
    }

    public long getRangeId() {
        return range_id;
    }

    public void setRangeId(long rangeId) {
        this.range_id = rangeId;
    }

    public long getToAge() {
        return to_age;
    }

    public void setToAge(long toAge) {
        this.to_age = toAge;
    }

    public long getFromAge() {
        return from_age;
    }

    public void setFromAge(long fromAge) {
        this.from_age = fromAge;
    }

    public float getFromValue() {
        return from_value;
    }

    public void setFromValue(float fromValue) {
        this.from_value = fromValue;
    }

    public float getToValue() {
        return to_value;
    }

    public void setToValue(float toValue) {
        this.to_value = toValue;
    }

    public long getGenderId() {
        return gender_id;
    }

    public void setGenderId(long genderId) {
        this.gender_id = genderId;
    }

    public int getIsDeleted() {
        return is_deleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.is_deleted = isDeleted;
    }


}
