package com.ixvafen.passwordbox.model;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixvafen.passwordbox.api.jsbridge.JavascriptBridgeImpl;
import com.ixvafen.passwordbox.gson.ExcludeFromSerialization;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.DriversLicenseItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.model.wallet.MembershipItem;
import com.ixvafen.passwordbox.model.wallet.PassportItem;
import com.ixvafen.passwordbox.model.wallet.SocialSecurityNumberItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of all stored item types. A concrete subclass needs an entry in both maps below for bridge
 * output to carry its type and itemClass.
 */
public abstract class SecuredItem implements SearchableAsset {

	@SuppressWarnings("unused")
	private static final String TAG = SecuredItem.class.getSimpleName();

	// Map used to convert json object "type" to Java POJO
	private static Map<String, Class<? extends SecuredItem>> securedItemTypeMapping = new HashMap<>();

    /**
     * Kept in step with securedItemTypeMapping: every class listed there also gets an itemClass
     * name here.
     */
    private static Map<Class<? extends SecuredItem> , String> securedItemClassMapping =
            new HashMap<>();

	/** POJOs */
	static {
		securedItemTypeMapping.put("identity", IdentityItem.class);
		securedItemTypeMapping.put("cc", CreditCardItem.class);
		securedItemTypeMapping.put("drivers", DriversLicenseItem.class);
		securedItemTypeMapping.put("passport", PassportItem.class);
		securedItemTypeMapping.put("membership", MembershipItem.class);
		securedItemTypeMapping.put("ssn", SocialSecurityNumberItem.class);
		securedItemTypeMapping.put("note", SafeNoteItem.class);
        securedItemTypeMapping.put("bookmark", BookmarkItem.class);
	}

    static{
        securedItemClassMapping.put(IdentityItem.class, "PBIdentityItem");
        securedItemClassMapping.put(CreditCardItem.class, "PBCreditCardItem");
        securedItemClassMapping.put(DriversLicenseItem.class, "PBDriversLicenseItem");
        securedItemClassMapping.put(PassportItem.class, "PBPassportItem");
        securedItemClassMapping.put(MembershipItem.class, "PBMembershipItem");
        securedItemClassMapping.put(SocialSecurityNumberItem.class,
                "PBSocialSecurityNumberItem");
        securedItemClassMapping.put(SafeNoteItem.class, "PBSafeNote");
        securedItemClassMapping.put(BookmarkItem.class, "PBBookmark");
    }

	/** Identifier of an item that is not stored yet. */
	private static final long NEW_ITEM_ID = -1000;

	/** The identifier, kept as a string. */
	@ExcludeFromSerialization
	private String id;

	/** The last update date time. */
	@ExcludeFromSerialization
	private Date lastUpdateDate;

	/**
	 * A new item carries id "-1000", so isNew() is true until setId gives it a stored id.
	 */
	public SecuredItem() {

		this.setId(NEW_ITEM_ID);
	}

	/**
	 * Sets the id for this item.
	 *
	 * @param id the new id
	 */
	public void setId(long id) {

		this.id = String.valueOf(id);
	}

	/** Last update date setter. */
	public void setLastUpdateDate(Date lastUpdateDate) {

		this.lastUpdateDate = lastUpdateDate;
	}

	/** Safe id getter. */
	public long getId() {

		// Long.parseLong throws NumberFormatException if id is not numeric.
		return id == null ? NEW_ITEM_ID : Long.parseLong(id);
	}

	/** Return true if this is a new item not stored yet. */
	public boolean isNew() {

		return getId() == NEW_ITEM_ID;
	}

	/** Last update date getter. */
	public Date getLastUpdateDate() {

		return lastUpdateDate;
	}

