/*
 * Checks the helpers the plugin and reader rely on: trimming highlight texts and notes, mapping
 * iOS colours, clamping font sizes, unzipping, and storing the sample's id. They run without the
 * app's setup, only under Robolectric for a Context.
 */
package br.com.zallafen.vivadireito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.elnevio.phonegap.epubreader.Cores;
import br.com.elnevio.phonegap.epubreader.FileUtils;
import br.com.elnevio.phonegap.epubreader.LivroBO;
import br.com.elnevio.phonegap.epubreader.SharedPrefs;
import br.com.elnevio.phonegap.epubreader.ViewUtils;
import br.com.elnevio.phonegap.epubreader.bean.Realce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the plugin and the reader rest on: texts and notes sent to the web app, colours, font sizes, unzipping, the sample's id. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void highlightTextsAndNotesAreTrimmedForTheWebApp() {
		// A 34-character text keeps its first 30 characters followed by "...". A newline is
		// dropped from a text but becomes a space in a note.
		assertEquals("123456789012345678901234567890...", LivroBO.trimText("1234567890123456789012345678901234"));
		assertEquals("umalinha", LivroBO.trimText("uma\nlinha"));
		assertEquals("a b", LivroBO.trimNote("a\nb"));
		// 300 'x' characters are cut to MAX_NOTE_SIZE, and a null note stays null.
		assertEquals(LivroBO.MAX_NOTE_SIZE, LivroBO.trimNote(new String(new char[300]).replace('\0', 'x')).length());
		assertNull(LivroBO.trimNote(null));
	}

	@Test
	public void theWebAppsHighlightColoursBecomeTheReadersColours() {
		Realce realce = new Realce();
		realce.setColor(Cores.HIGHLIGHT_PINK_IOS);
		// The iOS pink is stored as the reader's pink, while a reader colour is kept as given.
		assertEquals(Cores.HIGHLIGHT_PINK, realce.getColor());
		realce.setColor(Cores.HIGHLIGHT_BLUE);
		assertEquals(Cores.HIGHLIGHT_BLUE, realce.getColor());
	}

	@Test
	public void fontSizesStayWithinTheTable() {
		// The expected sizes are 15 for -3, 21 for 2 and 37 for 10.
		assertEquals(15, ViewUtils.Font.getRealSize(-3));
		assertEquals(21, ViewUtils.Font.getRealSize(2));
		assertEquals(37, ViewUtils.Font.getRealSize(10));
	}

	@Test
	public void unzippingMakesFolderEntriesAndSkipsEntriesThatLeaveTheBookFolder() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		// An entry named "../fora.txt" would land beside the book folder. It must be skipped while
		// the entries inside dentro are written.
		zos.putNextEntry(new ZipEntry("../fora.txt"));
		zos.write(1);
		zos.putNextEntry(new ZipEntry("dentro/"));
		zos.putNextEntry(new ZipEntry("dentro/texto.txt"));
		zos.write(2);
		zos.close();
		File folder = Files.createTempDirectory("livro").toFile();
		File book = new File(folder, "book");
		FileUtils.unzipEncrypted(new ByteArrayInputStream(zip.toByteArray()), book.getPath(), new byte[16]);
		assertFalse(new File(folder, "fora.txt").exists());
		assertTrue(new File(book, "dentro/texto.txt").length() > 0);
	}

	@Test
	public void noSampleIsRememberedUntilOneIsDownloaded() {
		// A fresh app has no sample id stored until one is set.
		assertNull(SharedPrefs.getAmostraLivroId(RuntimeEnvironment.getApplication()));
		SharedPrefs.setAmostraLivroId(RuntimeEnvironment.getApplication(), 7);
		assertEquals(Long.valueOf(7), SharedPrefs.getAmostraLivroId(RuntimeEnvironment.getApplication()));
	}
}
