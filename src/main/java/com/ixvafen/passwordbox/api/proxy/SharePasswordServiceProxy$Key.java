/*
 * Describes each SharePasswordService method the proxy routes, as a method name plus its exact
 * parameter types. The proxy constructor passes all constants to
 * ServiceManager.registerServiceMethods. The pair has to match a declared method exactly, in
 * spelling and in parameter classes, for a reflective lookup to find it.
 */
package com.ixvafen.passwordbox.api.proxy;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.api.SharePasswordService.AcceptInvitationListener;
import com.ixvafen.passwordbox.api.SharePasswordService.CreateShareLinkListener;
import com.ixvafen.passwordbox.api.SharePasswordService.DeclineInvitationListener;
import com.ixvafen.passwordbox.api.SharePasswordService.DeleteShareLinkListener;
import com.ixvafen.passwordbox.api.SharePasswordService.EditShareLinkListener;
import com.ixvafen.passwordbox.api.SharePasswordService.GetSharingRequestListener;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.model.SharingRequest;

import java.util.List;

public enum SharePasswordServiceProxy$Key implements ServiceMethodKey {

        /**
         * A generic List parameter is matched by its erased type, so List.class stands for
         * List<Sharee>.
         */
        CREATE_SHARE_LINK("createShareLink", AssetWrapper.class, List.class, CreateShareLinkListener.class),
        DELETE_SHARE_LINK("deleteShareLink", AssetWrapper.class, Sharee.class, DeleteShareLinkListener.class),
        /**
         * Boolean.TYPE is the primitive boolean class, which matches editShareLink's boolean
         * parameter; Boolean.class would not match it.
         */
        EDIT_SHARE_LINK("editShareLink", AssetWrapper.class, List.class, Boolean.TYPE, EditShareLinkListener.class),
        GET_SHARING_REQUEST_LISTENER("getSharingRequests", GetSharingRequestListener.class),
        /**
         * The name is spelled acceptInvivation, as the interface method is declared, and must stay
         * identical to it.
         */
        ACCEPT_INVITATION("acceptInvivation", SharingRequest.class, AcceptInvitationListener.class),
        DECLINE_INVITATION("declineInvitation", SharingRequest.class, DeclineInvitationListener.class),
        /**
         * With no varargs given, parameterTypes is a zero-length array, which matches the
         * no-argument unregisterCallbacks.
         */
        UNREGISTER_CALLBACKS("unregisterCallbacks");

        final String methodName;
        final Class<?>[] parameterTypes;

    SharePasswordServiceProxy$Key(String methodName, Class<?>... parameterTypes) {
            this.methodName = methodName;
            this.parameterTypes = parameterTypes;
        }

        @Override
        public String getMethodName() {
            return methodName;
        }

        @Override
        public Class<?>[] getParameterTypes() {
            return parameterTypes;
        }
    }