	/** Transform this item to a bridge representation. The bridge representation is a map used between the bridge and the mobile. */
	public Map<String, Object> toBridgeRepresentation() {

		// The id goes out as its string form, not as a long.
		Map<String, Object> bridgeRepresentation = new HashMap<String, Object>();

		Gson gson = newGsonFormatter();

        // Built per call because SimpleDateFormat is not thread-safe. The Z pattern writes the
        // offset without a colon, e.g. +0000.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		bridgeRepresentation.put("id", id);
		bridgeRepresentation.put("type", getItemType());
		// lastUpdateDate must be set first; the constructor leaves it null and format fails on
		// null.
		bridgeRepresentation.put("lastUpdateDate", simpleDateFormat.format(lastUpdateDate));
        // id and lastUpdateDate are annotated and left out here, so content holds only subclass
        // fields plus itemClass.
        JsonObject contentJsonObject = gson.toJsonTree(this).getAsJsonObject();
        contentJsonObject.add("itemClass", new JsonPrimitive(getItemClass()));
		bridgeRepresentation.put("content", JavascriptBridgeImpl.escapeDoubleQuote(gson.toJson(contentJsonObject)));

		return bridgeRepresentation;
	}

    /**
     * Transforms Json given by api into the expected POJO corresponding to its "type" field.
     *
     * @param itemJsonTree the item as a json tree
     * @return the item, or null if the json has no content
     */
    public static SecuredItem fromJson(JsonElement itemJsonTree) {

        Gson gson = newGsonFormatter();
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        JsonObject itemJsonObject = itemJsonTree.getAsJsonObject();

        // The type field is required even when content is absent.
        String type = itemJsonObject.get("type").getAsString();

        SecuredItem securedItem = null;

        // Items without content are skipped
        if (itemJsonObject.has("content")) {

            // When content is present, id and lastUpdateDate must be too, or get(...) yields null
            // and the call fails.
            String itemContent = itemJsonObject.get("content").getAsString();
            String id = itemJsonObject.get("id").getAsString();
            String lastUpdateDate = itemJsonObject.get("lastUpdateDate").getAsString();

            // type must be a key of securedItemTypeMapping to pick the target class.
            securedItem = gson.fromJson(itemContent, SecuredItem.securedItemTypeMapping.get(type));
            // The exclusion strategy only covers serialization, so an id inside content may be
            // read in; this outer id replaces it.
            securedItem.setId(Long.parseLong(id));

            try {
                securedItem.setLastUpdateDate(simpleDateFormat.parse(lastUpdateDate));
            } catch (ParseException e) {
                // An unparseable date falls back to the current time rather than failing the whole
                // item.
                securedItem.setLastUpdateDate(new Date());
            }
        }

        return securedItem;
    }

    private String getItemClass(){
        return securedItemClassMapping.get(getClass());
    }

	/** Returns the item prefix used in the Javascript interface, which is one of the
	 * keys in the mapping. */
	private String getItemType() {

		// Reverse lookup by linear scan; each class appears under one key, so the match is unique.
		for (Map.Entry<String, Class<? extends SecuredItem>> entry : securedItemTypeMapping
			.entrySet()) {
			if (entry.getValue().equals(this.getClass())) {
				return entry.getKey();
			}
		}

		return null;
	}

    /**
     * Used to search elements via a filter.
     *
     * @param context The android context.
     * @param filter  The Filter
     * @return true if the searchable content contains the filter
     */
    public boolean matches(Context context, String filter) {
        // A null filter never matches. An empty filter matches whenever any entry is
        // non-null.
        boolean returnCode = false;

        if (filter != null) {
            String strippedFilter = filter.toLowerCase();
            String[] strings = searchableContent(context);

            for (String oneString : strings) {
                // A null entry is skipped: entries after it are still checked.
                if (oneString == null) {
                    continue;
                }

                // Both sides are lowercased in the default locale, making the match
                // case-insensitive.
                if (oneString.toLowerCase().contains(strippedFilter)) {
                    return true;
                }
            }
        }
        return returnCode;
    }

	/** Builds a defaults gson formatter. This is the centralized formatter for secured items. */
	private static Gson newGsonFormatter() {

		// Uses the same date pattern as the bridge fields.
		return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
			.addSerializationExclusionStrategy(getSerializationExclusionStategy()).create();
	}

	/** Return the serialization exclusion strategy for this object. */
	private static ExclusionStrategy getSerializationExclusionStategy() {

		return new ExclusionStrategy() {
			@Override
			public final boolean shouldSkipField(FieldAttributes f) {
				// Applies on serialization only; annotated fields are still filled on
				// deserialization.
				return (f.getAnnotation(ExcludeFromSerialization.class) != null);
			}

			@Override
			public final boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		};
	}

	protected abstract String[] searchableContent(Context context);
}
