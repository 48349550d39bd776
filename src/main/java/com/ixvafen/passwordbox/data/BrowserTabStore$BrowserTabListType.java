/*
 * Gives Gson the full generic type of a BrowserTab list.
 */
package com.ixvafen.passwordbox.data;

import com.google.gson.reflect.TypeToken;
import com.ixvafen.passwordbox.model.BrowserTab;

import java.util.List;

final class BrowserTabStore$BrowserTabListType extends TypeToken<List<BrowserTab>> {
}
