/*
 * Downloads, decrypts, unpacks and deletes e-book files, and handles link and image taps from the
 * reader. A download runs on a worker thread: its progress callbacks update one shared
 * DownloadStatus, which is queued in a static map that a background polling thread flushes to
 * JavaScript every 100 ms. A book becomes readable in three steps: saveEncrypted stores the
 * downloaded file, then prepareToRead removes the outer DESede layer, extracts the zip with the
 * AES key and deletes the encrypted copy. Static fields keep the open book and the recent link and
 * image taps, so the two tap handlers can ignore repeats and each other.
 */
package br.com.elnevio.phonegap.epubreader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import br.com.elnevio.phonegap.epubreader.bean.DownloadRequest;
import br.com.elnevio.phonegap.epubreader.bean.DownloadStatus;
import br.com.elnevio.phonegap.epubreader.bean.Livro;

import com.syrevan.epub.ReflowableControl;
import com.syrevan.epubtest.IOUtils;
import com.syrevan.epubtest.LocalService;
import com.syrevan.epubtest.SkyDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 *         Classe de negócios da aplicação
 *         que faz a decriptografia, a descompactação
 *         e o envio do status de download para o Javascript
 * 
 */
public class LivroBO {
    public static final String LICENSE_SKYEPUB_FIXED = "YOUR-SKYEPUB-FIXED-LICENSE"; // pagina fixa
    public static final String LICENSE_SKYEPUB_REFLOWABLE = "YOUR-SKYEPUB-REFLOWABLE-LICENSE"; // pagina dinamica

    /** static reference to itself */
    private static LivroBO instance;
    /**
     * Only the context from the first getInstance call is kept; contexts passed in later calls are
     * ignored.
     */
    private Context context;
    private DownloadStatusSender downloadStatusSender;
    /**
     * Set by setOpenLivro; getOpenLivroKeyAES128 reads its key, so it must be set before that
     * call.
     */
    private static Livro livroAberto;
    /**
     * Window in milliseconds (1 s) within which an image tap counts as part of a link tap; it is
     * also the delay before the image viewer opens.
     */
    private static final long DELAY_CLICK = 1 * 1000;

    /**
     * Tap state shared by handleHREF and handleImage: the last image URL blocks a repeat tap on
     * the same image, and the two timestamps let an image tap be dropped when it lands near a link
     * tap.
     */
    private static String lastClickedImage;
    private static Date lastTimeClickedImage;
    private static Date lastTimeHref;

    /**
     * One thread, so the image tasks scheduled in handleImage run one at a time, in the order
     * their delays expire.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private static ArrayList<String> packagesGalleries;

    public static final int MAX_TEXT_SIZE = 30;
    public static final int MAX_NOTE_SIZE = 220;
    public static final int MAX_NOTE_LINES = 1000;

    /**
     * private constructor to avoid instantiation
     *
     * @param context
     */
    private LivroBO(Context context) {
	this.context = context;
	downloadStatusSender = new DownloadStatusSender();
	// The sender thread starts here and loops for as long as the process lives.
	downloadStatusSender.start();
    }

    /**
     * Return an instance of LivroBO
     *
     * @param context
     * @return return LivroBO
     */
    public static LivroBO getInstance(Context context) {
	if (instance == null) {
	    instance = new LivroBO(context);
	}
	return instance;
    }

    /**
     * Decriptografa, descompacta e apaga o
     * .epub encriptografado da pasta temporária
     * 
     * @param livro
     *            Objeto com as informações do livro
     * @throws Exception
     */
    public void prepareToRead(Livro livro) throws Exception {
	// Order matters: the encrypted file is read fully before extraction, and it is deleted only
	// after extraction succeeds. An exception in either earlier step leaves the file in place.
	InputStream decryptedStream = decrypt(livro);
	unzipEncrypted(decryptedStream, livro);
	deleteEncrypted(livro);
    }

    /**
     * Deleta o .epub encriptografado da pasta temporária
     */
    private void deleteEncrypted(Livro livro) {
	new File(FileUtils.getEncryptedFilePath(livro)).delete();
    }

