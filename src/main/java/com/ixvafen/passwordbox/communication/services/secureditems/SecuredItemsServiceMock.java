/*
 * Implements SecuredItemsService entirely on SecuredItemsLocalStorage. Refreshing loads a fixed
 * list of seven sample items, reads and searches go straight to the storage, and create, save and
 * delete change only the in-memory list before reporting success. The constructor discards its
 * argument. The storage arrives by field injection after construction, so no method can be used
 * until injection is done.
 */
package com.ixvafen.passwordbox.communication.services.secureditems;

import android.content.Context;
import android.text.TextUtils;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.startpage.BookmarkItem;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SecuredItemsServiceMock implements SecuredItemsService {

    @Inject
    SecuredItemsLocalStorage securedItemsLocalStorage;

    @Inject public SecuredItemsServiceMock(PasswordBoxApplicationSupport application) {
    }

    @Override
    public void clearItems() {

    }

    @Override
    public void refreshItems() {
        // Each call replaces the stored list with the same seven items, so anything created,
        // edited or deleted since the last load is lost. Each element has a type, a string id, a
        // content field holding a second JSON document as an escaped string, and a lastUpdateDate;
        // SecuredItem.fromJson turns them into objects. The boolean result is ignored, so if an
        // element fails, the previous items stay.
        this.securedItemsLocalStorage.loadFromJson("[\n" +
                "  {\n" +
                "    \"type\" : \"identity\",\n" +
                "    \"id\" : \"1376923623721515\",\n" +
                "    \"content\" : \"{\\\"city\\\":\\\"Cupertino\\\",\\\"dateOfBirth\\\":\\\"1980-01-20T09:00:00-05:00\\\",\\\"lastName\\\":\\\"Doe\\\",\\\"itemClass\\\":\\\"PBIdentityItem\\\",\\\"title\\\":\\\"MYIdentity\\\",\\\"zipCode\\\":\\\"95014\\\",\\\"firstName\\\":\\\"John\\\",\\\"street\\\":\\\"Infinite Loop\\\",\\\"telephone\\\":\\\"123-456-7890\\\",\\\"state\\\":\\\"ca\\\",\\\"streetNumber\\\":\\\"1\\\",\\\"email\\\":\\\"john.doe@test.com\\\",\\\"company\\\":\\\"Apple Inc.\\\",\\\"hexColor\\\":\\\"e5e5e5\\\",\\\"gender\\\":0,\\\"website\\\":\\\"http:\\\\\\/\\\\\\/www.apple.com\\\",\\\"country\\\":\\\"us\\\",\\\"cellular\\\":\\\"(123) 456-7890\\\"}\",\n" +
                "    \"lastUpdateDate\" : \"2013-08-01T10:00:00-04:00\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\" : \"cc\",\n" +
                "    \"id\" : \"1376923623722638\",\n" +
                "    \"content\" : \"{\\\"title\\\":\\\"MyCreditCard\\\",\\\"number\\\":\\\"4444666644442222\\\",\\\"type\\\":0,\\\"hexColor\\\":\\\"f94613\\\",\\\"itemClass\\\":\\\"PBCreditCardItem\\\",\\\"note\\\":\\\"This is my credit card\\\",\\\"cardholder\\\":\\\"John Doe\\\",\\\"verificationNumber\\\":\\\"\\\",\\\"issueDate\\\":\\\"2010-01-01T09:00:00-05:00\\\",\\\"expiryDate\\\":\\\"2015-01-01T09:00:00-05:00\\\"}\",\n" +
                "    \"lastUpdateDate\" : \"2013-08-01T10:00:00-04:00\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\" : \"drivers\",\n" +
                "    \"id\" : \"1376923623724026\",\n" +
                "    \"content\" : \"{\\\"note\\\":\\\"This is my drivers license\\\",\\\"dateOfBirth\\\":\\\"1980-01-20T09:00:00-05:00\\\",\\\"lastName\\\":\\\"Doe\\\",\\\"itemClass\\\":\\\"PBDriversLicenseItem\\\",\\\"title\\\":\\\"MyDriversLicense\\\",\\\"firstName\\\":\\\"John\\\",\\\"state\\\":\\\"ca\\\",\\\"issueDate\\\":\\\"2010-01-01T09:00:00-05:00\\\",\\\"gender\\\":0,\\\"expirationDate\\\":\\\"2015-01-01T09:00:00-05:00\\\",\\\"hexColor\\\":\\\"e74916\\\",\\\"country\\\":\\\"us\\\",\\\"number\\\":\\\"L1344-33434-43443\\\"}\",\n" +
                "    \"lastUpdateDate\" : \"2013-08-01T10:00:00-04:00\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\" : \"passport\",\n" +
                "    \"id\" : \"1376923623726191\",\n" +
                "    \"content\" : \"{\\\"dateOfBirth\\\":\\\"1980-01-20T09:00:00-05:00\\\",\\\"note\\\":\\\"This is my passport\\\",\\\"lastName\\\":\\\"Doe\\\",\\\"itemClass\\\":\\\"PBPassportItem\\\",\\\"title\\\":\\\"MyPassport\\\",\\\"firstName\\\":\\\"John\\\",\\\"deliveryPlace\\\":\\\"Montreal\\\",\\\"issuedDate\\\":\\\"2010-01-01T09:00:00-05:00\\\",\\\"gender\\\":0,\\\"expirationDate\\\":\\\"2015-01-01T09:00:00-05:00\\\",\\\"hexColor\\\":\\\"4d1600\\\",\\\"country\\\":\\\"ca\\\",\\\"number\\\":\\\"DRF55555\\\"}\",\n" +
                "    \"lastUpdateDate\" : \"2013-08-01T10:00:00-04:00\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\" : \"membership\",\n" +
                "    \"id\" : \"1376923623728743\",\n" +
                "    \"content\" : \"{\\\"city\\\":\\\"Cupertino\\\",\\\"password\\\":\\\"12345678\\\",\\\"lastName\\\":\\\"Doe\\\",\\\"note\\\":\\\"This is my private club membership\\\",\\\"title\\\":\\\"MyMembership\\\",\\\"firstName\\\":\\\"John\\\",\\\"zipCode\\\":\\\"95014\\\",\\\"street\\\":\\\"Infinite loop\\\",\\\"itemClass\\\":\\\"PBMembershipItem\\\",\\\"phoneNumber\\\":\\\"418 555 5555\\\",\\\"streetNumber\\\":\\\"1\\\",\\\"email\\\":\\\"john.doe@test.com\\\",\\\"memberId\\\":\\\"\\\",\\\"website\\\":\\\"http:\\\\\\/\\\\\\/www.myprivateclub.com\\\",\\\"hexColor\\\":\\\"f94613\\\",\\\"memberSince\\\":\\\"2010-01-01T09:00:00-05:00\\\",\\\"expiryDate\\\":\\\"2015-01-01T09:00:00-05:00\\\"}\",\n" +
                "    \"lastUpdateDate\" : \"2013-08-01T10:00:00-04:00\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\" : \"ssn\",\n" +
                "    \"id\" : \"1376923623730717\",\n" +
                "    \"content\" : \"{\\\"number\\\":\\\"123456787989\\\",\\\"lastName\\\":\\\"Doe\\\",\\\"firstName\\\":\\\"John\\\",\\\"hexColor\\\":\\\"f94613\\\",\\\"itemClass\\\":\\\"PBSocialSecurityNumberItem\\\",\\\"note\\\":\\\"This is my social security number\\\",\\\"title\\\":\\\"MySocialSecurityNumber\\\"}\",\n" +
                "    \"lastUpdateDate\" : \"2013-08-01T10:00:00-04:00\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"type\" : \"note\",\n" +
                "    \"id\" : \"1376923623733095\",\n" +
                "    \"content\" : \"{\\\"title\\\":\\\"My Secured safenote\\\",\\\"content\\\":\\\"This super secret important information i want to keep secured\\\",\\\"repromptMasterPassword\\\":1,\\\"color\\\":5,\\\"itemClass\\\":\\\"PBSafeNote\\\"}\",\n" +
                "    \"lastUpdateDate\" : \"2013-08-01T10:00:00-04:00\"\n" +
                "  }\n" +
                "]");
    }

    @Override
    public void refreshAndUpdateItems() {
        // There is no separate update step; this does exactly what refreshItems does.
        refreshItems();
    }

    @Override
    public List<SecuredItem> getWalletItems() {
        return this.securedItemsLocalStorage.getWalletItems();
    }

    @Override
    public List<SecuredItem> getItems() {
        // This returns the storage's read-only snapshot, while the other getters return fresh
        // lists the caller may modify.
        return this.securedItemsLocalStorage.getItems();
    }

    @Override
    public <T extends SecuredItem> List<T> getItems(Class<T> tClass) {
        return this.securedItemsLocalStorage.getItems(tClass);
    }

    @Override
    public List<SecuredItem> search(Context context, String s) {
        return this.securedItemsLocalStorage.search(context, s);
    }

    @Override
    public SecuredItem getItem(long id) {
        // Returns null when no item has this id.
        return this.securedItemsLocalStorage.getItem(id);
    }

    @Override
    public void deleteItem(SecuredItem item, OnOperationListener callback) {
        this.securedItemsLocalStorage.deleteItem(item);
        // Success is reported even when no stored item matched, because the storage's deleteItem
        // returns nothing.
        callback.onOperationComplete(item, true);
    }

    @Override
    public void createItem(SecuredItem item, OnOperationListener callback) {
        this.securedItemsLocalStorage.createItem(item);
        // The callback runs on the caller's thread before this method returns, and it receives the
        // same item object.
        callback.onOperationComplete(item, true);
    }

    @Override
    public void saveItem(SecuredItem item, OnOperationListener callback) {
        // If no stored item has this id, the storage's saveItem throws before the callback runs,
        // so the listener hears nothing.
        this.securedItemsLocalStorage.saveItem(item);
        callback.onOperationComplete(item, true);
    }

    @Override
    public void createSuggestionBookmarks(List<BookmarkItem> suggestions, OnSuggestionInsertedListener onSuggestionInsertedListener) {
        // Appends every suggestion without checking for existing bookmarks, then echoes the same
        // list back with success set to true.
        this.securedItemsLocalStorage.createBookmarks(suggestions);
        onSuggestionInsertedListener.onInsertSuggestionComplete(suggestions, true);
    }

    @Override
    public void unregisterCallbacks() {

    }

    @Override
    public List<BookmarkItem> getBookmarkItems() {
        return this.securedItemsLocalStorage.getBookmarkItems();
    }

    @Override
    public Long getBookmarkLastPosition() {
        // getBookmarkItems returns a new list sorted by title, so sorting it below leaves the
        // storage untouched.
        List<BookmarkItem> bookmarkItems = this.securedItemsLocalStorage.getBookmarkItems();

        // With no bookmarks, the first position is 0.
        if(bookmarkItems == null || bookmarkItems.size() == 0) {
            return 0L;
        } else {
            // Re-sorts using BookmarkItem's own compareTo, replacing the title order. The last
            // element's sort order plus one is returned; for example, a sort order of 4 gives 5.
            Collections.sort(bookmarkItems);
            return  bookmarkItems.get(bookmarkItems.size()-1).getSortOrder()+1L;
        }
    }

    @Override
    public BookmarkItem getBookmarkAccount(AssetWrapper asset) {
        List<BookmarkItem> bookmarkItems = this.securedItemsLocalStorage.getBookmarkItems();

        for(BookmarkItem bookmarkItem : bookmarkItems) {
            // Bookmarks without an asset id are skipped, and the rest are parsed as a decimal long
            // and compared with the asset's id. A non-numeric id throws NumberFormatException. The
            // first match wins, and the method returns null when none matches.
            if(!TextUtils.isEmpty(bookmarkItem.getAssetId()) && Long.valueOf(bookmarkItem.getAssetId()).longValue() == asset.getAssetId()) {
                return bookmarkItem;
            }
        }
        return null;
    }
}
