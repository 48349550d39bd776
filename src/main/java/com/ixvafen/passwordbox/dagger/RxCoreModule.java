package com.ixvafen.passwordbox.dagger;

import com.ixvafen.api.v0.AndroidPBManager;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.network.ServerSetting;

import javax.inject.Singleton;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;

public class RxCoreModule {

    /**
     * The endpoint of every service built by this module, unless the ServerSetting property points
     * its host elsewhere.
     */
    public static final Endpoint endpoint = Endpoints.newFixedEndpoint("https://api0.example", "Example API v0 - ENDPOINT");
    /**
     * NONE keeps request and response traffic out of the logs.
     */
    public static final RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;


    @Singleton
    PBWebService providePBWebService() {
        // The setting is read here, at each call, not once into a static field.
        return PBManager.buildService(Endpoints.newFixedEndpoint(ServerSetting.url(endpoint.getUrl()), endpoint.getName()),
                null, logLevel);
    }

    @Singleton
    PBManager providePBManager(PBWebService webService) {
        return new AndroidPBManager(webService);
    }

}
