/*
 * Shows a fullscreen start screen that runs setup now or after a 3-second delay, then binds to
 * LocalService. Once connected, an AsyncTask has the service prepare the book passed in the
 * intent, updates its data in the background, reloads book information, and finds the matching
 * BookInformation by code. It then opens BookViewActivity with that book's data and the current
 * settings and finishes itself. onDestroy cancels any pending delayed start and unbinds.
 */
package com.syrevan.epubtest;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import br.com.zallafen.vivadireito.R;
import br.com.elnevio.phonegap.epubreader.LivroBO;
import br.com.elnevio.phonegap.epubreader.bean.Livro;

import com.syrevan.epub.BookInformation;
import com.syrevan.epub.Setting;

import java.util.Timer;

public class HomeActivity extends Activity {

    public static final String EXTRA_LIVRO = "EXTRA_LIVRO";
    public static final String EXTRA_LOAD_DELAY = "EXTRA_LOAD_DELAY";

	SkyApplication app;
	boolean isBound = false;
	LocalService localService = null;
	Timer startTimer = null;
	/**
	 * Runs the delayed start; onDestroy clears its callbacks so finishCreate cannot run after the
	 * activity is gone.
	 */
	Handler startHandler = new Handler();

	Intent serviceIntent;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			LocalService.LocalBinder binder = (LocalService.LocalBinder) service;

			localService = binder.getService();
			isBound = true;

            // The book task starts only after the service is connected, because every step of it
            // calls localService.
            livroAsyncTask = new LivroAsyncTask();
            livroAsyncTask.execute();

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			isBound = false;
		}
	};

	SkyUtility skyUtility;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_new_home);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        app = SkyApplication.getInstance(this);

        // Must be read before binding, since the task launched on connection uses it.
        mLivro = (Livro) getIntent().getSerializableExtra(EXTRA_LIVRO);
        boolean waitToStart = getIntent().getBooleanExtra(EXTRA_LOAD_DELAY, false);

        if (waitToStart) {
            startHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishCreate();
                }
            }, 3000);
        }
        else {
            finishCreate();
        }
	}

	public void finishCreate()
	{

		skyUtility = new SkyUtility(this);
		// Setup and Setting.prepare run before binding, so they are done before the book task
		// starts.
		skyUtility.makeSetup();

		Setting.prepare();
		doBindService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		startHandler.removeCallbacksAndMessages(null);
		doUnbindService();
	}

	void doBindService() {
		Intent intent = new Intent(this, LocalService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// Set right after the bind request, before the connection callback, so onDestroy still
		// unbinds if destroyed while connecting.
		isBound = true;
	}

	void doUnbindService() {
		// Stays false if the activity is destroyed before a delayed start binds, so no unbind is
		// attempted.
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
		}
	}


	public void openBookViewer(BookInformation bi) {
		Intent intent = new Intent(this, BookViewActivity.class);
		intent.putExtra("BOOKCODE", bi.bookCode);
		// The title comes from the Livro, not from the book information.
		intent.putExtra("TITLE", mLivro.getTitulo());
		intent.putExtra("AUTHOR", bi.creator);
		intent.putExtra("BOOKNAME", bi.fileName);
		// A right-to-left book that has not been read opens at position 1.0; otherwise the saved
		// position is used.
		if (bi.isRTL && !bi.isRead) {
			intent.putExtra("POSITION", 1.0);
		} else {
			intent.putExtra("POSITION", bi.position);
		}
		intent.putExtra("THEMEINDEX", app.setting.theme);
        intent.putExtra("DOUBLEPAGED", app.setting.doublePaged);
		intent.putExtra("transitionType", app.setting.transitionType);
		intent.putExtra("GLOBALPAGINATION", app.setting.globalPagination);
		
		intent.putExtra("RTL", bi.isRTL);
		intent.putExtra("VERTICALWRITING", bi.isVerticalWriting);

        intent.putExtra(EXTRA_LIVRO, mLivro);
		
		startActivity(intent);
	}

    private Livro mLivro;
    private LivroAsyncTask livroAsyncTask;
    private class LivroAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds -1 until the service prepares the book.
         */
        private int bookCode = -1;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so bookCode is set before the
            // background update uses it.
            bookCode = localService.prepareBook(mLivro);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LivroBO.getInstance(HomeActivity.this).updateBookData(bookCode, mLivro);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reloading refreshes app.bis, which the search below relies on to contain the
            // prepared book.
            localService.reloadBookInformations();

            BookInformation bookInformation = null;
            for (BookInformation b : app.bis) {
                if (b.bookCode == bookCode) {
                    bookInformation = b;
                    break;
                }
            }
            openBookViewer(bookInformation);
            // Finishing removes this screen, so going back from the viewer does not return here.
            finish();
        }
    }


}
