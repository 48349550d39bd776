/*
 * Carries one public handle string, marked @Expose for Gson.
 */
package com.ixvafen.passwordbox.model.reward;

import com.google.gson.annotations.Expose;

public class RewardIntent {
    @Expose
    public String handle;
}
