package com.ixvafen.autofiller.rest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface SignatureBatchREST {

    /**
     * Asynchronous: the result comes back through the callback.
     */
    @POST("/signatureBatch")
    void createSignatureBatch(@Body SignatureBatchDTO signatureBatchDTO, Callback<SignatureBatchDTO> smsDTOCallback);

}
