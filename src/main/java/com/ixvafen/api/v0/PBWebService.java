package com.ixvafen.api.v0;

import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.BlockedItem;
import com.ixvafen.api.v0.models.remote.Contact;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.v0.models.remote.Invitation;
import com.ixvafen.api.v0.models.remote.Member;
import com.ixvafen.api.v0.models.remote.Secret;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/** Defines the endpoints of the web api. Uses Retrofit. */
public interface PBWebService {

    /** Test api access to make sure configuration is OK. */
    @GET("/api/0/request/show/country")
    Observable<Map<String, Object>> getRequestCountry();

    /** Validates the email passed. */
    @GET("/api/0/validate_email")
    Observable<Response> validateEmail(@Query("email") String email);

    /** Gets the last date the user submitted an update. */
    @GET("/api/0/members/{member_id}/last_data_update")
    Observable<Response> getLastDataUpdate(@Path("member_id") String memberId, @Header("Cookie") String cookie);

    /** Resends the verification email. */
    @GET("/api/0/resend_verification_email")
    Observable<Response> resendVerificationEmail(@Header("Cookie") String cookie);

    /** Find a member by ID. */
    @GET("/api/0/members/{member_id}")
    Observable<Member> getMemberWithID(@Path("member_id") String memberId, @Header("Cookie") String cookie);

    /** Get all contacts. */
    @GET("/api/0/contacts")
    Observable<List<Contact>> getContacts(@Header("Cookie") String cookie);

    /** Find a contact by email. */
    @GET("/api/0/contacts/keys")
    Observable<Contact> findContactByEmail(@Header("Cookie") String cookie, @Query("q") String email);

    /**
     * Add a contact.
     * Must have called GET /api/0/contacts/keys to have the contact key.
     */
    @POST("/api/0/contacts")
    Observable<Contact> addContact(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Body Contact contact);

    /** Delete a contact by ID. */
    @DELETE("/api/0/contacts/{contact_id}")
    Observable<Response> removeContact(@Header("Cookie") String cookie, @Path("contact_id") String contactId);

    /** Request for the contact to be invited again. */
    @GET("/api/0/contacts/{contact_id}/resend")
    Observable<Response> resendContactInvitation(@Header("Cookie") String cookie, @Path("contact_id") String contactId);

    /** Login onto the api. */
    @FormUrlEncoded
    @POST("/api/0/api_login")
    Observable<Response> login(@Field("member[email]") String email, @Field("member[password]") String password, @Field("target") String target);

    /** Logout from the api. */
    @GET("/api/0/api_logout")
    Observable<Response> logout(@Header("Cookie") String cookie);

    /** Creates a member. */
    @FormUrlEncoded
    @POST("/api/0/members")
    Observable<Response> createMember(
            @Field("member[fullname]") String fullName,
            @Field("member[email]") String email,
            @Field("member[password]") String password,
            @Field("member[cohort]") String cohort,
            @Field("member[salt]") String salt,
            @Field("member[derivation_attributes][rules][iterations]") int iterations,
            @Field("member[derivation_attributes][rules][client_iterations]") int cientIterations,
            @Field("member[derivation_attributes][rules][algo]") String algo,
            @Field("member[k_kek]") String kek,
            @Field("member[private_key]") String privateKey,
            @Field("member[public_key]") String publicKey);

    /** Get all invitations for a user. */
    @GET("/api/0/invitations/index")
    Observable<List<Invitation>> getInvitations(@Header("Cookie") String cookie);

    /** Get all accepted invitations for a user. */
    @GET("/api/0/invitations/accepted")
    Observable<List<Invitation>> getAcceptedInvitations(@Header("Cookie") String cookie);

    /** Accepts an invitation to become a contact with a different user. */
    @FormUrlEncoded
    @POST("/api/0/invitations/update")
    Observable<Response> acceptInvitation(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Field("member_id") String memberId);

    /** Returns the list of blacklisted website hostnames. */
    @GET("/api/0/blocked_items")
    Observable<List<BlockedItem>> getBlockedItems(@Header("Cookie") String cookie);

    /** Adds a website hostname to the list of blocked items. */
    @GET("/api/0/blocked_items")
    Observable<BlockedItem> addBlockedItem(@Header("Cookie") String cookie, @Body BlockedItem item);

    // Send feedback.

    /** Sends feedback. */
    @POST("/api/0/contact_us")
    Observable<Response> sendFeedback(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Query("message") String message, @Query("awesome") String customFeedbackMessage);

    /** Get all secrets created. */
    @GET("/api/0/secrets")
    Observable<List<Secret>> getSecrets(@Header("Cookie") String cookie);

    /** Create a secret. */
    @POST("/api/0/secrets")
    Observable<Secret> createSecret(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Body Secret secret);

    /** Update a secret of known ID. */
    @PUT("/api/0/secrets/{secret_id}")
    Observable<Secret> updateSecretWithID(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Path("secret_id") String secretId, @Body Secret secret);

    /** Delete a secret of known ID. */
    @DELETE("/api/0/secrets/{secret_id}")
    Observable<Response> deleteSecretWithID(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Path("secret_id") String secretId);

    // Assets

    /** Get all assets created. */
    @GET("/api/0/assets")
    Observable<List<Asset>> getAssets(@Header("Cookie") String cookie);

    /** Create a asset. */
    @POST("/api/0/assets")
    Observable<Asset> createAsset(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Body Asset asset);

    /** Update a asset of known ID. */
    @PUT("/api/0/assets/{asset_id}")
    Observable<Asset> updateAssetWithID(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Path("asset_id") String assetId, @Body Asset asset);

    /** Get a asset of known ID. */
    @GET("/api/0/assets/{asset_id}")
    Observable<Asset> getAssetWithID(@Header("Cookie") String cookie, @Path("asset_id") String assetId);

    /** Delete a asset of known ID. */
    @DELETE("/api/0/assets/{asset_id}")
    Observable<Response> deleteAssetWithID(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Path("asset_id") String assetId);

    // Documents

    /** Get all documents created. */
    @GET("/api/0/documents")
    Observable<List<Document>> getDocuments(@Header("Cookie") String cookie);

    /** Create a document. */
    @POST("/api/0/documents")
    Observable<Document> createDocument(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Body Document document);

    /** Update a document of known ID. */
    @PUT("/api/0/documents/{document_id}")
    Observable<Document> updateDocumentWithID(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Path("document_id") String documentId, @Body Document document);

    /** Get a document of known ID. */
    @GET("/api/0/documents/{document_id}")
    Observable<Document> getDocumentWithID(@Header("Cookie") String cookie, @Path("document_id") String documentId);

    /** Delete a document of known ID. */
    @DELETE("/api/0/documents/{document_id}")
    Observable<Response> deleteDocumentWithID(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Path("document_id") String documentId);

    // Update Member

    /** Update a member of known ID. */
    @PUT("/api/0/members/{member_id}")
    Observable<Member> updateMemberWithID(@Header("Cookie") String cookie, @Header("X-CSRF-Token") String authToken, @Path("member_id") String memberId, @Body Member member);

}
