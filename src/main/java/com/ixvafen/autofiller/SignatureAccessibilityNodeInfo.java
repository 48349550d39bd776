package com.ixvafen.autofiller;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a replica of AccessibilityNodeInfo without methods (just for serialization purpose)
 */
public class SignatureAccessibilityNodeInfo implements Serializable {

    /**
     * Class name of the node.
     */
    private String className;

    /**
     * Package name.
     */
    private String packageName;

    /**
     * Semicolon-joined chain of child indices from the root, empty for the root itself. For
     * example, the second child of the root's first child is "0;1".
     */
    private String position;

    /**
     * Detailed text.
     */
    private String includedText;

    /**
     * View identifier for text input.
     */
    private String viewId;

    /**
     * Content description.
     */
    private String content;

    /**
     * Is a password field.
     */
    private boolean isPassword;

    /**
     * If true, the node is a text entry and can act as an input.
     */
    private boolean isEditable;

    /**
     * Is clickable.
     */
    private boolean isClickable;

    /**
     * Is visible to the user.
     */
    private boolean isVisibleToUser;

    /**
     * Is focusable.
     */
    private boolean isFocusable;

    /**
     * Is checkable.
     */
    private boolean isCheckable;

    /**
     * Is enabled.
     */
    private boolean isEnabled;

    /**
     * Window id from where this node is from.
     */
    private int windowId;

    /**
     * List of children.
     */
    private List<SignatureAccessibilityNodeInfo> children;

    /**
     * Overwritten by every getReducedSignature call.
     */
    private String reducedSignature;

    /**
     * Computed once on first use and never reset, so it reflects the tree as built by the
     * constructor.
     */
    private String completeSignature;

    private String fieldType;

    // Json item names
    private static final String ITEM_PARENT_SEQUENCE = "parentSequence";
    private static final String ITEM_POSITION = "position";
    private static final String ITEM_IS_VISIBLE_TO_USER = "isVisibleToUser";
    private static final String ITEM_IS_CLICKABLE = "isClickable";
    private static final String ITEM_IS_EDITABLE = "isEditable";
    private static final String ITEM_IS_FOCUSABLE = "isFocusable";
    private static final String ITEM_IS_PASSWORD = "isPassword";
    private static final String ITEM_IS_CHECKABLE = "isCheckable";
    private static final String ITEM_CLASSNAME = "className";
    private static final String ITEM_CONTENT_DESCRIPTION = "contentDescription";
    private static final String ITEM_TEXT = "includedText";
    private static final String ITEM_VIEW_ID = "viewId";

    // Json reference names (used in Json structure)
    private static final String REF_WINDOW_ID = "windowId";
    private static final String ITEM_CHILDREN = "children";

    private static final String INVALID_PACKAGE = "invalid";

    /**
     * Null until getReducedSignature runs. It then holds the result of the latest call, whichever
     * considerAllVariables value that call used.
     */
    private Boolean containsSignificantNodes;

    // Package's name, set to invalid, because it's the minimum info we'll need.
    // check we always init package name before any use of this node
    SignatureAccessibilityNodeInfo() {
        // Every field except packageName keeps its default; "invalid" marks a node not built from
        // a real AccessibilityNodeInfo.
        packageName = INVALID_PACKAGE;
    }

    /**
     * Copies the whole subtree recursively, and the incoming node's package name must be non-null.
     * A null child is skipped but its index still counts, so sibling positions can have gaps.
     */
    private SignatureAccessibilityNodeInfo(AccessibilityNodeInfo incomingNode, String newPosition) {
        position = newPosition;
        className = (incomingNode.getClassName() == null) ? null : incomingNode.getClassName().toString();
        packageName = incomingNode.getPackageName().toString();

        isFocusable = incomingNode.isFocusable();
        isCheckable = incomingNode.isCheckable();
        isPassword = incomingNode.isPassword();
        isEnabled = incomingNode.isEnabled();

        isClickable = incomingNode.isClickable();
        windowId = incomingNode.getWindowId();

        // API 18+ reads visibility, view id and editability; API 16-17 reads visibility only.
        // Older versions assume the node is visible and not editable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setPropertiesJBMR2(incomingNode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            isVisibleToUser = incomingNode.isVisibleToUser();
            viewId = null;
            isEditable = false;
        } else {
            // set default values
            isVisibleToUser = true;
            viewId = null;
            isEditable = false;
        }

