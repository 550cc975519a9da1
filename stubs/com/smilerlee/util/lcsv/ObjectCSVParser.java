/*
 * Stand-in for com.smilerlee.util.lcsv.ObjectCSVParser, the parser of an outside CSV library that no
 * registry serves: it reads a CSV table into one object per row, filling the fields marked @Column.
 */
package com.smilerlee.util.lcsv;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * UTF-8 text, a header line that is skipped, then one object per line in file order. Blank lines
 * are skipped. Cells are split on ',' and a cell in double quotes may hold commas ("" stands for a
 * quote). An empty cell leaves an int at 0 and gives null for a String or an enum.
 */
public class ObjectCSVParser<T>
{
	private final Class<T> type;

	public ObjectCSVParser(Class<T> type)
	{
		this.type = type;
	}

	public List<T> parse(InputStream in) throws Exception
	{
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if(text.startsWith("\uFEFF")) text = text.substring(1);
		List<Field> fields = new ArrayList<Field>();
		for(Class<?> c = type; c != null; c = c.getSuperclass())
		{
			for(Field f : c.getDeclaredFields())
			{
				if(f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers()))
				{
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		Constructor<T> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);

		List<T> list = new ArrayList<T>();
		List<String> row = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		int line = 1, rowLine = 1;
		int n = text.length();
		// The position n stands for a final line end.
		for(int i = 0; i <= n; i++)
		{
			char c = i < n ? text.charAt(i) : '\n';
			if(quoted && i < n)
			{
				if(c != '"') cell.append(c);
				else if(i + 1 < n && text.charAt(i + 1) == '"') cell.append(text.charAt(++i));
				else quoted = false;
				if(c == '\n') line++;
			}
			else if(quoted)
				throw new IOException("line " + rowLine + ": quote not closed");
			else if(c == '"') quoted = true;
			else if(c == ',')
			{
				row.add(cell.toString());
				cell.setLength(0);
			}
			else if(c == '\n')
			{
				row.add(cell.toString());
				cell.setLength(0);
				boolean blank = row.size() == 1 && row.get(0).trim().isEmpty();
				if(rowLine > 1 && !blank)
				{
					T obj = ctor.newInstance();
					for(Field f : fields)
						fill(obj, f, row, rowLine);
					list.add(obj);
				}
				row.clear();
				rowLine = ++line;
			}
			else if(c != '\r') cell.append(c);
		}
		return list;
	}

	private static void fill(Object obj, Field f, List<String> row, int line) throws Exception
	{
		String letters = f.getAnnotation(Column.class).name();
		int index = 0;
		for(int i = 0; i < letters.length(); i++)
			index = index * 26 + letters.charAt(i) - 'A' + 1;
		String cell = index <= row.size() ? row.get(index - 1) : "";
		String s = cell.trim();
		Class<?> t = f.getType();
		try
		{
			if(t == String.class)
				f.set(obj, cell.isEmpty() ? null : cell);
			else if(s.isEmpty())
				return;
			else if(t == int.class)
				f.setInt(obj, Integer.parseInt(s));
			else if(t.isEnum())
				f.set(obj, Enum.valueOf(t.asSubclass(Enum.class), s));
			else
				throw new IllegalArgumentException("no conversion to " + t.getName());
		}
		catch(IllegalArgumentException e)
		{
			throw new IOException("line " + line + ", column " + letters + ": " + e.getMessage(), e);
		}
	}
}
