/*
 * Holds one URL record for an asset with its creation time, form type and an optional JSON note,
 * converted from the REST AssetMobileUrlDTO and carried between components as a Parcelable. The
 * note is read either fully into AssetMobileUrlJsonNote through Gson or only for its mode key.
 * writeToParcel and AssetMobileUrlCreator must keep the same field order.
 */
package com.ixvafen.autofiller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.ixvafen.autofiller.rest.AssetMobileUrlDTO;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetMobileUrl implements Parcelable {
	
	private static final String TAG = AssetMobileUrl.class.getSimpleName();
	private static String KEY_MODE = "mode";
	
	public static final Parcelable.Creator<AssetMobileUrl> CREATOR = new AssetMobileUrlCreator();
	
	Long id;
	
	String assetName;
	
	String url;
	
	Long creationTime;	
	
	String jsonNote;
	
	/**
	 * A single string, copied from the DTO's getFormTypes.
	 */
	String formType;
	
	public String getFormType() {
		return formType;
	}



	public void setFormType(String formType) {
		this.formType = formType;
	}



	/**
	 * Copies the DTO's fields; id is left null.
	 */
	public static AssetMobileUrl buildFromDTO(AssetMobileUrlDTO url) {
		return new AssetMobileUrl(url.getAssetName(), url.getUrl(), url.getCreationTime(), url.getJsonNote(), url.getFormTypes());
	}



	/**
	 * Maps the note's JSON keys onto AssetMobileUrlJsonNote's fields; returns null when there is
	 * no note.
	 */
	public AssetMobileUrlJsonNote parseJsonNote() {
		String jsonNote = this.getJsonNote();
		return jsonNote == null ? null : new Gson().fromJson(jsonNote, AssetMobileUrlJsonNote.class);
	}
	
	/**
	 * Falls back to NONE when there is no note, the note is not a JSON object, it lacks a mode
	 * key, or the value is not an exact constant name; {"mode":"ONE_TAP"} gives ONE_TAP while
	 * {"mode":"one_tap"} gives NONE.
	 */
	public AssetMobileUrlMode parseModeFromJsonNote() {
		String jsonNote = this.getJsonNote();
		AssetMobileUrlMode result = null;
		if (jsonNote == null) {
			result = AssetMobileUrlMode.NONE;
		} else {
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject(jsonNote);
				String modeStr = jsonObject.getString(KEY_MODE);
				result = (modeStr != null) ? AssetMobileUrlMode.valueOf(modeStr) : AssetMobileUrlMode.NONE;
			} catch (IllegalArgumentException e) {
				result = AssetMobileUrlMode.NONE;
			} catch (JSONException e) {
				result = AssetMobileUrlMode.NONE;
			}
		}
		return result;
	}



	public AssetMobileUrl() {
		super();
	}



	public AssetMobileUrl(String assetName, String url, Long creationTime, String jsonNote, String formType) {
		super();
		this.assetName = assetName;
		this.url = url;
		this.creationTime = creationTime;
		this.jsonNote = jsonNote;
		this.formType = formType;
	}



	public Long getId() {
		return id;
	}



	public void setId(Long id) {
		this.id = id;
	}



	public String getAssetName() {
		return assetName;
	}



	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public Long getCreationTime() {
		return creationTime;
	}



	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}



	public String getJsonNote() {
		return jsonNote;
	}



	public void setJsonNote(String jsonNote) {
		this.jsonNote = jsonNote;
	}



	@Override
	public int describeContents() {
		return 0;
	}



	/**
	 * Field order must match AssetMobileUrlCreator.createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.assetName);
		dest.writeString(this.url);
		dest.writeLong(this.creationTime);
		dest.writeString(this.jsonNote);
		dest.writeString(this.formType);		
	}



	/**
	 * formType is not included.
	 */
	@Override
	public String toString() {
		return "AssetMobileUrl{" +
				"id=" + id +
				", assetName='" + assetName + '\'' +
				", url='" + url + '\'' +
				", creationTime=" + creationTime +
				", jsonNote='" + jsonNote + '\'' +
				'}';
	}
}
