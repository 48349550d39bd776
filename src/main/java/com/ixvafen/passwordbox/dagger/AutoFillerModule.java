/*
 * Supplies the autofiller's shared state objects and its database access objects. Each method is
 * @Singleton, so a graph builds each object once and hands the same instance to every consumer.
 * The three DAO providers take a Context that the graph resolves from elsewhere.
 */
package com.ixvafen.passwordbox.dagger;

import android.content.Context;

import com.ixvafen.autofiller.db.AssetMobileUrlDAO;
import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.autofiller.state.AppAutoFillerSharedState;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;

import javax.inject.Singleton;

public class AutoFillerModule {

    @Singleton
    AppAutoFillerSharedState provideAppAutoFillerSharedState() {
        return new AppAutoFillerSharedState();
    }

    @Singleton
    public BrowserAutoFillerSharedState provideBrowserAutoFillerSharedState() {
        return new BrowserAutoFillerSharedState();
    }

    @Singleton
    SimpleSignatureDAO provideSimpleSignatureDAO(Context c) {
        SimpleSignatureDAO simple = new SimpleSignatureDAO(c);
        // open() is called here, so every consumer receives a DAO that is already open. The same
        // holds for AssetMobileUrlDAO below.
        simple.open();
        return simple;
    }

    @Singleton
    AssetMobileUrlDAO provideAssetMobileUrlDAO(Context c) {
        AssetMobileUrlDAO assets = new AssetMobileUrlDAO(c);
        assets.open();
        return assets;
    }

    @Singleton
    OverlayDAO providesOverlayDAO(Context c) {
        // Unlike the two DAOs above, OverlayDAO is returned without calling open().
        return new OverlayDAO(c);
    }

}
