package com.ixvafen.api.v0.models.remote.member.bonus;

import java.io.Serializable;

/**
 * Gson-mapped details of a member's bonus.
 */
public class BonusDetails implements Serializable {
}
