package com.ixvafen.passwordbox;

import android.app.Application;

import com.ixvafen.passwordbox.api.jsbridge.MetaFetcherUpdate;
import com.ixvafen.passwordbox.dagger.AutoFillerModule;
import com.ixvafen.passwordbox.dagger.BusModule;
import com.ixvafen.passwordbox.dagger.ControllerModule;
import com.ixvafen.passwordbox.dagger.PasswordBoxSupportModule;
import com.ixvafen.passwordbox.dagger.RxCoreModule;
import com.ixvafen.passwordbox.dagger.ServicesModule;
import com.ixvafen.passwordbox.settings.AccessibilityMonitorService;

import dagger.ObjectGraph;

/**
 * The application: builds the Dagger object graph once, in onCreate, from the six modules of the
 * dagger package. The graph is not validated: bindings are linked on first use, and the injects
 * lists name some classes that are not in the app. It then loads the suggested websites and starts
 * the watch on the accessibility setting.
 */
public class PBApplication extends Application implements PasswordBoxApplicationSupport {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(
                new PasswordBoxSupportModule(this),
                new BusModule(),
                new ControllerModule(),
                new ServicesModule(),
                new RxCoreModule(),
                new AutoFillerModule());
        objectGraph.get(MetaFetcherUpdate.class).update(this);
        objectGraph.get(AccessibilityMonitorService.class);
    }

    @Override
    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }
}
