/*
 * Placeholder account state with null credentials and keys whose setters all discard their
 * argument, so every collection getter keeps returning null. The setters are final and the getters
 * are inherited unchanged.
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

final class NoAccountState extends AccountState
{
    public NoAccountState()
    {
        // Passing null for both means getAuthenticationData and getKeyMaterial return null on this
        // instance.
        super(null, null);
    }

    @Override
    public final void setMember(Member member)
    { }

    @Override
    public final void setAssets(Map<Long, Asset> assets)
    { }

    @Override
    public final void setDocuments(Map<Long, Document> documents)
    { }

    @Override
    public final void setBlockedItems(List<BlockedItem> blockedItems)
    { }

    @Override
    public final void setContacts(Map<Long, Contact> contacts)
    { }

    @Override
    public final void setInvitations(Map<Long, Invitation> invitations)
    { }

    @Override
    public final void setAcceptedInvitations(Map<Long, Invitation> acceptedInvitations)
    { }

    @Override
    public final void setSecrets(Map<Long, Secret> secrets)
    { }
}
