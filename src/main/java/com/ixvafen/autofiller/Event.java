/*
 * Declares an empty public interface named Event, with no methods to implement.
 */
package com.ixvafen.autofiller;

public interface Event {
}