    /**
     * Descompacta o epub
     * 
     * @param decryptedStream
     * @throws Exception
     */
    private void unzipEncrypted(InputStream decryptedStream, Livro livro) throws Exception {
	String extractedPath = FileUtils.getUnzippedBookFolder(livro);
	MeuLog.log("extraindo para = " + extractedPath);
	// chave para AES128
	byte[] keyBytes = parseKeyAES128(livro);
	// The stream holds the zip with the outer layer removed; its entries are decrypted with the
	// AES key as they are written to the book folder.
	FileUtils.unzipEncrypted(decryptedStream, extractedPath, keyBytes);
    }

    /**
     * Salva o arquivo encriptografado na pasta de arquivos temporário.
     * 
     * @param livro
     *            Objeto com as informações do livro
     * @param epub
     *            InputStream do epub encriptografado.
     * @throws Exception
     */
    public void saveEncrypted(Livro livro, InputStream epub) throws Exception {
	File file = new File(FileUtils.getEncryptedFilePath(livro));
	if (!file.exists()) {
	    File dir = file.getParentFile();
	    if (!dir.exists()) {
		dir.mkdirs();
	    }
	    file.createNewFile();
	}
	// Opening the stream this way truncates any earlier file at this path, so a repeated download
	// overwrites it.
	FileOutputStream fos = new FileOutputStream(file);
	IOUtils.copy(epub, fos);
	MeuLog.log("arquivo criptografado salvo! " + livro);
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first; the string must have an even
     * length, or the last charAt call throws.
     */
    private static byte[] hexStringToByteArray(String hexString) {
	int len = hexString.length();
	byte[] data = new byte[len / 2];
	// Example: "1F" gives (1 << 4) + 15 = 31.
	for (int i = 0; i < len; i += 2) {
	    data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(
		    hexString.charAt(i + 1), 16));
	}
	return data;
    }

