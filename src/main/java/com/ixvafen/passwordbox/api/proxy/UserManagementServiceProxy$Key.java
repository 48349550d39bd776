/*
 * Lists UserManagementService methods by name and exact parameter types, for the proxy to register
 * with ServiceManager.
 */
package com.ixvafen.passwordbox.api.proxy;

public enum UserManagementServiceProxy$Key implements ServiceMethodKey {

        /**
         * Long.TYPE and Boolean.TYPE are the primitive classes; they match long and boolean
         * parameters, which the wrapper classes would not.
         */
        REGISTER_AUTOLOGIN("registerAutoLogin", Long.TYPE),
        CHANGE_MASTER_PASSWORD("changeMasterPassword", String.class, String.class, String.class),
        NOTIFY_SAVE_COMPLETED("notifySaveCompleted"),
        REMEMBER_PASSWORD("rememberPassword", Boolean.TYPE),
        /**
         * The method name, checkUserEmailStatus, is what gets matched, not the constant's name.
         */
        CHECK_USER_EMAIL_ALREADY_USED("checkUserEmailStatus", String.class);

        final String methodName;
        final Class<?>[] parameterTypes;

    UserManagementServiceProxy$Key(String methodName, Class<?>... parameterTypes) {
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
