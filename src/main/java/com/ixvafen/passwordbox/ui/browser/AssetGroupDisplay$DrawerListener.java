package com.ixvafen.passwordbox.ui.browser;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;
import com.ixvafen.passwordbox.model.Website;

/**
 * Callbacks the display's click listeners use to report what the user picked: the extra entry, a
 * group, or a website, plus a hook for hidden suggestions.
 */
public abstract interface AssetGroupDisplay$DrawerListener
{
  public abstract void onExtraItemSelected();

  public abstract void onGroupSelected(AssetGroup assetGroup);

  public abstract void onSuggestionsHidden();

  public abstract void onWebsiteSelected(Website website);
}
