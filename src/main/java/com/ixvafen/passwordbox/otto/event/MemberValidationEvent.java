package com.ixvafen.passwordbox.otto.event;

/**
 * Posted when a bridge call failed, so the session checks that the member is still valid.
 * Carries no data.
 */
public class MemberValidationEvent {
}
