package com.ixvafen.autofiller.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixvafen.autofiller.model.AppSignature;
import com.ixvafen.autofiller.model.FieldType;
import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.autofiller.model.SignatureField;
import com.ixvafen.autofiller.model.SimpleSignature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Helpers that map stored signature fields onto live accessibility nodes and convert field lists
 * to and from JSON.
 */
public class AutoFillerUtils {

    private static final String TAG = AutoFillerUtils.class.getSimpleName();
    public static final String DETAILED_ATTRIBUTE_CAPTURE = "detailed_attribute_capture";

    /**
     * Uses the first field whose type matches. Fields with a null type never match.
     */
    @TargetApi(14)
    public static AccessibilityNodeInfo identifyNode(FieldType fieldType, List<SignatureField> fields, AccessibilityNodeInfo root) {
        SignatureField signatureField = null;
        for (SignatureField field : fields) {
            if (field.getFieldType() != null && fieldType == field.getFieldType()) {
                signatureField = field;
                break;
            }
        }
        AccessibilityNodeInfo inputNode = null;
        if(signatureField != null) {
            inputNode = locateNodeByPosition(root, signatureField.getPositionInParent());
        }
        return inputNode;
    }

    /**
     * Follows child indexes from root, one level per entry. An empty position returns root itself.
     * Any failure along the path, such as a missing child, gives null.
     */
    public static AccessibilityNodeInfo locateNodeByPosition(AccessibilityNodeInfo root, List<Integer> position) {
        if (root == null || position == null) {
            return null;
        }
        AccessibilityNodeInfo current = root;
        try {
            for (Integer newChildId : position) {
                current = current.getChild(newChildId);
            }
        } catch (Exception e) {
            // the node tree no longer matches the recorded position
            return null;
        }
        return current;
    }

    /**
     * Returns the nodes keyed by field type, in field order. If a type repeats, the later node
     * replaces the earlier one.
     */
    @TargetApi(14)
    public static Map<FieldType, AccessibilityNodeInfo> getRelevantNodes(SimpleSignature detectedSignature, AccessibilityNodeInfo rootInActiveWindow) {
        List<SignatureField> fields = parseFields(detectedSignature);

        // Unknown fields are dropped before any lookup. Fields with a null type stay in the list.
        ListIterator<SignatureField> fieldListIterator = fields.listIterator();
        while (fieldListIterator.hasNext()) {
            SignatureField field = fieldListIterator.next();
            if (field.getFieldType() != null && field.getFieldType() == FieldType.FT_UNKNOWN) {
                fieldListIterator.remove();
            }
        }

        Map<FieldType, AccessibilityNodeInfo> relevantNodes = new LinkedHashMap<>();
        if(!fields.isEmpty()) {
            // One failure ends the whole loop, so fields after a broken path are not looked up.
            try {
                for (SignatureField signatureField : fields) {
                    AccessibilityNodeInfo current = rootInActiveWindow;
                    // Signatures detected early are found by view id, and only on API 18 or
                    // higher. Below that level they add nothing. All other signatures follow the
                    // recorded child path.
                    if (!detectedSignature.wasEarlyDetected()) {
                        for (Integer newChildId : signatureField.getPositionInParent()) {
                            current = current.getChild(newChildId);
                        }
                        if (signatureField.getFieldType() != null) {
                            relevantNodes.put(signatureField.getFieldType(), current);
                        }
                    } else if (Build.VERSION.SDK_INT >= 18) {
                        getNodeByViewId(rootInActiveWindow, relevantNodes, signatureField);
                    }
                }
            } catch (Exception e) {
                // keep the nodes found so far
            }
        }
        return relevantNodes;
    }

    /**
     * Takes the first node with the field's view id. No match leaves the map unchanged.
     */
    @TargetApi(18)
    private static void getNodeByViewId(AccessibilityNodeInfo rootInActiveWindow, Map<FieldType, AccessibilityNodeInfo> relevantNodes, SignatureField signatureField) {
        List<AccessibilityNodeInfo> nodes = rootInActiveWindow.findAccessibilityNodeInfosByViewId(signatureField.getViewId());
        if (nodes.size() > 0) {
            relevantNodes.put(signatureField.getFieldType(), nodes.get(0));
        }
    }

