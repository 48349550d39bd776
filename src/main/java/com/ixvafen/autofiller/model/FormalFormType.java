/*
 * Enumerates the kinds of form the app handles, each with a label that toString returns and
 * fromString maps back. Lists of these types travel as Gson JSON arrays of constant names.
 * getAsJson writes them and arrayFromString reads them back through valueOf, so the stored text
 * holds names such as ASSET, not labels.
 */
package com.ixvafen.autofiller.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * List of formal type of forms that we can manage
 */
public enum FormalFormType {
    ASSET("Account asset"),
    CREDIT_CARD("Credit card"),
    PASSPORT("Passport"),
    PERSONAL_ID("Personal identity"),
    UNKNOWN("Not identified");

    /**
     * Displayed text
     */
    private final String displayedText;
    private static CharSequence[] displayedValuesAsArray;

    FormalFormType(String displayedText) {
        this.displayedText = displayedText;
    }

    /**
     * Displayed texts of all types as an array
     */
    public static CharSequence[] getDisplayedValuesAsArray() {
        CharSequence[] values = new CharSequence[FormalFormType.values().length];
        int i = 0;
        for(FormalFormType item: FormalFormType.values()) {
            values[i] = item.toString();
            i++;
        }
        return values;
    }

    @Override
    public final String toString() {
        return displayedText;
    }

    /**
     * Matches the label exactly and case-sensitively. Any other text, including null, falls back
     * to ASSET rather than UNKNOWN.
     */
    static public FormalFormType fromString(String text) {
        for(FormalFormType currentType:FormalFormType.values())
            if (currentType.displayedText.equals(text))
                return currentType;
        return FormalFormType.ASSET;
    }

    static public List<String> getDisplayedValues() {

        List<String> valuesList = new ArrayList<>();
        for(FormalFormType type: FormalFormType.values())
            valuesList.add(type.displayedText);
        return valuesList;
    }

    /**
     * Example: [ASSET, PASSPORT] builds "Account asset, Passport, ", and cutting the last two
     * characters leaves "Account asset, Passport". An empty list gives an empty string.
     */
    public static String extractTextFromFormalTypes(List<FormalFormType> types) {
        StringBuilder builder = new StringBuilder();
        for(FormalFormType ft:types) {
            builder.append(ft.toString()).append(", ");
        }
        // remove last comma
        if (builder.length() >= 2)
            builder.delete(builder.length() - 2, builder.length());
        return builder.toString();
    }

    public static String getAsJson(List<FormalFormType> formalTypes) {
        Gson gson = new Gson();
        return gson.toJson(formalTypes);
    }

    public static List<FormalFormType> arrayFromString(String parsedString) {
        List<FormalFormType> formalTypes = new ArrayList<>();
        Gson gson = new Gson();
        List<String> currentFormalTypes = gson.fromJson(parsedString, java.util.ArrayList.class);
        // A name that is not a constant makes valueOf throw IllegalArgumentException.
        for(String element:currentFormalTypes)
            formalTypes.add(FormalFormType.valueOf(element));
        return formalTypes;
    }
}
