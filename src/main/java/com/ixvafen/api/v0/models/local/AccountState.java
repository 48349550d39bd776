/*
 * Holds the in-memory state of one account: credentials and key material fixed at construction,
 * plus collections of remote items keyed by Long ids. Each collection is replaced as a whole
 * through its setter. Every collection field starts null until its setter runs, so readers must
 * handle null before the first load. NO_ACCOUNT_STATE is a shared placeholder whose setters do
 * nothing.
 */
package com.ixvafen.api.v0.models.local;

import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.BlockedItem;
import com.ixvafen.api.v0.models.remote.Contact;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.v0.models.remote.Invitation;
import com.ixvafen.api.v0.models.remote.Member;
import com.ixvafen.api.v0.models.remote.Secret;

import java.util.List;
import java.util.Map;

public class AccountState
{
    /**
     * One instance shared by every user of the class; its credentials, keys and collections stay
     * null because its constructor passes nulls and its setters ignore their input.
     */
    public static final AccountState NO_ACCOUNT_STATE = new NoAccountState();

    /**
     * Transient, so Java serialization and Gson's default settings leave these two out, and they
     * are null on an object rebuilt by either.
     */
    private transient AuthenticationData authenticationData;
    private transient KeyMaterial keyMaterial;

    private Member member;
    /**
     * Maps and the list are stored as passed, not copied, so later changes made by the caller show
     * through the getters.
     */
    private Map<Long, Asset> assets;
    private Map<Long, Document> documents;
    private List<BlockedItem> blockedItems;
    private Map<Long, Contact> contacts;
    private Map<Long, Invitation> invitations;
    private Map<Long, Invitation> acceptedInvitations;
    private Map<Long, Secret> secrets;

    public AccountState(AuthenticationData authenticationData, KeyMaterial keyMaterial)
    {
        this.authenticationData = authenticationData;
        this.keyMaterial = keyMaterial;
    }

    public AuthenticationData getAuthenticationData()
    {
        return authenticationData;
    }

    public KeyMaterial getKeyMaterial()
    {
        return keyMaterial;
    }

    public void setMember(Member member)
    {
        this.member = member;
    }

    public Member getMember()
    {
        return member;
    }

    public Map<Long, Asset> getAssets()
    {
        return assets;
    }

    public void setAssets(Map<Long, Asset> assets)
    {
        this.assets = assets;
    }

    public Map<Long, Document> getDocuments()
    {
        return documents;
    }

    public void setDocuments(Map<Long, Document> documents)
    {
        this.documents = documents;
    }

    public List<BlockedItem> getBlockedItems()
    {
        return blockedItems;
    }

    public void setBlockedItems(List<BlockedItem> blockedItems)
    {
        this.blockedItems = blockedItems;
    }

    public Map<Long, Contact> getContacts()
    {
        return contacts;
    }

    public void setContacts(Map<Long, Contact> contacts)
    {
        this.contacts = contacts;
    }

    public Map<Long, Invitation> getInvitations()
    {
        return invitations;
    }

    public void setInvitations(Map<Long, Invitation> invitations)
    {
        this.invitations = invitations;
    }

    public Map<Long, Invitation> getAcceptedInvitations()
    {
        return acceptedInvitations;
    }

    public void setAcceptedInvitations(Map<Long, Invitation> acceptedInvitations)
    {
        this.acceptedInvitations = acceptedInvitations;
    }

    public Map<Long, Secret> getSecrets()
    {
        return secrets;
    }

    public void setSecrets(Map<Long, Secret> secrets)
    {
        this.secrets = secrets;
    }
}
