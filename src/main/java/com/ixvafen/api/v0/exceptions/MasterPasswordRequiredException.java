/*
 * Checked exception with one fixed message, so callers must catch or declare it.
 */
package com.ixvafen.api.v0.exceptions;

public class MasterPasswordRequiredException extends Exception
{
    public MasterPasswordRequiredException()
    {
        super("This action requires to provide the Master Password in order to decrypt some data.");
    }
}
