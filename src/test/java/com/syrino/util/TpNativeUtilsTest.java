/*
 * Runs the native XML reader and unpacker in a plain JVM, on files written into a temporary
 * folder. A TpUtilXml context path alternates element names and zero-based indexes, and lookups
 * are relative to the current context. A path that misses fails and leaves the old context in
 * place. After close, every lookup finds nothing. TpUnpack writes nested zip entries under a
 * target directory and refuses input that is not a zip.
 */
package com.syrino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** libtt3_utils through TpUtilXml and TpUnpack, in a plain JVM (error paths that log are avoided). */
public class TpNativeUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		OutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	@Test
	public void xmlContextPathsCountsAndMissingValues() throws Exception {
		File f = write("AdData.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n\t<AdDataVersion> 7 </AdDataVersion>\n"
				+ "\t<BannerDataSection>\n\t\t<BannerData><AdId>11</AdId></BannerData>\n"
				+ "\t\t<BannerData><AdId>12</AdId><PopupData><AppName>横幅 广告</AppName></PopupData></BannerData>\n"
				+ "\t</BannerDataSection>\n</root>\n").getBytes("UTF-8"));
		TpUtilXml xml = new TpUtilXml();
		assertTrue(xml.open(f.getPath()));
		// after open the context is the root element
		assertEquals(7, xml.get_int_ex("AdDataVersion", 0));
		assertTrue(xml.set_context("root/0/BannerDataSection/0/"));
		assertEquals(2, xml.get_value_count("BannerData"));
		// Only direct children are counted; AdId lies one level down, inside BannerData, so the
		// count is 0.
		assertEquals(0, xml.get_value_count("AdId"));
		assertTrue(xml.set_context("root/0/BannerDataSection/0/BannerData/1/PopupData/0/"));
		assertEquals("横幅 广告", xml.get_string_ex("AppName", 0));
		StringBuilder sb = new StringBuilder();
		// Index 1 is out of range and Url is absent, so both calls fail and leave sb empty.
		assertFalse(xml.get_string("AppName", 1, sb));
		assertFalse(xml.get_string("Url", 0, sb));
		assertEquals("", sb.toString());
		// a path that misses fails and keeps the old context
		assertFalse(xml.set_context("root/0/BannerDataSection/0/BannerData/2/"));
		assertFalse(xml.set_context("root/1/"));
		assertFalse(xml.set_context("root/x/"));
		assertEquals("横幅 广告", xml.get_string_ex("AppName", 0));
		// The trailing slash is optional.
		assertTrue(xml.set_context("root/0/BannerDataSection/0/BannerData/0"));
		assertEquals(11, xml.get_int_ex("AdId", 0));
		xml.close();
		assertEquals(0, xml.get_value_count("AdId"));
		// c_open returns a handle of 0 for malformed XML.
		assertEquals(0, TpUtilXml.c_open(write("bad.xml", "<root><a>1</root>".getBytes()).getPath()));
	}

	@Test
	public void unpackWritesNestedFilesAndRefusesBadPacks() throws Exception {
		File zip = new File(tmp.getRoot(), "pack.zip");
		ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zip));
		zo.putNextEntry(new ZipEntry("Config.xml"));
		zo.write("<root/>".getBytes());
		// The entry's parent folder, with its non-ASCII name, must be created by the unpacker.
		zo.putNextEntry(new ZipEntry("pic/广告.png"));
		zo.write(new byte[70000]);
		zo.close();
		File dir = new File(tmp.getRoot(), "unpack");
		assertTrue(TpUnpack.unpack_file(zip.getPath(), dir.getPath()));
		assertEquals(7, new File(dir, "Config.xml").length());
		assertEquals(70000, new File(dir, "pic/广告.png").length());
		// A file that is not a zip is refused.
		assertFalse(TpUnpack.unpack_file(new File(dir, "Config.xml").getPath(), dir.getPath()));
	}
}
