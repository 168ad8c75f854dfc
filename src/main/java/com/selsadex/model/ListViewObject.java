/*
 * Holds the content of one list row: five drawables, six strings and an untyped payload, each read
 * and written through its own getter and setter pair. The class keeps no state beyond these
 * fields, and no method reads more than one of them. setBottomStringValue is the only setter that
 * changes its input, turning the text "null" into an empty string. Every other value comes back
 * from its getter exactly as it was stored, and a field that was never set stays null.
 */
package com.selsadex.model;

import android.graphics.drawable.Drawable;

public class ListViewObject {
    /**
     * The drawable fields are package-private, so classes in com.selsadex.model can read or write
     * them without going through the accessors.
     */
    Drawable leftImageView ;
    Drawable centerImageView ;
    Drawable rightImageView ;
    Drawable rightBottomImageView ;
    Drawable rightCenterImageView ;

    /**
     * The six text slots start as null, and only bottomStringValue is normalised when it is
     * written.
     */
    private String rightMiddleStringValue;
    private String topStringValue;
    private String middleStringValue;
    private String bottomStringValue;
    private String rightTopStringValue;
    private String rightBottomStringValue;

    /**
     * An untyped payload carried along with the row; getObject returns the same reference that
     * setObject stored, so callers have to cast it back to the type they put in.
     */
    private Object object;


    public Drawable getRightCenterImageView() {
        return rightCenterImageView;
    }

    public void setRightCenterImageView(Drawable rightCenterImageView) {
        this.rightCenterImageView = rightCenterImageView;
    }

    public Drawable getRightImageView() {
        return rightImageView;
    }

    public void setRightImageView(Drawable rightImageView) {
        this.rightImageView = rightImageView;
    }

    public Drawable getRightBottomImageView() {
        return rightBottomImageView;
    }

    public void setRightBottomImageView(Drawable rightBottomImageView) {
        this.rightBottomImageView = rightBottomImageView;
    }

    public Drawable getCenterImageView() {
        return centerImageView;
    }

    public void setCenterImageView(Drawable centerImageView) {
        this.centerImageView = centerImageView;
    }

    public void setLeftImageView(Drawable leftImageView) {
        this.leftImageView = leftImageView;
    }

    public Drawable getLeftImageView() {
        return leftImageView;
    }

    public String getRightMiddleStringValue() {
        return rightMiddleStringValue;
    }

    public void setRightMiddleStringValue(String rightMiddleStringValue) {
        this.rightMiddleStringValue = rightMiddleStringValue;
    }

    public String getTopStringValue() {
        return topStringValue;
    }

    public void setTopStringValue(String topStringValue) {
        this.topStringValue = topStringValue;
    }

    public String getMiddleStringValue() {
        return middleStringValue;
    }

    public void setMiddleStringValue(String middleStringValue) {
        this.middleStringValue = middleStringValue;
    }

    public String getBottomStringValue() {
        return bottomStringValue;
    }

    /**
     * Stores the text unchanged unless it spells "null" in any letter case, in which case it
     * stores an empty string.
     */
    public void setBottomStringValue(String bottomStringValue) {
        // equalsIgnoreCase is called on the argument, so a null argument throws
        // NullPointerException and is never stored; "null", "NULL" and "Null" all take the else
        // branch.
        if(!bottomStringValue.equalsIgnoreCase("null")) {
            this.bottomStringValue = bottomStringValue;
        } else {
            // Because of this branch, getBottomStringValue returns "" rather than the four letters
            // "null" for input such as "Null".
            this.bottomStringValue = "";
        }
    }

    public String getRightTopStringValue() {
        return rightTopStringValue;
    }

    public void setRightTopStringValue(String rightTopStringValue) {
        this.rightTopStringValue = rightTopStringValue;
    }

    public String getRightBottomStringValue() {
        return rightBottomStringValue;
    }

    public void setRightBottomStringValue(String rightBottomStringValue) {
        this.rightBottomStringValue = rightBottomStringValue;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
