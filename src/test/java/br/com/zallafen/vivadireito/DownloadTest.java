/*
 * Drives the plugin's download actions with exec, as the web app would, and checks each result in
 * the scripts collected in evaluated. It also checks the files the plugin leaves on disk and the
 * records in SkyDatabase. The actions finish on other threads, so every check that depends on them
 * polls with waitFor rather than asserting at once. The test's Livro objects share paths through
 * FileUtils, so the files one call leaves behind are what the next call sees.
 */
package br.com.zallafen.vivadireito;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.elnevio.phonegap.epubreader.EncryptionUtils;
import br.com.elnevio.phonegap.epubreader.FileUtils;
import br.com.elnevio.phonegap.epubreader.LivroBO;
import br.com.elnevio.phonegap.epubreader.bean.Livro;
import br.com.elnevio.phonegap.epubreader.bean.Marcacao;

import com.syrevan.epubtest.SkyDatabase;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The plugin's requestDownload, isDownloaded, remove and an unknown action, called as the web app calls them. */
public class DownloadTest extends AppTestBase {

	/**
	 * Waits until a script carrying this call's callback id followed by true has been evaluated.
	 * It then reads the newest script as the answer and returns whether that answer says
	 * isDownloaded true for this produtoId.
	 */
	private boolean isDownloaded(Livro livro) throws Exception {
		String callbackId = exec("isDownloaded", livro);
		waitFor(() -> evaluatedContains("'" + callbackId + "',true"));
		// The newest script is taken as the answer, so this relies on nothing else being evaluated
		// between the callback and this read.
		String answer = evaluated.get(evaluated.size() - 1);
		assertTrue(answer.contains("\"produtoId\":" + livro.getProdutoId()));
		return answer.contains("\"isDownloaded\":true");
	}

