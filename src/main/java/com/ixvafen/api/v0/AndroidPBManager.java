package com.ixvafen.api.v0;

import com.ixvafen.api.v0.concurrency.AndroidExecutorsFactory;

/**
 * Provides PBWebService and Account data manipulation.
 * The difference between this implementation and its parent, @see PBManager is that
 * the mainThreadExecutor used with this one is Android oriented.
 *
 * @see PBWebService
 * @see ManagerDelegate
 */
public class AndroidPBManager extends PBManager {
    public static final String ANDROID_PB_MANAGER_THREAD = "AndroidPBManagerThread";

    public AndroidPBManager(PBWebService pbWebService) {
        // Passes a non-null executor, so PBManager uses it rather than building a numbered main
        // thread one; background tasks still get their own.
        super(pbWebService, AndroidExecutorsFactory.build().createMainThreadExecutor(ANDROID_PB_MANAGER_THREAD));
    }
}
