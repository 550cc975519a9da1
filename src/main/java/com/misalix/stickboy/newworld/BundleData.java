/*
 * Table row holding two property strings in the form "key=value:key=value". Lookups parse each
 * string once, on first use, into a map and then read the cached values. Values from intValues are
 * parsed as Integers. A shared EMPTY instance answers every lookup with the caller's default.
 */
package com.misalix.stickboy.newworld;

import com.smilerlee.util.lcsv.Column;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BundleData
{
	public static final BundleData EMPTY = new BundleData();

	// 属性集合 A=var1:B=var2:...
	@Column(name = "B") String stringValues;
	// 属性集合2 A=10:B=20:...
	@Column(name = "C") String intValues;
	//
	Map<String, String> str_map = new HashMap<String, String>();
	Map<String, Integer> int_map = new HashMap<String, Integer>();
	//
	private static void cache_strs_helper(Map<String, String> map, String data)
	{
		// Empty or null data adds nothing. Any entry without '=' and any key that appears twice
		// throws IllegalArgumentException.
		if(data == null || data.length() == 0) return;
		// A=123:B=456:C=798
		String[] strs = data.split(":");
		for(String str : strs)
		{
			str = str.trim();
			int eq_pos = str.indexOf('=');
			if(eq_pos < 0) throw new IllegalArgumentException("illegal character data = " + str);
			// Splits at the first '=' only, so in "A=x=y" the value is "x=y". Both parts keep any
			// spaces around the '='.
			String keyPart = str.substring(0, eq_pos);
			String valuePart = str.substring(eq_pos + 1);
			if(map.containsKey(keyPart))
				throw new IllegalArgumentException("duplicate key exists: key=" + keyPart);
			else map.put(keyPart, valuePart);
		}
	}
	//
	private static boolean compare(String prefix, CharSequence charSequence, int toffset)
	{
		// True when prefix appears in charSequence starting at toffset; false when it would run
		// past the end.
		boolean f = false;
		int prefix_len = prefix.length();
		int src_len = charSequence.length();
		//
		if(toffset + prefix_len <= src_len)
		{
			for(int i = 0; i < prefix_len; i++)
			{
				if(prefix.charAt(i) != charSequence.charAt(toffset+i)) return f;
			}
			f = true;
		}
		return f;
	}
	public static String getString(String[] strs, String key, String default_value)
	{
		if(strs == null) return default_value;
		int key_len = key.length();
		int strs_len = strs.length;
		for(int i = 0; i < strs_len; i++)
		{
			String str = strs[i].trim();
			if(compare(key, str, 0))
			{
				// 必须等于，不得含多余一个字符串
				if(str.length() != key_len && str.charAt(key_len) == '=')
				{
					return str.substring(key_len + 1);
				}
			}
		}
		return default_value;
	}
	public String getString(String key, String default_value)
	{
		// 缓冲值
		String val = str_map.get(key);
		//
		if(val == null && stringValues != null && str_map.size() == 0)
		{
			cache_strs_helper(str_map, stringValues);
			val = str_map.get(key);
		}
		//
		return val != null ? val : default_value;
	}

	public int getInt(String key, int default_int)
	{
		// 缓冲值
		Integer val = int_map.get(key);
		//
		if(val == null && intValues != null && int_map.size() == 0)
		{
			Map<String, String> parsed = new HashMap<String, String>();
			cache_strs_helper(parsed, intValues);
			// 去给 val 赋值
			for(String key0 : parsed.keySet())
				int_map.put(key0, Integer.valueOf(parsed.get(key0)));
			// 再取一次值
			val = int_map.get(key);
		}
		//
		return val != null ? val : default_int;
	}

	public Set<String> getStringKeys()
	{
		// Keys appear here only after getString or getInt has filled the cache.
		if(str_map == null)
			return new HashSet<String>();
		return str_map.keySet();
	}

	public Set<String> getIntKeys()
	{
		if(int_map == null)
			return new HashSet<String>();
		return int_map.keySet();
	}

	public String getStringValues()
	{
		return stringValues;
	}

	public String getIntValues()
	{
		return intValues;
	}
}
