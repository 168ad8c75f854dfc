/*
 * Models one vital definition: ids, a name, code and unit, age bounds, minimum and maximum values,
 * a sequence number, a step size and a deleted flag. It has no query helper of its own.
 * getPojoFields lists all thirteen fields by their snake_case field names, while the accessors use
 * camelCase names such as getVitalId.
 */
package com.selsadex.model;

public class PHRVital extends XtrSQLWrapper {
    private long vital_id;
    private long vital_type_id;
    private long mlov_id;
    private long to_age;
    private long from_age;
    /**
     * The minimum and maximum are whole numbers stored as long. Only steps is a float, so a caller
     * holding a fractional bound must convert it before calling setMinValue or setMaxValue.
     */
    private long min_value;
    private long max_value;
    private long sequence_number;
    private String vital_name;
    private String vital_code;
    private String vital_unit;
    /**
     * The deleted flag is an int here, whereas ObjectAttachment and PatientAllergy use a boolean.
     */
    private int is_deleted;
    private float steps;

    @Override
    public String getPrimaryKey() {
        return "vital_id";
    }

    @Override
    public String[] getPojoFields() {
        // The names are listed in a different order from the field declarations, and each one
        // matches a declared field name.
        String[] pojoProperties = {"vital_id", "vital_name", "vital_code", "mlov_id", "to_age", "from_age", "vital_unit", "min_value", "max_value", "is_deleted", "sequence_number", "steps", "vital_type_id"};
        return pojoProperties;
    }

    public long getVitalId() {
        return vital_id;
    }

    public void setVitalId(long vitalId) {
        this.vital_id = vitalId;
    }

    public long getVitalTypeId() {
        return vital_type_id;
    }

    public void setVitalTypeId(long vitalTypeId) {
        this.vital_type_id = vitalTypeId;
    }

    public long getMlovId() {
        return mlov_id;
    }

    public void setMlovId(long mlovId) {
        this.mlov_id = mlovId;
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

    public long getMinValue() {
        return min_value;
    }

    public void setMinValue(long minValue) {
        this.min_value = minValue;
    }

    public long getMaxValue() {
        return max_value;
    }

    public void setMaxValue(long maxValue) {
        this.max_value = maxValue;
    }

    public long getSequenceNumber() {
        return sequence_number;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequence_number = sequenceNumber;
    }

    public float getSteps() {
        return steps;
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    /**
     * The accessor pair spells unit in lower case, as getVitalunit and setVitalunit, unlike the
     * other camelCase accessors.
     */
    public String getVitalunit() {
        return vital_unit;
    }

    public void setVitalunit(String vitalunit) {
        this.vital_unit = vitalunit;
    }

    public String getVitalName() {
        return vital_name;
    }

    public void setVitalName(String vitalName) {
        this.vital_name = vitalName;
    }

    public String getVitalCode() {
        return vital_code;
    }

    public void setVitalCode(String vitalCode) {
        this.vital_code = vitalCode;
    }

    public int getIsDeleted() {
        return is_deleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.is_deleted = isDeleted;
    }

}
