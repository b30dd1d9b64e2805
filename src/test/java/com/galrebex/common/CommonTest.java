/*
 * Checks Common's helpers under Robolectric with native graphics: reading a JPEG's size from its
 * header, shrinking a photo in place and storing it in the Image table, splitting record strings
 * into maps, and the email and word rules. Test pictures are made on the fly as temp JPEGs of a
 * chosen size.
 */
package com.galrebex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrebex.config.Image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonTest {

	/**
	 * Writes a black RGB picture of the given size to a JPEG temp file; only its size matters to
	 * the tests.
	 */
	static File jpeg(int width, int height) throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	@Test
	public void jpegDimensionReadsTheFrameHeader() throws Exception {
		Dimension d = Common.getJPEGDimension(jpeg(300, 200));
		assertEquals(300, d.getWidth());
		assertEquals(200, d.getHeight());
		// Plain text in a .jpg file has no frame header to read, so the size comes back null.
		File text = File.createTempFile("not", ".jpg");
		Files.write(text.toPath(), "hello".getBytes());
		assertNull(Common.getJPEGDimension(text));
	}

	@Test
	public void zipImageShrinksInPlaceAndStoresTheImage() throws Exception {
		Host.wipe();
		new File(Common.CONFIG_DIR).mkdirs();
		// zipImage records the picture in the Image table, so a fresh config database is copied in
		// from the assets first.
		Files.copy(Paths.get("src/main/assets/config"), Paths.get(Common.CONFIG_DB), StandardCopyOption.REPLACE_EXISTING);
		File photo = jpeg(2448, 3264);
		HashMap<String, String> image = Common.zipImage(photo.getPath());
		assertEquals(photo.getName(), image.get(Image.NAME));
		Dimension d = Common.getJPEGDimension(photo);
		// Each side is cut by a factor of eight, so 2448 by 3264 becomes 306 by 408, and the
		// result replaces the original file.
		assertEquals(2448 / 8, d.getWidth());
		assertEquals(3264 / 8, d.getHeight());
		assertTrue(photo.length() < Common.MAX_UPLOAD_IMAGE_SIZE);
		assertEquals(photo.getPath(), Image.getAllImages().get(0).get(Image.PATH));
		// An empty file cannot be shrunk and gives null.
		File text = File.createTempFile("not", ".jpg");
		assertNull(Common.zipImage(text.getPath()));
		// A frame header with no picture data after it: nothing decodes, and the file stays.
		byte[] damaged = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xC0, 0, 17, 8, 0, 16, 0, 16, 3,
				1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1, (byte) 0xFF, (byte) 0xD9 };
		Files.write(text.toPath(), damaged);
		assertNull(Common.zipImage(text.getPath()));
		// A failed shrink leaves the file byte for byte as it was.
		assertArrayEquals(damaged, Files.readAllBytes(text.toPath()));
	}

	@Test
	public void getListSplitsRecordsFieldsAndDecodesUtf8() throws Exception {
		// Records split on $$, fields on ,, and key from value on ::, so this gives {a=1, b=2}
		// then {a=3}.
		List<HashMap<String, String>> list = Common.getList("a::1,,b::2$$a::3");
		assertEquals(2, list.size());
		assertEquals("2", list.get(0).get("b"));
		assertEquals("3", list.get(1).get("a"));
		assertEquals("", Common.getList("a::,,b::2").get(0).get("a"));
		assertTrue(Common.getList(null).isEmpty());
		assertTrue(Common.getList("").isEmpty());
		// Each UTF-8 byte becomes one char here, and getList must decode them back to the original
		// character.
		String raw = new String("name::书".getBytes("UTF-8"), "ISO-8859-1");
		assertEquals("书", Common.getList(raw).get(0).get("name"));
	}

	@Test
	public void emailAndWordRules() {
		assertTrue(Common.checkEmail("me@example.com"));
		assertTrue(Common.checkEmail("a.b-c@mail.example.cn"));
		assertFalse(Common.checkEmail("me.example.com"));
		assertFalse(Common.checkEmail("me@example"));
		assertTrue(Common.isAcceptWords("好书,good!"));
		assertFalse(Common.isAcceptWords("two words"));
		assertFalse(Common.isAcceptWords(""));
		// Builds a string of 201 letters a; one that long is refused.
		assertFalse(Common.isAcceptWords(new String(new char[201]).replace('\0', 'a')));
	}
}
