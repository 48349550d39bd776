/*
 * Captures List<Reward> as a full generic type for Reward's Gson parsing.
 */
package com.ixvafen.passwordbox.model.reward;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class RewardTypeToken extends TypeToken<List<Reward>> {
}
