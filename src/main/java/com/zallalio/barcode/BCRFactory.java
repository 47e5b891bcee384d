/*
 * Sets up the barcode reader stack once, on a Looper thread. First it claims a local socket name
 * to keep a second instance from running, retrying if the name is taken. Then it creates the
 * config store, the BCR commands object, the interface manager and the tracker. getDefault returns
 * the commands object only on the Looper thread that ran makeDefault.
 */
package com.zallalio.barcode;

import android.content.Context;
import android.net.LocalServerSocket;
import android.os.Looper;

import java.io.IOException;

public class BCRFactory {
	static final String LOG_TAG = "BCRFactory";

	protected static Looper sLooper;
	protected static Context sContext;
	protected static BCRBaseCommands sCommandsInterface = null;
	protected static BCRTracker sTracker = null;
	protected static boolean sMadeDefaults = false;

	static final int SOCKET_OPEN_RETRY_MILLIS = 2 * 1000;
	static final int SOCKET_OPEN_MAX_RETRY = 3;

	public static void makeDefault(Context context) {
		synchronized (BCRFactory.class) {
			if (sMadeDefaults) {
				return;
			}

			sLooper = Looper.myLooper();
			sContext = context;

			if (sLooper == null) {
				throw new RuntimeException("BCRFactory.makeDefault must be called from Looper thread");
			}

			// Trace: attempts 1 to 3 fail and sleep 2000 ms each; when attempt 4 fails, 4 > 3
			// throws. That is four tries at most and about 6 seconds of waiting in total.
			int retryCount = 0;
			for (;;) {
				boolean hasException = false;
				retryCount++;

				try {
					// binding the socket name fails while another instance holds it
					new LocalServerSocket("com.zallalio.barcode");
				} catch (IOException ex) {
					hasException = true;
				}

				if (!hasException) {
					BCRConfigStore bcrss = BCRConfigStore.create(context);
					// The configuration is loaded before BCR and the interface manager are built,
					// so both start with it in place.
					bcrss.loadConfig();

					sCommandsInterface = new BCR(context);
					BCRInterfaceManager.init(sCommandsInterface, bcrss);
					sTracker = new BCRTracker(sCommandsInterface);

					sMadeDefaults = true;
					break;
				} else if (retryCount > SOCKET_OPEN_MAX_RETRY) {
					throw new RuntimeException("BCRFactory probably already running");
				} else {
					// sleep and retry
					try {
						Thread.sleep(SOCKET_OPEN_RETRY_MILLIS);
					} catch (InterruptedException er) {
					}
				}
			}
		}
	}

	public static BCRBaseCommands getDefault() {
		// Compares with the Looper captured in makeDefault, so even a different Looper thread is
		// rejected.
		if (sLooper != Looper.myLooper()) {
			throw new RuntimeException("BCRFactory.getDefault must be called from Looper thread");
		}

		if (!sMadeDefaults) {
			throw new IllegalStateException("Default bcr haven't been made yet!");
		}
		return sCommandsInterface;
	}
}