    /**
     * True if at least one field has a non-empty view id. An empty list gives false.
     */
    public static boolean fieldsContainViewId(List<SignatureField> fields) {
        for (SignatureField field : fields) {
            if (!TextUtils.isEmpty(field.viewId)) {
                return true;
            }
        }
        return false;
    }

    public static List<SignatureField> parseFields(SimpleSignature detectedSignature) {
        return parseFields(detectedSignature.getReducedContent());
    }

    /**
     * Only fields marked with Expose are read, matching what unparseFields writes.
     */
    public static List<SignatureField> parseFields(String reducedContent) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder
                    .serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            List<SignatureField> fields = gson.fromJson(reducedContent, new TypeToken<List<SignatureField>>(){}.getType());
            if (fields != null) {
                return fields;
            }
        } catch (Exception e) {
            // unparsable content yields an empty field list
        }
        return new ArrayList<>();
    }

    /**
     * Same parsing as the String overload. A parse failure returns an empty list.
     */
    @Deprecated
    public static List<SignatureField> parseFields(AppSignature appSignature) {
        try {
            String reducedContent = appSignature.getReducedContent();
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder
                    .serializeNulls()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            return gson.fromJson(reducedContent, new TypeToken<List<SignatureField>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<SignatureField>();
        }
    }

    /**
     * Each field gets the first FieldType, in enum declaration order, that accepts its view id or
     * content description. Reordering the enum can change the result.
     */
    public static void injectEstimatedFieldType(List<FormalFormType> formalFormTypes, List<SignatureField> fields) {
        for (SignatureField signatureField : fields) {
            boolean found = false;
            for (FieldType fieldType : FieldType.values()) {
                if (fieldType.validates(signatureField.viewId, signatureField.isClickable, formalFormTypes)
                        || fieldType.validates(signatureField.contentDescription, signatureField.isClickable, formalFormTypes)) {
                    signatureField.potentialFieldType = fieldType;
                    found = true;
                    break;
                }
            }
            // Clears any earlier estimate when no type matches.
            if(!found) {
                signatureField.potentialFieldType = null;
            }
        }
    }

    /**
     * Uses the same Gson setup as parseFields so output parses back the same way. Exposed fields
     * that are null are written as JSON null.
     */
    public static String unparseFields(List<SignatureField> fields) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation() // only export fields we allow
                .create();
        String reducedContent = gson.toJson(fields);
        return reducedContent;
    }

    /**
     * Looks only at the single top running task and returns the class name of its top activity.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        String packageName = taskInfo.get(0).topActivity.getPackageName();
        String activityName = taskInfo.get(0).topActivity.getClassName();
        return activityName;
    }

    /**
     * True when the top task's activity belongs to this app's own package.
     */
    public static boolean isTopPwbActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
        String pwbPackageName = context.getPackageName();
        return (pwbPackageName.equals(componentInfo.getPackageName()));
    }

    /**
     * Like identifyNode, but matches by view id and needs API 18 or higher. A field with an empty
     * view id gives null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static AccessibilityNodeInfo identifyNodeWithViewId(FieldType fieldType, List<SignatureField> fields, AccessibilityNodeInfo root) {
        SignatureField signatureField = null;
        for (SignatureField field : fields) {
            if (field.getFieldType() != null && fieldType == field.getFieldType()) {
                signatureField = field;
                break;
            }
        }
        AccessibilityNodeInfo inputNode = null;
        if (signatureField != null && !TextUtils.isEmpty(signatureField.getViewId())) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByViewId(signatureField.getViewId());
            // Several nodes can share a view id. Only the first is used.
            if (nodes.size() > 0) {
                inputNode = nodes.get(0);
            }
        }
        return inputNode;
    }

}
