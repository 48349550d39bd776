/*
 * Holds the captured attributes of one view as Gson-exposed fields. From them it derives a
 * composite name, a FieldType and a list of positions. potentialFieldType carries no @Expose mark.
 */
package com.ixvafen.autofiller.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class SignatureField {
    private static final String TAG = SignatureField.class.getSimpleName();
    @Expose
    public String className;
    @Expose
    public String viewId;
    @Expose
    public Boolean isFocusable;
    @Expose
    public Boolean isPassword;
    @Expose
    public Boolean isVisibleToUser;
    @Expose
    public String position; //position in the parents
    @Expose
    public String parentSequence;

    @Expose
    public String includedText;
    @Expose
    public boolean isClickable;
    @Expose
    public boolean isEditable;
    @Expose
    public String contentDescription;
    /**
     * Pragmatic approach will store the field type
     */
    @Expose
    public String realFieldType;
    public FieldType potentialFieldType;

    /**
     * Example: className "EditText" with viewId "login" gives "EditText|login", and a null viewId
     * gives just "EditText".
     */
    public String getCompleteFieldName() {
        return className + (viewId == null ? "" : "|" + viewId);
    }

    /**
     * Resolves the stored constant name. A null, or a name no FieldType has, yields null instead
     * of throwing.
     */
    public FieldType getFieldType() {
        try {
            return realFieldType!=null? FieldType.valueOf(realFieldType) : null;
        } catch (Exception e) {
            // unknown field type name
            return null;
        }
    }

    /**
     * position is a ';'-separated list of integers, so "0;3;1" gives [0, 3, 1]. Parsing stops at
     * the first bad element, so "0;x;1" gives [0], and both "" and null give an empty list.
     */
    public List<Integer> getPositionInParent() {
        List<Integer> positionArray = new ArrayList<>();
        if (position != null) {
            String[] digitString = position.split(";");
            if ((digitString != null) && (digitString.length > 0))
                try {
                    for (String element : digitString)
                        positionArray.add(Integer.valueOf(element));
                } catch (Exception e) {
                    //got exception, keep what was parsed so far
                }
        }
        return positionArray;
    }
    public String getViewId() {
        return this.viewId;
    }
}
