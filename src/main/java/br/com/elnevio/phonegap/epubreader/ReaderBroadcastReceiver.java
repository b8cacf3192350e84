/*
 * Sends and receives reader events as broadcasts: a file that could not be found, given by path,
 * and a request to refresh a book, given as a Livro. As in LivroBroadcastReceiver, action names
 * carry the app package prefix, and both sending and registration use the app's broadcast
 * permission. onReceive passes each event to an abstract hook that a registered subclass
 * implements.
 */
package br.com.elnevio.phonegap.epubreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.elnevio.phonegap.epubreader.bean.Livro;

public abstract class ReaderBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_REFRESH_BOOK = "ACTION_REFRESH_BOOK";
    private static final String ACTION_FILE_NOT_FOUND = "ACTION_FILE_NOT_FOUND";

    private static final String EXTRA_LIVRO = "EXTRA_LIVRO";
    private static final String EXTRA_PATH = "EXTRA_PATH";

    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	// Unmatched actions are ignored, and a missing extra reaches the hook as null.
	if (LivroBO.getFullAction(context, ACTION_FILE_NOT_FOUND).equals(action)) {
	    String path = intent.getStringExtra(EXTRA_PATH);
	    fileNotFound(path);
	} else if (LivroBO.getFullAction(context, ACTION_REFRESH_BOOK).equals(action)) {
	    Livro livro = (Livro) intent.getSerializableExtra(EXTRA_LIVRO);
	    refreshBook(livro);
	}
    }

    /**
     * Method to be overrided by implementations
     * 
     * @param livro
     */
    public abstract void refreshBook(Livro livro);
    
    /**
     * Method to be overrided by implementations
     * 
     * @param path
     */
    public abstract void fileNotFound(String path);

    /**
     * Registers the receiver for the broadcasted actions
     * 
     * @param receiver
     */
    public static void register(Context context, ReaderBroadcastReceiver receiver) {
	IntentFilter filter = new IntentFilter();
	filter.addAction(LivroBO.getFullAction(context, ACTION_FILE_NOT_FOUND));
	filter.addAction(LivroBO.getFullAction(context, ACTION_REFRESH_BOOK));
	// This receiver is registered for two actions only; the permission limits senders to those
	// holding it.
	context.registerReceiver(receiver, filter, LivroBO.getBroadcastPermission(context), null);
    }

    /**
     * Sends an Intent to the Broadcast Receiver
     */
    public static void sendFileNotFound(Context context, String path) {
	Intent intent = new Intent(LivroBO.getFullAction(context, ACTION_FILE_NOT_FOUND));
	intent.putExtra(EXTRA_PATH, path);
	context.sendBroadcast(intent, LivroBO.getBroadcastPermission(context));
    }

    /**
     * Sends an Intent to the Broadcast Receiver
     */
    public static void sendRefreshBook(Context context, Livro livro) {
	Intent intent = new Intent(LivroBO.getFullAction(context, ACTION_REFRESH_BOOK));
	// Livro travels as a serializable extra, so the receiver gets a deserialized copy and not the
	// sender's object.
	intent.putExtra(EXTRA_LIVRO, livro);
	context.sendBroadcast(intent, LivroBO.getBroadcastPermission(context));
    }

}
