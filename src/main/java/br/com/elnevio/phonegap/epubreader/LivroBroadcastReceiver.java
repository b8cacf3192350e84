/*
 * Carries bookmark (Marcacao) and highlight (Realce) updates and deletions between parts of the
 * app as broadcasts. The static send methods build an intent whose action is the app package name
 * plus a fixed suffix, attach the object as a serializable extra, and send it with the permission
 * from getBroadcastPermission. register subscribes a receiver to the same four actions with that
 * permission. onReceive then matches the action and calls one of the four abstract hooks. A
 * subclass implements the hooks, and it must be registered before broadcasts arrive.
 */
package br.com.elnevio.phonegap.epubreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.elnevio.phonegap.epubreader.bean.Marcacao;
import br.com.elnevio.phonegap.epubreader.bean.Realce;

public abstract class LivroBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_UPDATE_MARCACAO = "ACTION_UPDATE_BOOKMARK";
    private static final String ACTION_DELETE_MARCACAO = "ACTION_DELETE_BOOKMARK";
    private static final String ACTION_UPDATE_REALCE = "ACTION_UPDATE_HIGHLIGHT";
    private static final String ACTION_DELETE_REALCE = "ACTION_DELETE_HIGHLIGHT";

    private static final String EXTRA_MARCACAO = "EXTRA_MARCACAO";
    private static final String EXTRA_REALCE = "EXTRA_REALCE";

    /**
     * Each action name is rebuilt with the receiving context's package, so only broadcasts made
     * with the same package prefix match; any other action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if (LivroBO.getFullAction(context, ACTION_UPDATE_MARCACAO).equals(action)) {
	    // The extra key must match the one the send method used, or the hook receives null.
	    Marcacao m = (Marcacao) intent.getSerializableExtra(EXTRA_MARCACAO);
	    updateMarcacao(m);
	} else if (LivroBO.getFullAction(context, ACTION_DELETE_MARCACAO).equals(action)) {
	    Marcacao m = (Marcacao) intent.getSerializableExtra(EXTRA_MARCACAO);
	    deleteMarcacao(m);
	} else if (LivroBO.getFullAction(context, ACTION_UPDATE_REALCE).equals(action)) {
	    Realce r = (Realce) intent.getSerializableExtra(EXTRA_REALCE);
	    updateRealce(r);
	} else if (LivroBO.getFullAction(context, ACTION_DELETE_REALCE).equals(action)) {
	    Realce r = (Realce) intent.getSerializableExtra(EXTRA_REALCE);
	    deleteRealce(r);
	}
    }

    /**
     * Method to be overrided by implementations
     * 
     * @param marcacao
     */
    public abstract void updateMarcacao(Marcacao marcacao);

    /**
     * Method to be overrided by implementations
     * 
     * @param marcacao
     */
    public abstract void deleteMarcacao(Marcacao marcacao);

    /**
     * Method to be overrided by implementations
     */
    public abstract void updateRealce(Realce realce);

    /**
     * Method to be overrided by implementations
     */
    public abstract void deleteRealce(Realce realce);

    /**
     * Registers the receiver for the broadcasted actions
     * 
     * @param receiver
     */
    public static void register(Context context, LivroBroadcastReceiver receiver) {
	IntentFilter filter = new IntentFilter();
	filter.addAction( LivroBO.getFullAction(context, ACTION_UPDATE_MARCACAO) );
	filter.addAction( LivroBO.getFullAction(context, ACTION_DELETE_MARCACAO) );
	filter.addAction( LivroBO.getFullAction(context, ACTION_UPDATE_REALCE) );
	filter.addAction( LivroBO.getFullAction(context, ACTION_DELETE_REALCE) );
	// The permission argument means that only senders holding the app's broadcast permission reach
	// this receiver; the last argument null runs onReceive on the main thread.
	context.registerReceiver(receiver, filter, LivroBO.getBroadcastPermission(context), null);
    }

    /**
     * Sends an Intent to the Broadcast Receiver
     */
    public static void sendUpdate(Context context, Marcacao m) {
	Intent intent = new Intent(LivroBO.getFullAction(context, ACTION_UPDATE_MARCACAO));
	intent.putExtra(EXTRA_MARCACAO, m);
	// Only receivers holding the same permission get this broadcast.
	context.sendBroadcast(intent, LivroBO.getBroadcastPermission(context));
    }

    /**
     * Sends an Intent to the Broadcast Receiver
     */
    public static void sendDelete(Context context, Marcacao m) {
	Intent intent = new Intent(LivroBO.getFullAction(context, ACTION_DELETE_MARCACAO));
	intent.putExtra(EXTRA_MARCACAO, m);
	context.sendBroadcast(intent, LivroBO.getBroadcastPermission(context));
    }

    /**
     * Sends an Intent to the Broadcast Receiver
     */
    public static void sendUpdate(Context context, Realce r) {
	Intent intent = new Intent(LivroBO.getFullAction(context, ACTION_UPDATE_REALCE));
	intent.putExtra(EXTRA_REALCE, r);
	context.sendBroadcast(intent, LivroBO.getBroadcastPermission(context));
    }

    /**
     * Sends an Intent to the Broadcast Receiver
     */
    public static void sendDelete(Context context, Realce r) {
	Intent intent = new Intent(LivroBO.getFullAction(context, ACTION_DELETE_REALCE));
	intent.putExtra(EXTRA_REALCE, r);
	context.sendBroadcast(intent, LivroBO.getBroadcastPermission(context));
    }


}
