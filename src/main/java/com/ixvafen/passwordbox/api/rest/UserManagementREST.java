package com.ixvafen.passwordbox.api.rest;

import com.google.gson.JsonObject;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Account calls to the backend REST API, used against the endpoint ".../api/0/". The path is the
 * email validation endpoint of the backend (PBWebService's "/api/0/validate_email"), relative to
 * that endpoint.
 */
public interface UserManagementREST {

    /**
     * Synchronous. Returns normally when the email can be used for a new account; a 422 answer
     * (invalid or already used email) is thrown as a RetrofitError whose body is a JsonObject
     * with an "error" text.
     */
    @GET("/validate_email")
    JsonObject validateEmail(@Query("email") String email);
}
