package com.obmerel.facade;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.soltarel.demo.MainActivity;

import standin.ConfigServer;

/**
 * Test helper: starts of the app against the stand-in config server, reached through the http
 * service's proxy (the code's host names stay).
 */
public class RemoteConfigStarts {

	/** the stand-in answering from the given JSON; the http service's proxy points at it */
	public static ConfigServer serve(String answersJson) throws Exception {
		ConfigServer server = new ConfigServer(answersJson);
		CMainApp.mHttpService.setProxy("127.0.0.1", server.getPort());
		return server;
	}

	/** a new start of the app, as a device starts it: the application, then the launcher */
	public static MainActivity start() {
		CMainApp.gotoDestroy();
		((CMainApp) RuntimeEnvironment.getApplication()).onCreate();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** waits for the requests on the way and delivers their answers on the main thread */
	public static void awaitAnswers() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("$HttpRequestThread"))
				t.join(30000);
		}
		ShadowLooper.idleMainLooper();
	}
}
