package com.ixvafen.passwordbox.api;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.model.SharingRequest;

import java.util.List;

/**
 * Sharing of passwords with other members, and the sharing requests received from them.
 */
public interface SharePasswordService {

    public interface CreateShareLinkListener {
        void onResult(boolean success);
    }

    public interface DeleteShareLinkListener {
        void onResult(boolean success);
    }

    public interface EditShareLinkListener {
        void onResult(boolean success);
    }

    public interface GetSharingRequestListener {
        void onResult(List<SharingRequest> requests);
    }

    public interface AcceptInvitationListener {
        void onResult();
    }

    public interface DeclineInvitationListener {
        void onResult();
    }

    void createShareLink(AssetWrapper asset, List<Sharee> sharees, CreateShareLinkListener listener);

    void deleteShareLink(AssetWrapper asset, Sharee sharee, DeleteShareLinkListener listener);

    void editShareLink(AssetWrapper asset, List<Sharee> sharees, boolean visible, EditShareLinkListener listener);

    void getSharingRequests(GetSharingRequestListener listener);

    /**
     * The name keeps its spelling: SharePasswordServiceProxy$Key looks the method up by it.
     */
    void acceptInvivation(SharingRequest request, AcceptInvitationListener listener);

    void declineInvitation(SharingRequest request, DeclineInvitationListener listener);

    /**
     * Drops the pending replies of this service.
     */
    void unregisterCallbacks();
}
