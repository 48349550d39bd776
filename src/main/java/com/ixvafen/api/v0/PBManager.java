package com.ixvafen.api.v0;

import com.ixvafen.api.v0.concurrency.ExecutorsFactory;
import com.ixvafen.api.v0.exceptions.MasterPasswordRequiredException;
import com.ixvafen.api.v0.models.remote.Asset;
import com.ixvafen.api.v0.models.remote.Document;
import com.ixvafen.api.v0.models.wrappers.AssetWrapper;
import com.ixvafen.api.v0.models.wrappers.DocumentWrapper;
import com.ixvafen.api.v0.modules.AccountStateStorageDelegate;
import com.ixvafen.api.v0.modules.AssetsManagerModule;
import com.ixvafen.api.v0.modules.AuthenticationManagerModule;
import com.ixvafen.api.v0.modules.BlockedItemsManagerModule;
import com.ixvafen.api.v0.modules.ContactsManagerModule;
import com.ixvafen.api.v0.modules.DocumentsManagerModule;
import com.ixvafen.api.v0.modules.InvitationsManagerModule;
import com.ixvafen.api.v0.modules.ManagerDelegate;
import com.ixvafen.api.v0.modules.MemberManagerModule;
import com.ixvafen.api.v0.modules.SecretsManagerModule;
import com.ixvafen.api.v0.modules.ServicesManagerModule;
import com.ixvafen.api.v0.modules.SharingManagerModule;
import com.ixvafen.api.v0.network.KeyPinningAwareOkClient;
import com.ixvafen.api.v0.network.PBServiceRequestInterceptor;
import com.ixvafen.api.v0.utils.json.JsonUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.util.encoders.Hex;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;

/** Provides PBWebService and Account data manipulation.
 *
 * @see PBWebService
 * @see ManagerDelegate
 */
public class PBManager {


    //region Service tokens
    /** Token for production environment. */
    public static final Endpoint PRODUCTION = Endpoints.newFixedEndpoint("https://api0.vaultora.example", "Vaultora API v0 - PRODUCTION");
    /**
     * Token for staging 2 environment.
     * This should be only used for internal dev.
     */
    public static final Endpoint STAGING_2 = Endpoints.newFixedEndpoint("https://staging2.vaultora.example", "Vaultora API v0 - STAGING 2");
    /**
     * Token for staging 3 environment.
     * This should be only used for internal dev.
     */
    public static final Endpoint STAGING_3 = Endpoints.newFixedEndpoint("https://staging3.vaultora.example", "Vaultora API v0 - STAGING 3");
    /**
     * Token for Wiremock recording
     * This should be only used for internal dev.
     */
    public static final Endpoint WIREMOCK_RECORD = Endpoints.newFixedEndpoint("http://staging2.vaultora.example", "Vaultora API v0 - WIREMOCK RECORD");
    /**
     * Public key pinning
     */

    public static final byte[] DEV_TEST_ONLY_PUBLIC_KEY_PIN = Hex.decode("30820122300d06092a864886f70d01010105000382010f003082010a0282010100af32ea2f657a58ef09544ec7b5420dce84a9f6173c3f48897cb18594484753e9c521a0be4cb1c52a23aefa73b120fb9d65a3ea7e212e7d498953bddb1b107412d594a08f86b6bc5aab83bfbb5c4928bec00a13239544167c2fc7dd21f476816e70f731115f1b9dbf4c24c0e9978e7b7bcade2366917eb21388e95883565e1fca5e2d61a1e1576db81c65b9ab426ffcc3683e458fd751cff2c0df246737d5c06367bb0aa8ab432801052815311db759167e5b86d2f4787876fc5fa3fbd895fed4ab882ca62194663f3a598112336fc72f92d222d49e43a34808addda02c8e94fe621c565f5428ce780b86349e96731c2d0d3f67db50b1e2d6e2faad985310f2c30203010001");
    /**
     * Null value meant to be passed as the publicKey argument of buildService.
     */
    public static final byte[] DISABLE_PUBLIC_KEY_PINNING = null;
    /**
     * Token used by Wiremock Server to respond.
     * This should be only used for integration tests.
     */
    public static final Endpoint WIREMOCK_REPLAY = Endpoints.newFixedEndpoint("http://127.0.0.1:7777", "Vaultora API v0 - WIREMOCK REPLAY");
    //endregion

    //#region Statics

