/*
 * Unchecked exception with no message of its own, so callers need not declare it.
 */
package com.ixvafen.api.v0.exceptions;

public class AccountLoginRequiredException extends RuntimeException
{
}
