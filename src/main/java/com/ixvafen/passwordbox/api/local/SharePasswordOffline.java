package com.ixvafen.passwordbox.api.local;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.api.SharePasswordService;
import com.ixvafen.passwordbox.api.proxy.Unavailable;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.model.SharingRequest;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Offline side of SharePasswordService: sharing needs the backend, so every operation fails
 * without changing anything (listeners get false, or no sharing request; accepting and declining
 * only tell their listener, as the bridge does whatever the outcome). Listeners are called on the
 * main thread, after the call returns, as with the bridge.
 */
@Singleton
public class SharePasswordOffline implements SharePasswordService {

    @Inject
    public SharePasswordOffline() {
    }

    @Override
    @Unavailable
    public void createShareLink(AssetWrapper asset, List<Sharee> sharees, final CreateShareLinkListener listener) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(false);
            }
        });
    }

    @Override
    @Unavailable
    public void deleteShareLink(AssetWrapper asset, Sharee sharee, final DeleteShareLinkListener listener) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(false);
            }
        });
    }

    @Override
    @Unavailable
    public void editShareLink(AssetWrapper asset, List<Sharee> sharees, boolean visible, final EditShareLinkListener listener) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(false);
            }
        });
    }

    @Override
    @Unavailable
    public void getSharingRequests(final GetSharingRequestListener listener) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new ArrayList<SharingRequest>());
            }
        });
    }

    @Override
    @Unavailable
    public void acceptInvivation(SharingRequest request, final AcceptInvitationListener listener) {
        // As with the bridge, the listener is told whatever the outcome.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult();
            }
        });
    }

    @Override
    @Unavailable
    public void declineInvitation(SharingRequest request, final DeclineInvitationListener listener) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult();
            }
        });
    }

    @Override
    public void unregisterCallbacks() {
        // No pending replies offline.
    }
}
