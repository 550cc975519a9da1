/*
 * Looks up a value in the bundle first, falling back to the character row and then to the caller's
 * default.
 */
package com.misalix.stickboy.newworld;

/**
 * The values of one order row: a character row, with the row's bundle overriding it key by key.
 */
public class DataSource
{
	CharacterData characterData;
	BundleData bundle;

	/**
	 * A null characterData means the row names an unknown character, which throws here.
	 */
	public DataSource(CharacterData characterData, BundleData bundle)
	{
		if(characterData == null) throw new IllegalArgumentException("unknown character");
		this.characterData = characterData;
		this.bundle = bundle;
	}

	public CharacterData getCharacterData()
	{
		return characterData;
	}

	public int getInt(String key, int def)
	{
		// The character value becomes the bundle's default. Example: character hp 5 and bundle hp
		// 8 give 8; a bundle without hp gives 5; neither gives def.
		return bundle.getInt(key, characterData.getInt(key, def));
	}

	public String getString(String key, String def)
	{
		// Same precedence as getInt.
		return bundle.getString(key, characterData.getString(key, def));
	}
}
