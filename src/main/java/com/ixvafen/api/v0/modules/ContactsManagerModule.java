/*
 * Exposes contact and invitation operations as RxJava Observables, each delivered through
 * observeOn(mainThreadScheduler()). Writes and reads go through the inherited createData and
 * getData helpers, which are handed anonymous delegates. Those delegates make the PBWebService
 * call and keep the matching id-keyed map in AccountState in step with the server. The direct
 * calls findContactByEmail and resendContactInvitation check the login state themselves before
 * building their Observable. addContactsIfNeeded chains the pieces: it loads the contact map,
 * computes which given contacts are absent with getMissingContacts, and adds only those.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.exceptions.AccountLoginRequiredException;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.remote.Contact;
import com.ixvafen.api.v0.models.remote.Invitation;
import com.ixvafen.api.v0.modules.crud.CreateDataDelegate;
import com.ixvafen.api.v0.modules.crud.GetDataDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The stateDelegate, service and parentManager used below are not declared in this class; they
 * come from AbstractManagerModule, which is handed the parent manager here.
 */
public class ContactsManagerModule extends AbstractManagerModule {
    public ContactsManagerModule(PBManager parentManager) {
        super(parentManager);
    }

    /*** CONTACTS ***/

    public Observable<Contact> addContact(final Contact contact) {
        // The delegate is built around the contact to add, and createData calls back into the two
        // methods below for the remote request and the cache update.
        return createData(new CreateDataDelegate<Contact>(contact) {
            @Override
            public Observable<Contact> createRemoteData(PBWebService service, AuthenticationData authData, Contact object) {
                // Creating data sends the CSRF token along with the session cookie, while the read
                // calls in this class send only the cookie.
                return service.addContact(authData.getSessionTokenAsCookie(), authData.getCsrfToken(), object);
            }

            @Override
            public void appendToCachedData(AccountState accountState, Contact object) {
                Map<Long, Contact> contacts = accountState.getContacts();

                // The cached map can be null when contacts were never loaded, so a map is created
                // and stored in the state so that later reads see this same map.
                if (contacts == null) {
                    contacts = new HashMap<>();
                    accountState.setContacts(contacts);
                }

                // Keyed by id, so an entry with the same id is replaced rather than duplicated.
                contacts.put(object.getId(), object);
            }

        }).observeOn(mainThreadScheduler());

    }

    public Observable<Map<Long, Contact>> getContacts(boolean forceReload) {
        // getData is given the forceReload flag along with three steps: read the cached map, fetch
        // the remote list, and turn that list into the new cached map.
        return getData(new GetDataDelegate<List<Contact>, Map<Long, Contact>>() {
            @Override
            public Map<Long, Contact> getCachedData(AccountState accountState) {
                return accountState.getContacts();
            }

            @Override
            public Observable<List<Contact>> fetchRemoteData(PBWebService service, AccountState accountState, AuthenticationData authData) {
                return service.getContacts(authData.getSessionTokenAsCookie());
            }

            @Override
            public Map<Long, Contact> replaceCachedDataWith(AccountState accountState, List<Contact> remoteData) {
                // A HashMap keeps no order, unlike the LinkedHashMap used for invitations, which
                // keeps the order of the server list.
                Map<Long, Contact> contactMap = new HashMap<Long, Contact>(remoteData.size());
                for (Contact c : remoteData) {
                    // On duplicate ids the later element wins: a list [A(id 1), B(id 2), A2(id 1)]
                    // gives {1: A2, 2: B}.
                    contactMap.put(c.getId(), c);
                }

                // The whole cached map is replaced, so contacts added locally but absent from the
                // server list are dropped.
                accountState.setContacts(contactMap);
                return contactMap;
            }
        }, forceReload).observeOn(mainThreadScheduler());
    }

    public Observable<Contact> findContactByEmail(final String email) {
        final AccountState accountState = stateDelegate.getCurrentAccountState();

        // The check runs before any Observable exists, so a missing login reaches the caller as a
        // thrown AccountLoginRequiredException, not through onError.
        if (!stateDelegate.hasValidAuthenticationData()) {
            throw new AccountLoginRequiredException();
        }

        AuthenticationData authData = accountState.getAuthenticationData();

        return service.findContactByEmail(authData.getSessionTokenAsCookie(), email)
                .doOnNext(new Action1<Contact>() {
                    @Override
                    public void call(Contact contact) {
                        // The contact that comes back is given the email that was searched for
                        // before it reaches subscribers.
                        contact.setEmail(email);
                    }
                })
                .observeOn(mainThreadScheduler());
    }