    /**
     * Descriptografa o epub através da chave crua.
     * 
     * @param livro
     *            Objeto com as informações do livro
     * @return Uma InputStream com zip decriptografado.
     */
    private InputStream decrypt(Livro livro) throws Exception {
	String filePath = FileUtils.getEncryptedFilePath(livro);
	// chave para DESede
	byte[] keyBytes = parseKeyDESede(livro);
	FileInputStream fis = new FileInputStream(filePath); // Localização do ficheiro encriptografado
	// The whole decrypted file is kept in memory before it is unzipped.
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	EncryptionUtils.decrypt(EncryptionUtils.Type.DESede, fis, baos, keyBytes); // Decriptografar
	return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Builds a 24-byte triple-DES key laid out as K1 K2 K1: bytes 0 to 15 of the parsed key, then
     * bytes 0 to 7 again.
     */
    public static byte[] parseKeyDESede(Livro livro) {
	byte[] keyBytes = hexStringToByteArray(livro.getChaveHexa());
	byte[] keyBytes24 = new byte[24]; // Chave é de 24 bytes
	// The hex key must decode to at least 16 bytes (32 hex digits), or this arraycopy throws.
	System.arraycopy(keyBytes, 0, keyBytes24, 0, 16);
	System.arraycopy(keyBytes, 0, keyBytes24, 16, 8);
	return keyBytes24;
    }

    public static byte[] parseKeyAES128(Livro livro) {
	return hexStringToByteArray(livro.getChaveHexa());
    }

    /**
     * Starts an asynchronous download and reports its progress to the JavaScript function named by
     * request.getStatusCallback.
     */
    public void downloadEpub(DownloadRequest request, EpubReaderPlugin plugin) {
	final DownloadStatus status = new DownloadStatus();
	status.setProdutoId(request.getLivro().getProdutoId());
	status.setChaveBinario(request.getChaveHexa());
	final String statusCallback = request.getStatusCallback();
	// The sender keeps one plugin for everyone, so the most recent download's plugin is used for
	// all pending callbacks.
	downloadStatusSender.setPlugin(plugin);

	Runnable run = new Runnable() {

	    // Queues the status rather than sending it; the sender thread delivers it on its next 100
	    // ms flush.
	    private synchronized void callJavascript() {
		downloadStatusSender.addStatus(statusCallback, status);
	    }

	    @Override
	    public void run() {
		WebServiceRequester.RequestProgress progress = new WebServiceRequester.RequestProgress() {
		    @Override
		    public void onProgress(long downloaded, long total) {
			// Status codes: 0 means downloading, 1 finished, -1 error and 2 checking.
			status.setStatus(0);
			status.setDownloaded(downloaded);
			status.setTotal(total);
			callJavascript();
		    }

		    @Override
		    public void onFinished() {
			status.setStatus(1);
			callJavascript();
		    }

		    @Override
		    public void onError() {
			status.setStatus(-1);
			callJavascript();
		    }

		    @Override
		    public void onChecking() {
			status.setStatus(2);
			callJavascript();
		    }
		};
		Livro livro = request.getLivro();
		// Only one sample is stored at a time: the previous files for this book are removed and
		// its id is recorded, which isEpubDownloaded checks later.
		if (livro.isAmostra()) {
		    MeuLog.log("Download de amostra, id = " + livro.getProdutoId());
		    LivroBO.this.deleteBookFiles(livro);
		    SharedPrefs.setAmostraLivroId(LivroBO.this.context, livro.getProdutoId());
		}
		WebServiceRequester.executeDownload(LivroBO.this.context, WebServiceRequester.Method.GET, request, progress);
	    }
	};

	// Without a plugin, the download gets its own executor; shutdown still lets the queued task
	// finish.
	if (plugin != null) {
	    plugin.cordova.getThreadPool().execute(run);
	} else {
	    ExecutorService service = Executors.newSingleThreadExecutor();
	    service.execute(run);
	    service.shutdown();
	}
    }
    
    /**
     * The last URL handled; while set, the same URL is ignored.
     */
    private static String hrefLast = null;

    /**
     * Opens a tapped link outside the reader. Repeats of the same URL are ignored until the
     * 5-second reset below runs.
     */
    public static synchronized void handleHREF(final Context context, String strURL, final ReflowableControl reflowableControl) {
	MeuLog.log("LivroBO.handleHREF = " + strURL);
	if (strURL == null) {
	    return;
	}
	if (hrefLast == null || !hrefLast.equals(strURL)) {
	    hrefLast = strURL;
	} else {
	    return;
	}
	// handleImage compares this time with the image-tap time to ignore an image tap that came with
	// a link tap.
	lastTimeHref = new Date();
	if (strURL.contains("youtube.com") || strURL.contains("youtu.be")) {
	    String youTubeID = extractYoutubeId(strURL);
	    Intent youTube = new Intent(Intent.ACTION_VIEW);
	    youTube.setData(Uri.parse("vnd.youtube://" + youTubeID));
	    youTube.putExtra("force_fullscreen", true);
	    context.startActivity(youTube);
	} else if (strURL.startsWith("http") || strURL.startsWith("www") || strURL.startsWith("mailto")
		|| strURL.startsWith("tel")) {
	    Intent defineIntent = new Intent(Intent.ACTION_VIEW);
	    defineIntent.setData(Uri.parse(strURL));
	    context.startActivity(defineIntent);
	}
	// After 5 s the same link can be opened again, and it no longer blocks image taps.
	reflowableControl.postDelayed((new Runnable() {
	    @Override
	    public void run() {
		hrefLast = null;
		lastTimeHref = null;
	    }
	}), 5000);
    }

    /**
     * Extrai o ID do vídeo da URL do youtube
     * 
     * @param strURL
     */
    private static String extractYoutubeId(String strURL) {
	// Tries the long watch?v= form first, then the short youtu.be/ form; returns null if neither
	// is present.
	String id = "youtube.com/watch?v=";
	id = extractYoutubeId(strURL, id);
	if (id == null) {
	    id = "youtu.be/";
	    id = extractYoutubeId(strURL, id);
	    if (id == null) {
		return null;
	    }
	}
	return id;
    }

    /**
     * Extrai o ID do vídeo da URL do youtube a partir do tipo de token passado como
     * id
     * 
     * @param strURL
     */
    private static String extractYoutubeId(String strURL, String id) {
	int ix = strURL.indexOf(id);
	if (ix != -1) {
	    String str = strURL.substring(ix + id.length());
	    return str.split("[?&#]")[0];
	}
	return null;
    }

    /**
     * Informa se o epub está baixado
     * 
     * @param livro
     *            Objeto com as informações do livro
     * @return <code>true</code> - se o epub está baixado
     */
    public boolean isEpubDownloaded(Livro livro) {
	// A sample counts as downloaded only if it is the sample whose id was last recorded; otherwise
	// its folder is not checked.
	if (livro.isAmostra()) {
	    MeuLog.log("isEpubDownloaded de amostra, id = " + livro.getProdutoId());
	    Long amostraLivroId = SharedPrefs.getAmostraLivroId(this.context);
	    if (amostraLivroId == null || amostraLivroId.longValue() != livro.getProdutoId()) {
		return false;
	    }
	}
	return new File(FileUtils.getUnzippedBookFolder(livro)).exists();
    }

    public static void setOpenLivro(Livro livro) {
	livroAberto = livro;
    }

    public static Livro getOpenLivro() {
	return livroAberto;
    }

    public static byte[] getOpenLivroKeyAES128() {
	return parseKeyAES128(livroAberto);
    }

    /**
     * Saves the tapped image as a JPEG and opens it in a viewer after DELAY_CLICK. Tapping the
     * same image again does nothing until the cleanup task resets lastClickedImage.
     */
    public static synchronized void handleImage(final Context context, String strURL) {
	MeuLog.log("LivroBO.handleImage = " + strURL);
	if (lastClickedImage == null || !lastClickedImage.equals(strURL)) {
	    lastClickedImage = strURL;
	} else {
	    return;
	}
	lastTimeClickedImage = new Date();

	try {
	    // Temporary JPEG in external storage; it is deleted by one of the scheduled tasks below.
	    final File f = File.createTempFile("clickedimage", ".jpg", Environment.getExternalStorageDirectory());
	    final FileOutputStream fo = new FileOutputStream(f);
	    Bitmap bmp = LocalService.getBitmapFromURL(strURL);
	    boolean success = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fo);
	    fo.close();
	    if (success) {
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "image/*");
		setImageGallery(context, intent);
		Runnable run = new Runnable() {
		    public void run() {
			// ignora o clique na imagem se houve clique recente em link
			if (lastTimeHref != null && lastTimeClickedImage != null) {
			    // The gap is taken in either direction. Example: a link tap at 10.4 s and an image
			    // tap at 10.0 s give 400 ms, which is under 1000, so the viewer is not opened.
			    long mili_from_click_href = ((lastTimeHref.getTime() - lastTimeClickedImage.getTime()));
			    if (mili_from_click_href < 0) {
				mili_from_click_href *= -1;
			    }
			    if (mili_from_click_href < DELAY_CLICK) {
				LivroBO.lastClickedImage = null;
				f.delete();
				return;
			    }
			}
			// Five seconds after the viewer opens, the file is deleted and the same image can be
			// tapped again.
			Runnable forgetImage = new Runnable() {

			    public void run() {
				LivroBO.lastClickedImage = null;
				lastTimeClickedImage = null;
				f.delete();
			    }
			};
			context.startActivity(intent);
			executor.schedule(forgetImage, 5, TimeUnit.SECONDS);
		    }
		};
		// The delay gives handleHREF time to record a link tap that belongs to the same touch.
		executor.schedule(run, DELAY_CLICK, TimeUnit.MILLISECONDS);
	    }
	} catch (Exception e) {
	    MeuLog.erro(e);
	}
    }

    /**
     * Makes the intent explicit for the first listed gallery app that can handle it; if no listed
     * app matches, the intent stays implicit and the system chooses.
     */
    private static void setImageGallery(Context context, Intent intent) {
	if (packagesGalleries == null) {
	    // The list is filled once, on first use.
	    packagesGalleries = new ArrayList<String>();
	    packagesGalleries.add("com.google.android.gallery3d");
	    packagesGalleries.add("com.android.gallery3d");
	    packagesGalleries.add("com.android.gallery");
	    packagesGalleries.add("com.htc.album");
	    packagesGalleries.add("com.cooliris.media");
	}
	PackageManager man = context.getPackageManager();
	List<ResolveInfo> resInfo = man.queryIntentActivities(intent, 0);
	for (ResolveInfo info : resInfo) {
	    String packageName = info.activityInfo.packageName;
	    if (packagesGalleries.contains(packageName)) {
		intent.setClassName(packageName, info.activityInfo.name);
		break;
	    }
	}
    }

    /**
     * For each book, removes the extracted folder and its database record; a null array does
     * nothing.
     */
    public void deleteBookFiles(Livro... listToRemove) {
	MeuLog.log("LivroBO.deleteBookFiles, listToRemove = " + listToRemove);
	if (listToRemove != null) {
	    MeuLog.log("listToRemove.length = " + listToRemove.length);
	    for (Livro livro : listToRemove) {
		FileUtils.delete(new File(FileUtils.getUnzippedBookFolder(livro)));
		SkyDatabase.getInstance(context).delete(livro);
	    }
	}
    }

    public void deleteBookData(int bookCode) {
	SkyDatabase.getInstance(this.context).delete(bookCode);
    }

    public void deleteAll() {
	// Removes every extracted book folder and all database records.
	FileUtils.delete(new File(FileUtils.getUnzippedFolderDirectory()));
	SkyDatabase.getInstance(context).deleteAll();
    }

    /**
     * Holds the latest pending status for each binary key; a newer status with the same key
     * replaces the older one before the next flush.
     */
    private static Map<String, Callback> mapCallbacks = new HashMap<String, Callback>();

    private static class Callback {
	public String strCallback;
	public DownloadStatus status;
    }

    /**
     * Runs a thread that never stops: every 100 ms it sends each queued status to JavaScript and
     * then empties the queue.
     */
    private static class DownloadStatusSender {
	EpubReaderPlugin plugin;
	private static final long TIME_WAIT = 100;
	Thread thread = new Thread(new Runnable() {
	    private void espera() {
		try {
		    Thread.sleep(TIME_WAIT);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }

	    @Override
	    public void run() {
		while (true) {
		    if (mapCallbacks.isEmpty()) {
			espera();
		    } else {
			sendAll();
			espera();
		    }
		}
	    }
	});

	public synchronized void setPlugin(EpubReaderPlugin plugin) {
	    this.plugin = plugin;
	}

	public synchronized void addStatus(String strCallback, DownloadStatus status) {
	    Callback callback = new Callback();
	    callback.strCallback = strCallback;
	    callback.status = status;
	    mapCallbacks.put(status.getChaveBinario(), callback);
	}

	/**
	 * Each status becomes a call such as callbackName( '{...json...}' ); without a plugin, it is
	 * only logged.
	 */
	public synchronized void sendAll() {
	    if (!mapCallbacks.isEmpty()) {
		for (Callback callback : mapCallbacks.values()) {
		    String jsonStatus = EpubReaderPlugin.getGson().toJson(callback.status);
		    if (plugin != null) {
			String cmd = callback.strCallback + "( '" + jsonStatus + "' );";
			plugin.webView.sendJavascript(cmd);
			MeuLog.log(cmd);
		    } else {
			MeuLog.log("download = " + jsonStatus);
		    }
		}
		// Clearing under the same lock as addStatus keeps any status added during a flush from
		// being lost.
		mapCallbacks.clear();
	    }
	}

	public void start() {
	    thread.start();
	}
    }

    /**
     * Rebuilds a book's stored bookmarks and highlights from the Livro under bookCode. The clear
     * call comes first so the additions do not sit on top of older entries.
     */
    public void updateBookData(int bookCode, Livro livro) {
	SkyDatabase skyDatabase = SkyDatabase.getInstance(this.context);
	skyDatabase.clearHighlightsAndBookMarks();
	skyDatabase.addMarcacoes(livro, bookCode);
	skyDatabase.addRealces(livro, bookCode);
    }
    
    /**
     * Example: a 40-character text becomes its first 30 characters plus "..." (33 characters).
     * Newlines are removed afterwards, so the result can be shorter. Null or empty text is
     * returned unchanged.
     */
    public static String trimText(String text) {
	if (!TextUtils.isEmpty(text)) {
	    if ( text.length() > MAX_TEXT_SIZE ) {
		text = text.substring(0, MAX_TEXT_SIZE);
		text += "...";
	    }
	    if ( text.contains("\n") ) {
		text = text.replaceAll("\n", "");
	    }
	}
	return text;
    }
    
    /**
     * Cuts the note to 220 characters without an ellipsis and turns each newline into a space.
     */
    public static String trimNote(String text) {
	if (!TextUtils.isEmpty(text)) {
	    if ( text.length() > MAX_NOTE_SIZE ) {
		text = text.substring(0, MAX_NOTE_SIZE);
	    }
	    if ( text.contains("\n") ) {
		text = text.replaceAll("\n", " ");
	    }
	}
	return text;
    }
    
    /**
     * Example: package "a.b" with action "X" gives "a.b.X", so action names differ for each app
     * package.
     */
    public static String getFullAction(Context context, String action) {
	return context.getPackageName()+"."+action;
    }

    /** The app's own signature permission: only the app sends and receives its broadcasts. */
    public static String getBroadcastPermission(Context context) {
	return getFullAction(context, "permission.EPUB_READER");
    }

}