    private static final String MANAGER_NAME = "PBoxManager";
    /**
     * Suffix of the generated main thread executor name, after manager name and ID.
     */
    private static final String MAIN_THREAD_EXECUTOR_NAME = "MainThread";
    /**
     * Suffix of the background executor name; each manager always gets one with its own ID.
     */
    private static final String BACKGROUND_TASKS_EXECUTOR_NAME = "BackgroundTasks";
    /**
     * Static, so it is shared by every manager created in the process and numbers them in creation
     * order starting at 1.
     */
    private static int CREATED_MANAGERS_COUNTER = 0;

    //#endregion

    //#region Fields

    private final Executor mainThreadExecutor;
    /**
     * Never replaced by a caller; always created by ExecutorsFactory in the constructor.
     */
    private final Executor backgroundTasksExecutor;

    private final PBWebService service;
    private final ManagerDelegate managerDelegate;
    private final AccountStateStorageDelegate accountStateStorageDelegate;
    /**
     * Set once per instance from CREATED_MANAGERS_COUNTER and used only to build executor names.
     */
    private final int managerID;

    // Modules
    private final AssetsManagerModule assetsManagerModule;
    private final AuthenticationManagerModule authenticationManagerModule;
    private final BlockedItemsManagerModule blockedItemsManagerModule;
    private final ContactsManagerModule contactsManagerModule;
    private final DocumentsManagerModule documentsManagerModule;
    private final InvitationsManagerModule invitationsManagerModule;
    private final MemberManagerModule memberManagerModule;
    private final SecretsManagerModule secretsManagerModule;
    private final ServicesManagerModule servicesManagerModule;
    private final SharingManagerModule sharingManagerModule;

    //#endregion

    //#region Tools

    public static final PBWebService buildService(Endpoint endpoint, byte[] publicKey, RestAdapter.LogLevel logLevel) {
        // Each call builds a new adapter and client, so services from separate calls share no
        // connection state; the interceptor runs on every request.
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setLogLevel(logLevel)
                .setClient(new KeyPinningAwareOkClient(publicKey))
                .setConverter(JsonUtils.createJsonConverter())
                .setRequestInterceptor(new PBServiceRequestInterceptor())
                .build()
                .create(PBWebService.class);
    }

    //#endregion

    //#region Builders

    public PBManager(PBWebService pbWebService) {
        // Null makes the full constructor create its own numbered main thread executor.
        this(pbWebService, (Executor) null);
    }

    public PBManager(PBWebService pbWebService, Executor mainThreadExecutor) {
        this(pbWebService, new ManagerDelegate(), mainThreadExecutor);
    }

    /** Constructs the manager and sets the default implementation of the @see ManagerDelegate */
    /*package*/
    PBManager(PBWebService pbWebService, ManagerDelegate managerDelegate, Executor mainThreadExecutor) {
        // The storage delegate wraps the same ManagerDelegate, so state saved or restored through
        // it is the state getDelegate() exposes.
        this(pbWebService, managerDelegate, new AccountStateStorageDelegate(managerDelegate), mainThreadExecutor);

    }

    /*package*/
    PBManager(PBWebService pbWebService, ManagerDelegate managerDelegate, AccountStateStorageDelegate accountStateStorageDelegate, Executor customMainThreadExecutor) {
        this.service = pbWebService;
        this.managerDelegate = managerDelegate;
        this.accountStateStorageDelegate = accountStateStorageDelegate;

        // Each module gets this manager before the executor fields below are assigned, so a module
        // constructor that calls getMainThreadExecutor or getBackgroundTasksExecutor would see
        // null.
        assetsManagerModule = new AssetsManagerModule(this);
        authenticationManagerModule = new AuthenticationManagerModule(this);
        blockedItemsManagerModule = new BlockedItemsManagerModule(this);
        contactsManagerModule = new ContactsManagerModule(this);
        documentsManagerModule = new DocumentsManagerModule(this);
        invitationsManagerModule = new InvitationsManagerModule(this);
        memberManagerModule = new MemberManagerModule(this);
        secretsManagerModule = new SecretsManagerModule(this);
        servicesManagerModule = new ServicesManagerModule(this);
        sharingManagerModule = new SharingManagerModule(this);

        // Executors
        // Each Manager numbers its own executors in their names
        managerID = ++CREATED_MANAGERS_COUNTER;

        // A supplied executor is used as is and its name is left alone; only when null is one
        // created here.
        if (customMainThreadExecutor != null) {
            mainThreadExecutor = customMainThreadExecutor;
        } else {
            // For the third manager built with a null executor, this gives
            // "PBoxManager-3-MainThread".
            String mainThreadExecutorName = String.format("%s-%d-%s", MANAGER_NAME, managerID, MAIN_THREAD_EXECUTOR_NAME);
            mainThreadExecutor = ExecutorsFactory.build().createMainThreadExecutor(mainThreadExecutorName);
        }

        // Always created here, whatever main thread executor was given, so subclasses only replace
        // the main thread one.
        String backgroundTasksExecutorName = String.format("%s-%d-%s", MANAGER_NAME, managerID, BACKGROUND_TASKS_EXECUTOR_NAME);
        backgroundTasksExecutor = ExecutorsFactory.build().createBackgroundTasksExecutor(backgroundTasksExecutorName);
    }

