/*
 * Exposes create, list, update and delete for documents as RxJava Observables delivered on
 * mainThreadScheduler(). Each operation hands an anonymous delegate to the matching inherited
 * helper: createData, getData, updateData or deleteData. The delegate makes the PBWebService call
 * with the session cookie, plus the CSRF token for writes, and applies the same change to the
 * documents map in AccountState. That map is a LinkedHashMap keyed by document id, created lazily
 * when a write finds none.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.v0.modules.crud.CreateDataDelegate;
import com.ixvafen.api.v0.modules.crud.DeleteDataDelegate;
import com.ixvafen.api.v0.modules.crud.GetDataDelegate;
import com.ixvafen.api.v0.modules.crud.UpdateDataDelegate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

import rx.Observable;

public class DocumentsManagerModule extends AbstractManagerModule {
    public DocumentsManagerModule(PBManager parentManager) {
        super(parentManager);
    }

    /*** DOCUMENTS ***/

    public Observable<Document> createDocument(final Document default_document) {
        return createData(new CreateDataDelegate<Document>(default_document) {
            @Override
            public Observable<Document> createRemoteData(PBWebService service, AuthenticationData authData, Document object) {
                // Writes send the CSRF token with the session cookie; getDocuments sends only the
                // cookie.
                return service.createDocument(authData.getSessionTokenAsCookie(), authData.getCsrfToken(), object);
            }

            @Override
            public void appendToCachedData(AccountState accountState, Document object) {
                Map<Long, Document> documents = accountState.getDocuments();

                // No cached map yet, so an ordered one is created and stored in the state before
                // the document is added.
                if (documents == null) {
                    documents = new LinkedHashMap<>();
                    accountState.setDocuments(documents);
                }

                // A new id is appended at the end of the ordered map, and an existing id is
                // overwritten in place.
                documents.put(object.getId(), object);
            }

        }).observeOn(mainThreadScheduler());

    }

    public Observable<Map<Long, Document>> getDocuments(boolean forceReload) {
        return getData(new GetDataDelegate<List<Document>, Map<Long, Document>>() {
            @Override
            public Map<Long, Document> getCachedData(AccountState accountState) {
                return accountState.getDocuments();
            }

            @Override
            public Observable<List<Document>> fetchRemoteData(PBWebService service, AccountState accountState, AuthenticationData authData) {
                return service.getDocuments(authData.getSessionTokenAsCookie());
            }

            @Override
            public Map<Long, Document> replaceCachedDataWith(AccountState accountState, List<Document> remoteData) {
                // The server list order becomes the map order. On a duplicate id the later
                // element's value is kept at the first position.
                Map<Long, Document> documentMap = new LinkedHashMap<Long, Document>(remoteData.size());
                for (Document d : remoteData) {
                    documentMap.put(d.getId(), d);
                }

                // The whole cached map is swapped for the fresh one.
                accountState.setDocuments(documentMap);
                return documentMap;
            }
        }, forceReload).observeOn(mainThreadScheduler());
    }

    public Observable<Document> updateDocument(final Document document) {
        return updateData(new UpdateDataDelegate<Document>(document) {
            @Override
            public Observable<Document> updateRemoteData(PBWebService service, AuthenticationData authData, Document object) {
                // The target id comes from the document itself, and String.valueOf turns it into
                // the text sent to the service.
                Long document_id = object.getId();
                return service.updateDocumentWithID(authData.getSessionTokenAsCookie(), authData.getCsrfToken(), String.valueOf(document_id), object);
            }

            @Override
            public void updateCachedData(AccountState accountState, Document object) {
                Map<Long, Document> documents = accountState.getDocuments();

                // The cache may not exist yet, so it is created the same lazy way as in
                // createDocument.
                if (documents == null) {
                    documents = new LinkedHashMap<>();
                    accountState.setDocuments(documents);
                }

                // put on an existing key keeps that key's place in a LinkedHashMap: with order {3,
                // 7, 9}, updating 7 leaves the order as {3, 7, 9}.
                documents.put(object.getId(), object);
            }
        }).observeOn(mainThreadScheduler());
    }

    public Observable<Void> deleteDocument(final Document document) {
        // The service reply is a Response, while callers receive an Observable of Void from
        // deleteData.
        return deleteData(new DeleteDataDelegate<Document>(document) {
            @Override
            public Observable<Response> deleteRemoteData(PBWebService service, AuthenticationData authData, Document object) {
                Long document_id = object.getId();
                return service.deleteDocumentWithID(authData.getSessionTokenAsCookie(), authData.getCsrfToken(), String.valueOf(document_id));
            }

            @Override
            public void removeFromCachedData(AccountState accountState, Document object) {
                Map<Long, Document> documents = accountState.getDocuments();

                // When the cache was never loaded there is nothing to remove and no map is
                // created. Removing an id that is not cached changes nothing.
                if (documents != null) {
                    documents.remove(object.getId());
                }
            }
        }).observeOn(mainThreadScheduler());
    }
}
