package com.ixvafen.passwordbox.api.jsbridge;

import android.content.Context;
import android.database.DatabaseUtils;

import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.data.SuggestionDatabase;
import com.ixvafen.passwordbox.tools.UrlHelper;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Fills the suggestion table, while it is empty, with the suggested login pages of
 * PBCommunication.SUGGESTIONS (their domain taken from the login URL, their logo the site's icon), then hands the
 * suggested websites to PBCommunication for the suggestion grids.
 */
@Singleton
public class MetaFetcherUpdate {

    @Inject
    PBCommunication communication;

    @Inject
    public MetaFetcherUpdate() {
    }

    public void update(Context context) {
        SuggestionDatabase suggestions = SuggestionDatabase.getInstance(context);
        if (!suggestions.hasStoredSuggestions()) {
            DatabaseUtils.InsertHelper rows = suggestions.openTransaction();
            for (Map.Entry<String, String> suggestion : PBCommunication.SUGGESTIONS.entrySet()) {
                String domain = UrlHelper.getDomain(suggestion.getValue());
                suggestions.insertSuggestion(rows, suggestion.getKey(), domain, domain, "https://" + domain + "/favicon.ico", suggestion.getValue(),
                        SuggestionDatabase.TYPE_LOGIN);
            }
            suggestions.setTransactionSuccessful();
            suggestions.closeTransaction();
        }
        communication.setVisibleSuggestionWebsites(suggestions.loadSuggestions());
    }
}
