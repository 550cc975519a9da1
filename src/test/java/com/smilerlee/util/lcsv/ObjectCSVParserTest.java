package com.smilerlee.util.lcsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/**
 * The parser's rules as the data classes rely on them.
 */
public class ObjectCSVParserTest {
	enum Kind { Image, Spine }

	static class Row {
		@Column(name = "A") String name;
		@Column(name = "B") int n;
		@Column(name = "C") Kind kind;
		@Column(name = "AA") String far;
		String untouched = "kept";
	}

	private static List<Row> parse(String text) throws Exception {
		return new ObjectCSVParser<Row>(Row.class).parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsOneObjectPerLineAfterTheHeader() throws Exception {
		List<Row> rows = parse("\uFEFFname,n,kind\r\na, 7 ,Spine\r\n\r\nb,2,Image\n");
		assertEquals(2, rows.size());
		assertEquals("a", rows.get(0).name);
		assertEquals(7, rows.get(0).n);
		assertEquals(Kind.Spine, rows.get(0).kind);
		assertEquals("b", rows.get(1).name);
		assertEquals("kept", rows.get(1).untouched);
	}

	@Test
	public void quotedCellHoldsCommasAndQuotes() throws Exception {
		Row r = parse("h\n\"slots=a,b:say=\"\"hi\"\"\",3\n").get(0);
		assertEquals("slots=a,b:say=\"hi\"", r.name);
		assertEquals(3, r.n);
	}

	@Test
	public void emptyAndMissingCellsGiveNullOrZero() throws Exception {
		Row r = parse("h\n,,\n").get(0);
		assertNull(r.name);
		assertEquals(0, r.n);
		assertNull(r.kind);
		assertNull(r.far);
	}

	@Test
	public void columnAAIsThe27thCell() throws Exception {
		StringBuilder line = new StringBuilder("x");
		for (int i = 2; i <= 26; i++) line.append(',');
		Row r = parse("h\n" + line + ",far,after\n").get(0);
		assertEquals("far", r.far);
	}

	@Test
	public void badCellNamesLineAndColumn() throws Exception {
		try {
			parse("h\na,1,Image\nb,x,Image\n");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("line 3, column B"));
		}
	}
}