        content = (incomingNode.getContentDescription() == null) ? null : incomingNode.getContentDescription().toString();
        includedText = (incomingNode.getText() == null) ? null : incomingNode.getText().toString();

        // Continue building the child tree nodes
        children = new ArrayList<SignatureAccessibilityNodeInfo>();
        int numChildren = incomingNode.getChildCount();
        for (int i=0; i<numChildren; i++) {
            AccessibilityNodeInfo child = incomingNode.getChild(i);

            // Figure out child's current position
            String childsPositionInfo = "";
            if (newPosition.isEmpty()) {
                childsPositionInfo = String.valueOf(i);
            } else {
                childsPositionInfo = newPosition + ";" + i;
            }

            if (child != null) {
                children.add(new SignatureAccessibilityNodeInfo(child, childsPositionInfo));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setPropertiesJBMR2(AccessibilityNodeInfo incomingNode) {
        isVisibleToUser = incomingNode.isVisibleToUser();
        viewId = incomingNode.getViewIdResourceName();
        isEditable = incomingNode.isEditable();
    }

    /**
     * Mimic AccessibilityNodeInfo adding sub-tree nodes (copying, serializing, etc)
     *
     * @param incomingNode original AccessibilityNodeInfo filled with tree nodes
     */
    public SignatureAccessibilityNodeInfo(AccessibilityNodeInfo incomingNode) {
        this(incomingNode, "");
    }

    public String getClassName() {
        return className;
    }

    /**
     * Compares only className, position and children, recursively. Text, flags and windowId are
     * ignored, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof SignatureAccessibilityNodeInfo)) {
            return false;
        }

        SignatureAccessibilityNodeInfo that = (SignatureAccessibilityNodeInfo) o;

        if (children != null ? !children.equals(that.children) : that.children != null) {
            return false;
        }
        if (className != null ? !className.equals(that.className) : that.className != null) {
            return false;
        }
        if (position != null ? !position.equals(that.position) : that.position != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = className != null ? className.hashCode() : 0;
        result = 31 * result + (children != null ? children.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaf-only attributes. Text of editable nodes is left out.
        String basics = ", 'position':'" + ((TextUtils.isEmpty(position)) ? "root" : position) + "',"
                + ((includedText == null || isEditable) ? "" : "'includedText':'" + includedText + "',")
                + ((content == null ? "" : "'contentDescription':'" + content + "',"))
                + ((isPassword) ? "'isPassword':true," : "");

        String sigNode = "{'className':'" + className + "'," + ((children == null || children.size() == 0) ? basics : "") + " 'children':" + children + "}";

        return sigNode;
    }

    public String getCompleteSignature() {
        if (completeSignature == null) {
            completeSignature = getCompleteNodeAsJson().toString();
        }
        return completeSignature;
    }

    /*
     * Build a complete Json struct with nodes and attributes for the digital print
     */
    private JsonObject getCompleteNodeAsJson() {
        // Get node's complete/essentials attribute list
        // Initialize
        JsonObject json = new JsonObject();

        // Complete values for all nodes contains: className(mandatory)
        json.addProperty(ITEM_CLASSNAME, className);

        // Inner nodes carry only class name and children. Only leaves add position, content
        // description and the password flag.
        if (children != null && children.size() > 0) {
            JsonArray arrayNodesObj = new JsonArray();
            for (SignatureAccessibilityNodeInfo child : children) {
                arrayNodesObj.add(child.getCompleteNodeAsJson());
            }
            json.add(ITEM_CHILDREN, arrayNodesObj);
        } else {
            // Nodes (those who don't have children) contains position and
            // optional type of node (password). Both are necessary
            // for the signature
            if (!TextUtils.isEmpty(position)) {
                json.addProperty(ITEM_POSITION, position);
            }
            // Add content description
            if (!TextUtils.isEmpty(content)) {
                json.addProperty(ITEM_CONTENT_DESCRIPTION, content);
            }

            // Identify if node is password or not
            if (isPassword) {
                json.addProperty(ITEM_IS_PASSWORD, true);
            }
        }

        return json;
    }

    /**
     * Also sets containsSignificantNodes. The returned string is the JSON array of significant
     * nodes alone, without the windowId.
     */
    public String getReducedSignature(boolean considerAllVariables) {
        JsonArray arrayNodes = new JsonArray();
        containsSignificantNodes = (extractSignificantNodes(arrayNodes, new ArrayList<String>(), considerAllVariables));
        JsonObject jsonObject = new JsonObject();
        jsonObject.add(REF_WINDOW_ID, new JsonPrimitive(windowId));
        jsonObject.add(ITEM_CHILDREN, arrayNodes);

        reducedSignature = arrayNodes.toString();
        return reducedSignature;
    }

    /**
     * Extract essential attributes from nodes
     *
     * @param root
     *            : JsonArray to store every node extracted from the current
     *            node (ie. this)
     * @param parentSequence
     *            : Chain of nodes to get this node
     * @param addAllVariables
     *            : if true, nodes with text, content description or that are
     *            checkable also count as relevant, and those attributes are
     *            added to the signature
     * @return a Flag indicating if any relevant node is found
     */
    private boolean extractSignificantNodes(JsonArray root, ArrayList<String> parentSequence, boolean addAllVariables) {

        boolean hasUsefulOrParentsUsefullChild = false;
        // A node counts when it is password, editable or clickable (with addAllVariables, also
        // text, description or checkable), and it is visible, enabled or focusable.
        if ((isPassword || isEditable || isClickable || (
                ((includedText != null) || (content != null) || (isCheckable)) && (addAllVariables)))
                && (isVisibleToUser || isEnabled || isFocusable)) {
            hasUsefulOrParentsUsefullChild = true;
        }

        if (hasUsefulOrParentsUsefullChild) {
            JsonObject nodeObject = new JsonObject();
            nodeObject.addProperty(ITEM_CLASSNAME, className);

            nodeObject.addProperty(ITEM_IS_PASSWORD, Boolean.toString(isPassword));
            nodeObject.addProperty(ITEM_IS_EDITABLE, Boolean.toString(isEditable));
            nodeObject.addProperty(ITEM_IS_CLICKABLE, Boolean.toString(isClickable));
            nodeObject.addProperty(ITEM_IS_VISIBLE_TO_USER, Boolean.toString(isVisibleToUser));
            nodeObject.addProperty(ITEM_IS_FOCUSABLE, Boolean.toString(isFocusable));
            if (addAllVariables) {
                nodeObject.addProperty(ITEM_IS_CHECKABLE, Boolean.toString(isCheckable));
                nodeObject.addProperty(ITEM_TEXT, includedText);
                nodeObject.addProperty(ITEM_CONTENT_DESCRIPTION, content);
            }
            nodeObject.addProperty(ITEM_POSITION, position);
            nodeObject.addProperty(ITEM_VIEW_ID, viewId);

            StringBuilder builder = new StringBuilder();
            // parentSequence lists ancestor class names, root first, with empty entries dropped.
            // The stored value starts with a comma, e.g. ",FrameLayout,LinearLayout".
            for (String s : parentSequence) {
                if (!TextUtils.isEmpty(s)) {
                    builder.append(",");
                    builder.append(s);
                }
            }
            String strBuilder = builder.toString();
            if (!TextUtils.isEmpty(strBuilder)) {
                strBuilder.substring(0, 1);
            }
            nodeObject.addProperty(ITEM_PARENT_SEQUENCE, builder.toString());

            root.add(nodeObject);
        }

        // visit all the children
        if (children != null && children.size() > 0) {
            // A copy, so siblings and their subtrees never see one another's entries. The |= on
            // the next lines still visits every child after a match.
            ArrayList<String> newSequence = new ArrayList<String>(parentSequence);
            newSequence.add(this.getClassName());
            for (SignatureAccessibilityNodeInfo child : children) {
                hasUsefulOrParentsUsefullChild |= child.extractSignificantNodes(root, newSequence, addAllVariables);
            }
        }

        return hasUsefulOrParentsUsefullChild;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * On first use this is computed with considerAllVariables set to false.
     */
    public boolean containsSignificantNodes() {
        if (containsSignificantNodes == null) {
            this.getReducedSignature(false);
        }
        return containsSignificantNodes;
    }

    private boolean isWebView() {
        if (WebView.class.getName().equals(this.className)) {
            return true;
        } else if (children != null && !children.isEmpty()) {
            for(SignatureAccessibilityNodeInfo child : children) {
                if (child.isWebView()) return true;
            }
        }
        return false;
    }

    /**
     * A shared static instance whose packageName is "invalid".
     */
    public static SignatureAccessibilityNodeInfo INVALID_SIGNATURE = new SignatureAccessibilityNodeInfo() {
    };
}
