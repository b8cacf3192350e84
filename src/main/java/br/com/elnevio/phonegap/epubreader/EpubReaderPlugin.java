/*
 * Cordova plugin that lets the web layer open, download, check, remove and refresh EPUB books.
 * execute stores the call's action, arguments and callback in fields, then dispatches. Most
 * handlers copy those values into final locals and do their work on Cordova's thread pool, while
 * isEpubDownloaded answers on the calling thread. Opening a book records it both here and in
 * LivroBO, then starts HomeActivity on the UI thread. It also registers a receiver that relays
 * bookmark and highlight changes back to the JavaScript callbacks named in the open request.
 */
package br.com.elnevio.phonegap.epubreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.com.elnevio.phonegap.epubreader.bean.DownloadRequest;
import br.com.elnevio.phonegap.epubreader.bean.IsDownloaded;
import br.com.elnevio.phonegap.epubreader.bean.Livro;
import br.com.elnevio.phonegap.epubreader.bean.Marcacao;
import br.com.elnevio.phonegap.epubreader.bean.OpenRequest;
import br.com.elnevio.phonegap.epubreader.bean.Realce;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrevan.epubtest.HomeActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubReaderPlugin extends CordovaPlugin {

	public static final String ACTION_OPEN_BOOK = "requestOpenBook";
	public static final String ACTION_DOWNLOAD = "requestDownload";
	public static final String ACTION_IS_DOWNLOADED = "isDownloaded";
	public static final String ACTION_REMOVE = "remove";
	public static final String ACTION_REFRESH_BOOK = "refreshBook";
	
	/**
	 * Overwritten by every execute call, so background tasks copy what they need before a later
	 * call can replace it.
	 */
	private String action;
	private JSONArray args;
	private Activity activity;
	private CallbackContext callbackContext;
	
	private LivroReceiver livroReceiver;
	
	private OpenRequest openRequest;
	protected Livro openedLivro;
	/**
	 * serializeNulls makes null fields appear as JSON null instead of being dropped.
	 */
	private static Gson gson = new GsonBuilder().serializeNulls().create();
	
	private static String PACKAGE_NAME = null;

	
	public static Gson getGson() {
		return gson;
	}
	
	/** @return nome do pacote no aparelho */
	public static String getPackageName() { return PACKAGE_NAME; }
	
	/**
	 * Only the first context given sets the name, and later calls keep it.
	 */
	public static void setPackageName( Context c ) {
		if (PACKAGE_NAME == null) {
	        PACKAGE_NAME = c.getPackageName();
		}
	}

	
	/**
	 * Returning false for an unknown action lets Cordova report it as invalid. Valid actions
	 * return true at once, while their work may still be running in the background.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
		boolean validAction = true;
		
		this.action = action;
		this.args = args;
		this.callbackContext = callbackContext;
		this.activity = this.cordova.getActivity();
		
		MeuLog.log( "EpubReader execute " + action );
		
		// The package name must be set before any FileUtils path is built, since the storage
		// folder name is hashed from it.
		setPackageName( this.activity );
		
		if ( ACTION_OPEN_BOOK.equals( this.action ) ) {
			openBook();
		} else if ( ACTION_DOWNLOAD.equals( this.action ) ) {
			downloadEpub();
		} else if ( ACTION_IS_DOWNLOADED.equals( this.action ) ) {
			isEpubDownloaded();
		} else if ( ACTION_REMOVE.equals( this.action ) ) {
			removeBook();
		} else if ( ACTION_REFRESH_BOOK.equals( this.action ) ) {
			refreshBook();
		} else {
			validAction = false;
		}
		
		return validAction;
	}
	

	private void refreshBook() {
		MeuLog.log( "refreshBook called!" );
		final JSONArray args = this.args;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					OpenRequest refreshRequest = gson.fromJson(args.getJSONObject(0).toString(), OpenRequest.class);
					final Livro refreshLivro = refreshRequest.getLivro();
					MeuLog.log( "refreshBook openedLivro = " + EpubReaderPlugin.this.openedLivro );
					MeuLog.log("refreshBook refreshLivro = " + refreshLivro );
					
					// Só faz refresh se o livro atual estiver aberto
					if ( EpubReaderPlugin.this.openedLivro != null && refreshLivro != null && refreshLivro.getProdutoId() == EpubReaderPlugin.this.openedLivro.getProdutoId() ) {
						// The book must match the open one by produtoId, and the broadcast is
						// posted from the UI thread.
						EpubReaderPlugin.this.activity.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								ReaderBroadcastReceiver.sendRefreshBook( EpubReaderPlugin.this.activity, refreshLivro );
							}
						} );
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void removeBook() {
		final JSONArray args = this.args;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// Otherwise each array element is parsed as a Livro and only those books'
					// files are deleted; exceptions are only printed.
					if (args.length() == 0) {
						// vamos deletar todos os livros
						LivroBO.getInstance( EpubReaderPlugin.this.activity ).deleteAll();
					} else {
						Livro[] listToRemove = new Livro[args.length()];
						for (int i = 0; i < args.length(); i++) {
							listToRemove[i] = gson.fromJson(args.getJSONObject(i).toString(), Livro.class);
						}
						LivroBO.getInstance( EpubReaderPlugin.this.activity ).deleteBookFiles( listToRemove );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs synchronously and always answers success: a parse or lookup failure yields downloaded
	 * false, and livro stays null if the parsing itself failed.
	 */
	private void isEpubDownloaded() {
		IsDownloaded answer = new IsDownloaded();
		boolean isDownloaded;
		try {
			Livro livro = gson.fromJson( this.args.getJSONObject( 0 ).toString(), Livro.class );
			
			answer.setLivro( livro );
			isDownloaded = LivroBO.getInstance( this.activity ).isEpubDownloaded( livro );
			
		} catch (Exception e) {
			e.printStackTrace();
			isDownloaded = false;
		}

		answer.setDownloaded( isDownloaded );
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = answer.toJSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.callbackContext.success( jsonObject );
	}
	
	private void downloadEpub() {
		final JSONArray args = this.args;
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					DownloadRequest request = gson.fromJson(args.getJSONObject(0).toString(),
							DownloadRequest.class);
					
					// The plugin itself is handed to LivroBO, and any exception thrown here goes
					// to the error callback with its message.
					LivroBO.getInstance( EpubReaderPlugin.this.activity ).downloadEpub( request, EpubReaderPlugin.this );
					
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error( e.getMessage() );
				}
			}
		});
	}
	
	private void openBook() {
		final JSONArray args = this.args;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// um receiver necesário para enviar realces e marcações
				if ( EpubReaderPlugin.this.livroReceiver == null ) {
					// The receiver is registered once per plugin instance, on the first open, and
					// unregistered in onDestroy.
					EpubReaderPlugin.this.livroReceiver = new LivroReceiver();
					LivroBroadcastReceiver.register( EpubReaderPlugin.this.activity, EpubReaderPlugin.this.livroReceiver );
				}
				
				try {
					EpubReaderPlugin.this.openRequest = gson.fromJson(args.getJSONObject( 0 ).toString(),
							OpenRequest.class);
					
					EpubReaderPlugin.this.openedLivro = EpubReaderPlugin.this.openRequest.getLivro();
					// LivroBO must hold the open book before HomeActivity starts, because
					// CryptedContentHandler reads the decryption key from it while content loads.
					LivroBO.setOpenLivro( EpubReaderPlugin.this.openedLivro );
					
					EpubReaderPlugin.this.activity.runOnUiThread( new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent( EpubReaderPlugin.this.activity, HomeActivity.class );
							intent.putExtra( HomeActivity.EXTRA_LIVRO, EpubReaderPlugin.this.openedLivro );
							EpubReaderPlugin.this.activity.startActivity( intent );
						}
					} );
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	@Override
	public void onDestroy() {
		if ( this.livroReceiver != null ) {
			// Unregisters only if openBook ever registered the receiver.
			this.activity.unregisterReceiver( this.livroReceiver );
		}
	}

	// ------------ eventos de livros, marcações, etc ----------
	private class LivroReceiver extends LivroBroadcastReceiver {
		
		/**
		 * With callback onMark and JSON holding the escape \n, the script becomes onMark(
		 * '{"p":"a\\nb"}' ), so the JavaScript string still carries the JSON escape.
		 */
		private void callJavascript( String callback, String json ){
			// Livro de amostra não deve ter envio de bookmarks e highlights
			if ( EpubReaderPlugin.this.openedLivro.isAmostra() == false ) {
				// the JSON goes inside a JavaScript string literal: its escapes must survive it
				EpubReaderPlugin.this.webView.sendJavascript( callback + "( '" + json.replace( "\\", "\\\\" ) + "' );");
			}
		}
		
		@Override
		public void updateMarcacao( Marcacao marcacao ) {
			// Each event handler stamps the open book's produtoId on the item, serializes it with
			// gson and sends it to the matching callback name from the open request.
			marcacao.setProdutoId( openedLivro.getProdutoId() );
			String json = gson.toJson( marcacao );
			String callback = openRequest.getUpdateBookmarkCallback();
			callJavascript( callback, json );
		}
		
		@Override
		public void deleteMarcacao( Marcacao marcacao ) {
			marcacao.setProdutoId( openedLivro.getProdutoId() );
			String json = gson.toJson( marcacao );
			String callback = openRequest.getDeleteBookmarkCallback();
			callJavascript( callback, json );
		}
		
		@Override
		public void updateRealce( Realce realce ) {
			realce.setProdutoId( openedLivro.getProdutoId() );
			String json = gson.toJson( realce );
			String callback = openRequest.getUpdateHighlightCallback();
			callJavascript( callback, json );
		}
		
		@Override
		public void deleteRealce( Realce realce ) {
			realce.setProdutoId( openedLivro.getProdutoId() );
			String json = gson.toJson( realce );
			String callback = openRequest.getDeleteHighlightCallback();
			callJavascript( callback, json );
		}
		
	}

	
}
