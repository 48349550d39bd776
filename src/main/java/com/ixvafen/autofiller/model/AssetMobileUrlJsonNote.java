/*
 * Target type for parsing an AssetMobileUrl's JSON note with Gson in parseJsonNote, whose keys map
 * onto the public fields of the same names.
 */
package com.ixvafen.autofiller.model;

/**
 * It represents the contents of the JSON Note of AssetMobileUrl
 *
 */
public class AssetMobileUrlJsonNote {
	
	/**
	 * Only the constructor assigns it, and toString leaves it out.
	 */
	final AssetMobileUrl owner;
	
	public AssetMobileUrlMode mode;
	
	public Integer noteVersion;
	
	public Boolean partial;
	
	public String pathMatchV1;
	
	public String queryMatchV1;
	
	public String fragmentMatchV1;
	
	public AssetMobileUrlJsonNote(AssetMobileUrl owner) {
		super();
		this.owner = owner;
	}

	@Override
	public String toString() {
		return "JsonNote{" +
				"mode=" + mode +
				", noteVersion=" + noteVersion +
				", partial=" + partial +
				", pathMatchV1='" + pathMatchV1 + '\'' +
				", queryMatchV1='" + queryMatchV1 + '\'' +
				", fragmentMatchV1='" + fragmentMatchV1 + '\'' +
				'}';
	}
}
