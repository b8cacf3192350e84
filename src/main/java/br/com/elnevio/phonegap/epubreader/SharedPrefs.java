/*
 * Stores a single product id in the app's default shared preferences, where -1 marks an absent
 * value.
 */
package br.com.elnevio.phonegap.epubreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefs {
	
	private static String KEY_AMOSTRA_LIVRO_ID = "KEY_AMOSTRA_LIVRO_ID";
	
	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static Long getAmostraLivroId(Context context){
		long id = getPrefs(context).getLong(KEY_AMOSTRA_LIVRO_ID, -1);
		// A stored id of -1 reads back as null, the same as when nothing was ever saved.
		return id == -1 ? null : Long.valueOf(id);
	}
	
	public static void setAmostraLivroId(Context context, long produtoId){
		// commit() writes synchronously before returning.
		getPrefs(context).edit().putLong(KEY_AMOSTRA_LIVRO_ID, produtoId).commit();
	}
}
