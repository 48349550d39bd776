/*
 * Maps one stored credential to JSON with Jackson, binding each public field to a fixed key and
 * leaving null fields out of the output. copy() gives a field-by-field clone that can be changed
 * apart from the original.
 */
package com.ixvafen.api.vX.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(value = {"domain", "login", "memo", "name", "password_k", "password", "settings", "type", "id", "url"})
public class Asset implements Serializable, Cloneable
{
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    // Fields are copied by reference, but every field is a String, Long or Boolean, so reassigning
    // a field on the copy never affects the original.
    public final Asset copy() throws CloneNotSupportedException
    {
        return (Asset) this.clone();
    }

    @JsonProperty("login")
    public String login;

    @JsonProperty("password")
    public String password;

    @JsonProperty("password_k")
    public String passwordKey;

    @JsonProperty("id")
    public Long assetId;

    @JsonProperty("domain")
    public String domain;

    @JsonProperty("name")
    public String name;

    @JsonProperty("url")
    public String url;

    @JsonProperty("visible")
    public Boolean visible;

    // Defaults to "" instead of null, so under NON_NULL "memo_k" is written even for a new Asset
    // unless it is set to null.
    @JsonProperty("memo_k")
    public String memoKey = "";

    public Asset()
    {
    }
}
