/*
 * Keeps one shared instance holding a name-sorted list of countries, built from the platform's ISO
 * codes, and two state lists read from JSON assets. getInstance builds the country list at once
 * and submits the US and Canada asset loads to a thread pool, so getStates and findState can block
 * until those loads finish. Code lookups ignore case.
 */
package com.ixvafen.passwordbox.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixvafen.passwordbox.model.wallet.Country;
import com.ixvafen.passwordbox.model.wallet.State;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CountryProvider {

    /**
     * Cached pool shared by the class; it runs the two state-file loads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static CountryProvider instance;
    private List<Country> countries;
    private Future<List<State>> usStatesFuture;
    private Future<List<State>> caStatesFuture;
    private boolean initialized = false;

    public LinkedHashMap<String, String> countryNames;

    /**
     * Reads the whole asset as text in 2048-char chunks; flip exposes the chars just read for
     * appending, and clear readies the buffer for the next read. Closing the reader also closes
     * the stream.
     */
    private static String readAsset(Context context, String fileName) throws IOException {
        InputStream stream = context.getAssets().open(fileName);
        InputStreamReader reader = new InputStreamReader(stream);
        try {
            StringBuilder builder = new StringBuilder();
            CharBuffer buffer = CharBuffer.allocate(2048);
            while (reader.read(buffer) != -1) {
                buffer.flip();
                builder.append(buffer);
                buffer.clear();
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    }

    private CountryProvider() {}

    public static CountryProvider getInstance(final Context context) {
        if (instance == null) {
            instance = new CountryProvider();

            if (!instance.initialized) {
                instance.loadCountries();

                final Gson gson = new Gson();
                // Asynchronously load each state file
                instance.usStatesFuture = executor.submit(new Callable<List<State>>() {
                    @Override
                    public List<State> call() throws IOException {
                        // The task captures the Context and runs on a pool thread; the JSON's
                        // "States" array is mapped onto StateList.
                        return gson.fromJson(readAsset(context, "states_us.json"), StateList.class).states;
                    }
                });
                instance.caStatesFuture = executor.submit(new Callable<List<State>>() {
                    @Override
                    public List<State> call() throws IOException {
                        return gson.fromJson(readAsset(context, "states_ca.json"), StateList.class).states;
                    }
                });

                instance.initialized = true;
            }
        }

        return instance;
    }

    /**
     * Builds the list on first use if absent; synchronized so concurrent lookups wait for one
     * build.
     */
    private synchronized List<Country> getCountries() {
        if (countries == null) {
            loadCountries();
        }

        return countries;
    }

    private void loadCountries() {
        countries = new ArrayList<Country>();
        // Build the country list from the ISO country codes
        String countrycodes[] = Locale.getISOCountries();
        for (String str1 : countrycodes) {
            try {

                // A locale with only a country set yields that region's name in the device's
                // default language, e.g. "FR" gives "France" under English; entries with an empty
                // name are dropped.
                Locale locale = new Locale("", str1);
                String code = locale.getCountry();
                String title = locale.getDisplayCountry();

                if (!"".equals(code) && !"".equals(title)) {
                    countries.add(new Country(code, title));
                }
            } catch (Exception ex) {
                //Ignore this error and continue
            }
        }
        // Sorting before filling the LinkedHashMap makes countryNames iterate in display-name
        // order.
        Collections.sort(countries, new CountryComparator());
        countryNames = new LinkedHashMap<String, String>();

        for (Country country : countries) {
            countryNames.put(country.getCode(), country.getName());
        }
    }

    /**
     * Linear scan matching the code ignoring case; a null id or no match returns null.
     */
    public final Country findCountry(String countryId) {
        if (countryId != null) {
            for (Country country : getCountries()) {
                if (country != null && countryId.equalsIgnoreCase(country.getCode())) {
                    return country;
                }
            }
        }
        return null;
    }

    /**
     * Gets a list of states/provinces/territories for the given country.
     *
     * @param country the Country for which to find available states. Supports US and CA. If other than
     *                these two countries, this method returns an empty list.
     * @return the list of available {@link State}s.
     */
    public final List<State> getStates(Country country) {
        if (country == null) {
            return new ArrayList<State>();
        } else if (country.getCode().equalsIgnoreCase("us")) {
            return awaitStates(usStatesFuture);
        } else if (country.getCode().equalsIgnoreCase("ca")) {
            return awaitStates(caStatesFuture);
        } else {
            return new ArrayList<State>();
        }
    }

    /**
     * Blocks until the load finishes, retrying through interrupts and restoring the interrupt flag
     * afterwards so callers still see it; a failed or cancelled load surfaces as an
     * AssertionError.
     */
    private static List<State> awaitStates(Future<List<State>> future) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                    continue;
                } catch (Exception e) {
                    throw new AssertionError();
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A null or unsupported country yields an empty list, so the result is null; a null stateCode
     * matches nothing because equalsIgnoreCase(null) is false.
     */
    public final State findState(Country country, String stateCode) {

        List<State> stateList = getStates(country);

        for (State state : stateList) {
            if (state != null && state.getCode().equalsIgnoreCase(stateCode)) {
                return state;
            }
        }
        return null;
    }

    static class CountryComparator implements Comparator {
        /**
         * Collator for the default locale, so names sort by that language's rules rather than by
         * raw char codes.
         */
        private Comparator collator = Collator.getInstance();

        @Override
        public int compare(Object o1, Object o2) {
            Country country1 = (Country) o1;
            Country country2 = (Country) o2;
            return collator.compare(country1.getName(), country2.getName());
        }
    }

    static class StateList {
        /**
         * Maps the JSON key "States" onto this field; Gson creates the object through the private
         * no-arg constructor.
         */
        @SerializedName("States")
        List<State> states;

        private StateList() {}
    }

}
