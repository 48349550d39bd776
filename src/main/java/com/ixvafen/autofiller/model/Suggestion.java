package com.ixvafen.autofiller.model;

/**
 * A site suggested for an app: its name and domain. Ordered by name, then domain, ignoring case;
 * two suggestions with the same name and domain compare equal.
 */
public class Suggestion implements Comparable<Suggestion> {

    private final String name;
    private final String domain;

    public Suggestion(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    @Override
    public int compareTo(Suggestion other) {
        int result = compare(name, other.name);
        return result != 0 ? result : compare(domain, other.domain);
    }

    /**
     * Null sorts first.
     */
    private static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
