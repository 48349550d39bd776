/*
 * Checks an asset wrapper's search row, that is the subtitle built from its login and an icon that
 * resolves to a drawable. It also checks that writing the wrapper to a Parcel and reading it back
 * keeps its id, title, URL, password key, settings flag and visibility.
 */
package com.ixvafen.api.vX.models.wrapper;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AssetWrapperTest {

    @Test
    public void searchRowShowsTheLoginAndTheParcelKeepsTheStoredFields() {
        Context context = RuntimeEnvironment.getApplication();
        AssetWrapper wrapper = new AssetWrapper("Bank", "https://bank.example");
        wrapper.asset.login = "alice";
        wrapper.asset.assetId = 42L;
        // The settings are built with true, which the copy must report as enabled below.
        wrapper.asset.passwordKey = "pack";
        wrapper.settings = new AssetWrapper.Settings(true);

        assertEquals("Username: alice", wrapper.getSearchSubtitle(context));
        assertNotNull(context.getDrawable(wrapper.getSearchIcon(context)));

        Parcel parcel = Parcel.obtain();
        wrapper.writeToParcel(parcel, 0);
        // Rewinds the parcel, so the creator reads from the first written byte rather than from
        // the end.
        parcel.setDataPosition(0);
        AssetWrapper copy = AssetWrapper.CREATOR.createFromParcel(parcel);
        assertEquals(42L, copy.getAssetId());
        assertEquals("Bank", copy.getSearchTitle());
        assertEquals("https://bank.example", copy.getUrl());
        assertEquals("pack", copy.getPasswordKey());
        assertTrue(copy.isSettingsEnabled());
        assertTrue(copy.isVisible());
    }
}
