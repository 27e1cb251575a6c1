package alroLia.common.objs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import alroLia.common.script.cEngine;

public class PageZipTest {

	@Test
	public void largePageIsZippedAndLoadsBack() throws Throwable {
		cEngine engine = cEngine.newEngine(null);
		cPage page = new cPage(engine, null);
		page.setAppName("demo");
		page.setName("big");
		for (int i = 0; i < 200; i++) {
			page.getVars().appendValue("value number " + i);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		page.save(new DataOutputStream(bytes));

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(-1, in.readInt()); // no style sheet
		in.readInt();
		cPage loaded = new cPage(engine, null);
		loaded.load(in, 0);
		assertTrue(loaded.isZipped());
		assertTrue(loaded.getUncompressedSize() > bytes.size());
		assertEquals(200, loaded.getVars().count());
		assertEquals("value number 199", loaded.getVars().get(199).getString(null));
	}
}