	@Test
	public void downloadReportsProgressAndStoresEachEntryEncryptedWithTheBookKey() throws Exception {
		Livro livro = livro(1001, false);
		// A 200 response carrying the encrypted book is expected to make download return 1.
		assertEquals(1, download(livro, 200, encryptedBook(livro)));

		// Keeps the first status 0 script for book 1001 and the last status 1 script. For example,
		// with scripts [status 0, status 0, status 1], progress is 0 and finished is 2, and the
		// assert then holds.
		int progress = -1;
		int finished = -1;
		for (int i = 0; i < evaluated.size(); i++) {
			String js = evaluated.get(i);
			if (progress < 0 && js.contains("statusCallback( '{\"produtoId\":1001") && js.contains("\"status\":0")) {
				progress = i;
			}
			if (js.contains("\"status\":1")) {
				finished = i;
			}
		}
		assertTrue("a progress status comes before the end", progress >= 0 && progress < finished);

		File chapter = new File(FileUtils.getUnzippedBookFolder(livro), "OEBPS/chapter1.xhtml");
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Only the book's own AES128 key, from parseKeyAES128, turns the stored chapter back into
		// the exact CHAPTER_1 bytes. That shows the entry is kept encrypted with that key.
		EncryptionUtils.decrypt(EncryptionUtils.Type.AES128, new FileInputStream(chapter), plain, LivroBO.parseKeyAES128(livro));
		assertArrayEquals(CHAPTER_1.getBytes("UTF-8"), plain.toByteArray());
		// After unzipping, only the unzipped folder should remain.
		assertFalse("the downloaded file is removed", new File(FileUtils.getEncryptedFilePath(livro)).exists());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Scans every Robolectric log entry for the produto id joined with KEY.
			assertFalse("the key that names the book's file is not logged", item.msg.contains(livro.getProdutoId() + KEY));
		}
	}

	@Test
	public void anHttpErrorOrAnEmptyBodyEndsWithAnErrorAndLeavesNoFile() throws Exception {
		Livro livro = livro(1002, false);
		// A 404 with a body still counts as an error: the result is -1 and neither the download
		// nor the folder is left.
		assertEquals(-1, download(livro, 404, "nao encontrado".getBytes("UTF-8")));
		assertFalse(new File(FileUtils.getEncryptedFilePath(livro)).exists());
		assertFalse(new File(FileUtils.getUnzippedBookFolder(livro)).exists());

		// A 200 with an empty body is refused as well, and the book is then not reported as
		// downloaded.
		assertEquals(-1, download(livro, 200, new byte[0]));
		assertFalse(new File(FileUtils.getEncryptedFilePath(livro)).exists());
		assertFalse(isDownloaded(livro));
	}

	@Test
	public void isDownloadedAnswersTrueOnlyForTheDownloadedBook() throws Exception {
		Livro livro = livro(1003, false);
		download(livro, 200, encryptedBook(livro));
		Marcacao marcacao = new Marcacao();
		marcacao.setChapterIndex(2);
		// The bookmark is set after the download, so finding chapterIndex 2 in the answer shows it
		// comes from the Livro passed to isDownloaded.
		livro.setMarcacoes(Arrays.asList(marcacao));
		assertTrue(isDownloaded(livro));
		assertTrue("the answer keeps the book's bookmarks", evaluatedContains("\"chapterIndex\":2"));
		// Book 1004 was never downloaded.
		assertFalse(isDownloaded(livro(1004, false)));
	}

	@Test
	public void aSampleReplacesThePreviousSample() throws Exception {
		Livro first = livro(2001, true);
		Livro second = livro(2002, true);
		// Both books are samples. Once the second is downloaded, the first is no longer reported
		// as downloaded.
		download(first, 200, encryptedBook(first));
		assertTrue(isDownloaded(first));
		download(second, 200, encryptedBook(second));
		assertTrue(isDownloaded(second));
		assertFalse(isDownloaded(first));
	}

	@Test
	public void removeDeletesThoseBooksOrWithNoArgumentsAll() throws Exception {
		SkyDatabase database = SkyDatabase.getInstance(app);
		Livro first = livro(3001, false);
		Livro second = livro(3002, false);
		for (Livro livro : new Livro[] { first, second }) {
			download(livro, 200, encryptedBook(livro));
			// The database record gives remove something to delete. getBookCode returning -1 is
			// what these checks read as no record.
			database.insertBook(livro);
		}

		exec("remove", first);
		// remove runs off the calling thread, so the test waits for the record to disappear.
		waitFor(() -> database.getBookCode(first) == -1);
		assertFalse(new File(FileUtils.getUnzippedBookFolder(first)).exists());
		assertTrue(new File(FileUtils.getUnzippedBookFolder(second)).exists());
		assertTrue(database.getBookCode(second) != -1);

		// With no book argument, every book goes, and so does the whole unzipped folder directory.
		exec("remove");
		waitFor(() -> database.getBookCode(second) == -1);
		assertFalse(new File(FileUtils.getUnzippedFolderDirectory()).exists());
	}

	@Test
	public void callsMadeWhileThePoolIsBusyKeepTheirOwnArguments() throws Exception {
		Livro first = livro(3003, false);
		Livro second = livro(3004, false);
		download(first, 200, encryptedBook(first));
		download(second, 200, encryptedBook(second));
		Field cordovaInterface = CordovaActivity.class.getDeclaredField("cordovaInterface");
		cordovaInterface.setAccessible(true);
		ExecutorService busy = Executors.newSingleThreadExecutor();
		CountDownLatch gate = new CountDownLatch(1);
		// This task occupies the only thread until the gate opens, so the two removes wait behind
		// it.
		busy.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		Field threadPool = CordovaInterfaceImpl.class.getDeclaredField("threadPool");
		threadPool.setAccessible(true);
		// Reaches the Cordova interface of the main activity through reflection and sets its
		// private threadPool.
		threadPool.set(cordovaInterface.get(main), busy);
		exec("remove", first);
		exec("remove", second);
		gate.countDown();
		// The single thread runs tasks in the order they were submitted, so once the second folder
		// is gone the first removal has already run.
		waitFor(() -> !new File(FileUtils.getUnzippedBookFolder(second)).exists());
		busy.shutdown();
		busy.awaitTermination(5, TimeUnit.SECONDS);
		assertFalse(new File(FileUtils.getUnzippedBookFolder(first)).exists());
	}

	@Test
	public void anUnknownActionIsRefused() throws Exception {
		// An action the plugin does not know is answered with false on its callback.
		String callbackId = exec("openSomethingElse");
		waitFor(() -> evaluatedContains("'" + callbackId + "',false"));
	}
}
