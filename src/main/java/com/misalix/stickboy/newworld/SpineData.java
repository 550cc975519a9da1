/*
 * Row object filled from a CSV table by column letter. init must run after loading to build the
 * animation map, and s then turns logical animation names into this skeleton's own names. The
 * accessors supply defaults for the skeleton file and the scale.
 */
package com.misalix.stickboy.newworld;

import com.misalix.trigger.DataSourceUtils;
import com.smilerlee.util.lcsv.Column;

import java.util.Map;

/**
 * One row of cs/spinedata.csv: a Spine skeleton file, the atlas its attachments come from, and
 * the names of its animations.
 */
public class SpineData
{
	@Column(name = "A") String key;
	// asset name of the atlas, spelt as Assets and TransmitGame spell it
	@Column(name = "B") String atlas;
	// skeleton JSON; empty means "spine/" + key + ".json"
	@Column(name = "C") String skeleton;
	// percent; empty or 0 means 100
	@Column(name = "D") int scale;
	// logical=real pairs separated by ':'
	@Column(name = "E") String anims;
	Map<String, String> animMap;

	public void init()
	{
		// Example: anims "idle=stand:move=run" maps idle to stand and move to run.
		animMap = DataSourceUtils.parse_to_str_map_helper(null, anims, ':', '=');
	}

	public String key()
	{
		return key;
	}

	public String spineAtlas()
	{
		return atlas;
	}

	public String skeletonFile()
	{
		// Only null falls back here. Example: with no skeleton value and key hero, the path is
		// spine/hero.json.
		return skeleton != null ? skeleton : "spine/" + key + ".json";
	}

	/**
	 * The skeleton's scale in percent.
	 */
	public int scale()
	{
		return scale == 0 ? 100 : scale;
	}

	/**
	 * The animation name for a logical name. A name that column E does not map is its own
	 * animation name.
	 */
	public String s(String logicalName)
	{
		// Before init animMap is null, so every name maps to itself.
		String name = animMap == null ? null : animMap.get(logicalName);
		return name != null ? name : logicalName;
	}
}
