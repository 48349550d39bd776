package com.ixvafen.passwordbox.dagger;

import com.ixvafen.api.v0.AndroidPBManager;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;

import javax.inject.Singleton;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;

public class RxCoreModule {

    /**
     * Every service built by this module talks to this single fixed endpoint.
     */
    public static final Endpoint endpoint = Endpoints.newFixedEndpoint("https://api0.example", "Example API v0 - ENDPOINT");
    /**
     * NONE keeps request and response traffic out of the logs.
     */
    public static final RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;


    @Singleton
    PBWebService providePBWebService() {
        return PBManager.buildService(endpoint, null, logLevel);
    }

    @Singleton
    PBManager providePBManager(PBWebService webService) {
        return new AndroidPBManager(webService);
    }

}
