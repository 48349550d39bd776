/*
 * Lets the Dagger graph build AssetDisplayMode: the two keys name its provision and member
 * injection, true marks it singleton, and get calls the no-argument constructor.
 */
package com.ixvafen.passwordbox.data;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AssetDisplayMode$$InjectAdapter extends Binding<AssetDisplayMode> implements Provider<AssetDisplayMode> {
  public AssetDisplayMode$$InjectAdapter() {
    super("com.ixvafen.passwordbox.data.AssetDisplayMode", "members/com.ixvafen.passwordbox.data.AssetDisplayMode", true, AssetDisplayMode.class);
  }

  @Override public final AssetDisplayMode get() {
    return new AssetDisplayMode();
  }
}