    public Observable<Boolean> resendContactInvitation(Integer invitationId) {
        final AccountState accountState = stateDelegate.getCurrentAccountState();

        if (!stateDelegate.hasValidAuthenticationData()) {
            throw new AccountLoginRequiredException();
        }

        AuthenticationData authData = accountState.getAuthenticationData();

        return service.resendContactInvitation(authData.getSessionTokenAsCookie(), String.valueOf(invitationId))
                .all(new Func1<Response, Boolean>() {
                    @Override
                    public Boolean call(Response response) {
                        return response.getStatus() == 200;
                    }
                })
                .observeOn(mainThreadScheduler());
    }

    /*** INVITATIONS ***/

    public Observable<Map<Long, Invitation>> getInvitations(boolean forceReload) {
        return getData(new GetDataDelegate<List<Invitation>, Map<Long, Invitation>>() {
            @Override
            public Map<Long, Invitation> getCachedData(AccountState accountState) {
                return accountState.getInvitations();
            }

            @Override
            public Observable<List<Invitation>> fetchRemoteData(PBWebService service, AccountState accountState, AuthenticationData authData) {
                return service.getInvitations(authData.getSessionTokenAsCookie());
            }

            @Override
            public Map<Long, Invitation> replaceCachedDataWith(AccountState accountState, List<Invitation> remoteData) {
                // LinkedHashMap keeps the server order of invitations; a duplicate id keeps its
                // first position but takes the later value.
                Map<Long, Invitation> invitationMap = new LinkedHashMap<Long, Invitation>(remoteData.size());
                for (Invitation invitation : remoteData) {
                    invitationMap.put(invitation.getId(), invitation);
                }

                accountState.setInvitations(invitationMap);
                return invitationMap;
            }
        }, forceReload).observeOn(mainThreadScheduler());
    }

    public Observable<Map<Long, Invitation>> getAcceptedInvitations(boolean forceReload) {
        // Accepted invitations are cached apart from pending ones, in their own field of
        // AccountState.
        return getData(new GetDataDelegate<List<Invitation>, Map<Long, Invitation>>() {
            @Override
            public Map<Long, Invitation> getCachedData(AccountState accountState) {
                return accountState.getAcceptedInvitations();
            }

            @Override
            public Observable<List<Invitation>> fetchRemoteData(PBWebService service, AccountState accountState, AuthenticationData authData) {
                return service.getAcceptedInvitations(authData.getSessionTokenAsCookie());
            }

            @Override
            public Map<Long, Invitation> replaceCachedDataWith(AccountState accountState, List<Invitation> remoteData) {
                Map<Long, Invitation> invitationMap = new LinkedHashMap<Long, Invitation>(remoteData.size());
                for (Invitation invitation : remoteData) {
                    invitationMap.put(invitation.getId(), invitation);
                }

                accountState.setAcceptedInvitations(invitationMap);
                return invitationMap;
            }
        }, forceReload).observeOn(mainThreadScheduler());
    }

    /**
     * Keeps the order of contactList, and an absent contact listed twice appears twice: keys {1,
     * 2} and list [c1, c3, c3] give [c3, c3]. The contacts map must not be null.
     */
    public List<Contact> getMissingContacts(Map<Long, Contact> contacts, List<Contact> contactList) {
        List<Contact> missing = new ArrayList<Contact>();
        for (Contact c : contactList) {
            if (!contacts.containsKey(c.getId())) {
                missing.add(c);
            }
        }

        return missing;
    }

    public Observable<Void> addContactsIfNeeded(final List<Contact> contactsList) {
        // Observable.create defers all work until subscription, and each new subscription repeats
        // the load-and-add sequence.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // forceReload is false, so the getData helper is allowed to serve the cached map.
                getContacts(false).subscribe(new Action1<Map<Long, Contact>>() {
                    @Override
                    public void call(Map<Long, Contact> contacts) {
                        final List<Contact> missing = getMissingContacts(contacts, contactsList);
                        List<Observable<Contact>> addContactCalls = new ArrayList<Observable<Contact>>();
                        for (Contact c : missing) {
                            // Each missing contact gets its own add Observable; none of them is
                            // subscribed until merge below.
                            addContactCalls.add(parentManager.contacts().addContact(c));
                        }

                        // merge with a limit of 2 keeps at most two add requests in flight at
                        // once. The added contacts are discarded by ignoringSubscriber, so the
                        // outer subscriber only gets completion or the first error. With nothing
                        // missing, the merge of an empty list completes at once.
                        Observable.merge(addContactCalls, 2)
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                })
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        subscriber.onCompleted();
                                    }
                                }).subscribe(ignoringSubscriber());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure to load the contact map ends the outer Observable with that
                        // error, and no contact is added.
                        subscriber.onError(throwable);
                    }
                });
            }
        }).observeOn(mainThreadScheduler());
    }
}
