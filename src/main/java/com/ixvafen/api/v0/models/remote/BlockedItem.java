package com.ixvafen.api.v0.models.remote;

import java.io.Serializable;

/**
 * Gson-mapped record of a blocked (blacklisted) website.
 */
public class BlockedItem implements Serializable {
}
