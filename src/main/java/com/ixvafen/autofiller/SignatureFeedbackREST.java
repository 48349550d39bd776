/*
 * Declares Retrofit calls that send form-encoded PUT requests carrying an app's package name,
 * version code, a distinct id and a JSON note. Each of the two paths, /signature/flag and
 * /signature/request, has a blocking form that returns the raw Response and a form that hands the
 * Response to a Callback instead.
 */
package com.ixvafen.autofiller;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.PUT;

public interface SignatureFeedbackREST
{
    @FormUrlEncoded
    @PUT("/signature/flag")
    Response flagIssue(@Field("packageName") String packageName, @Field("versionCode") int versionCode, @Field("distinctId") String distinctId, @Field("jsonNote") String jsonNote );
    /**
     * Same request as above, but Retrofit runs it away from the calling thread and reports the
     * result through cb.
     */
    @FormUrlEncoded
    @PUT("/signature/flag")
    void flagIssue(@Field("packageName") String packageName, @Field("versionCode") int versionCode, @Field("distinctId") String distinctId, @Field("jsonNote") String jsonNote, Callback<Response> cb);

    @FormUrlEncoded
    @PUT("/signature/request")
    Response requestSupport(@Field("packageName") String packageName, @Field("versionCode") int versionCode, @Field("distinctId") String distinctId, @Field("jsonNote") String jsonNote );
    @FormUrlEncoded
    @PUT("/signature/request")
    void requestSupport(@Field("packageName") String packageName, @Field("versionCode") int versionCode, @Field("distinctId") String distinctId, @Field("jsonNote") String jsonNote, Callback<Response> cb);
}