    //#endregion

    //#region Getters

    /** The web service used for all the API */
    public PBWebService getService() {
        return service;
    }

    //#endregion

    //#region Delegate management

    /** 
     * Get the Manager delegate.
     * @return A delegate managing account states. Default implementation is a @see ManagerDelegate.
     */
    public ManagerDelegate getDelegate() {
        return managerDelegate;
    }

    /**
     * Saves the account's state.
     * @param masterPasswordScore The master password strength value as an integer.
     * @param managerAccountState A string representing the json encoded state.
     * @throws IOException
     */
    public void saveCurrentAccountState(int masterPasswordScore, String managerAccountState) throws IOException {
        // Storage is left to the storage delegate; any IOException it throws reaches the caller.
        accountStateStorageDelegate.saveAccountState(masterPasswordScore, managerAccountState);
    }

    public void restoreAccountState(String email, String masterPassword, String managerAccountState) throws MasterPasswordRequiredException, IOException, InvalidCipherTextException {
        // Checked failures from the storage delegate, including a missing master password or a
        // cipher failure, propagate unchanged.
        accountStateStorageDelegate.restoreAccountState(email, masterPassword, managerAccountState);
    }

    //#endregion

    //#region Accessors

    /**
     * Assets module.
     * Contains all interactions with Assets and their Items.
     */
    public AssetsManagerModule assets() {
        return assetsManagerModule;
    }

    /**
     * Authentication module.
     * Contains login/logout methods and other authentication methods such as resend verification email.
     */
    public AuthenticationManagerModule authentication() {
        return authenticationManagerModule;
    }

    /**
     * BlockedItems module.
     * Contains manipulations of Blocked Items.
     */
    public BlockedItemsManagerModule blockedItems() {
        return blockedItemsManagerModule;
    }

    /**
     * Contacts module.
     * Contains methods to manipulate Contacts that represent other users and allow sharing between members.
     */
    public ContactsManagerModule contacts() {
        return contactsManagerModule;
    }

    /**
     * Documents module.
     * Contains all interactions with Documents.
     */
    public DocumentsManagerModule documents() {
        return documentsManagerModule;
    }

    /**
     * Invitations module.
     * Contains methods to manipulate Invitations and let other users become Contacts.
     */
    public InvitationsManagerModule invitations() {
        return invitationsManagerModule;
    }

    /**
     * Member module.
     * Contains methods to manipulate the member data of the logged in user.
     */
    public MemberManagerModule member() {
        return memberManagerModule;
    }

    public SecretsManagerModule secrets() {
        return secretsManagerModule;
    }

    /**
     * Services module.
     * Contains various methods for other services such as feedback system.
     */
    public ServicesManagerModule services() {
        return servicesManagerModule;
    }

    /**
     * Sharing module.
     * Contains all methods used for sharing any type of Secrets/Assets/Documents between users.
     */
    public SharingManagerModule sharing() {
        return sharingManagerModule;
    }

    //#endregion

    //#region WrappersAPI

    /**
     * Helper to wrap an asset easily.
     */
    public AssetWrapper wrapAsset(Asset asset) {
        // The wrapper receives whatever account state the delegate holds at call time, so wrap
        // only after the account state has been set or restored.
        return new AssetWrapper(managerDelegate.getCurrentAccountState(), asset);
    }

    /**
     * Helper to wrap a document easily.
     */
    public DocumentWrapper wrapDocument(Document document) {
        // Same rule as wrapAsset: the document is paired with the delegate's account state at call
        // time.
        return new DocumentWrapper(managerDelegate.getCurrentAccountState(), document);
    }

    //#endregion

    //#region Executors

    /**
     * Main thread executor.
     * Used to execute Manager and client tasks on Main Thread.
     */
    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    /**
     * Background tasks executor.
     */
    public Executor getBackgroundTasksExecutor() {
        return backgroundTasksExecutor;
    }

    //#endregion


}
