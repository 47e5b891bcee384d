/*
 * Runs a StateMachine that holds the reader configuration. It has a default parent state with
 * inactive and active children, and it starts in the inactive state. create builds and starts the
 * machine. loadConfig then reads the configuration file; if that fails, it posts
 * CMD_SET_BCR_CONFIG with a fresh BCRConfig to the machine's own handler. FlushConfigRunnable
 * writes the store's current config and then posts CMD_SET_BCR_CONFIG_COMPLETED.
 */
package com.zallalio.barcode;

import android.content.Context;
import android.os.Messenger;

import com.android.internal.util.AsyncChannel;
import com.android.internal.util.State;
import com.android.internal.util.StateMachine;

class BCRConfigStore extends StateMachine {

	private static final String configPath = BCRConfig.BCRCONFIG_PATH;
	private Context context;

	private State defaultState = new DefaultState();
	private State inactiveState = new InactiveState();
	private State activeState = new ActiveState();

	BCRConfig config = null;
	private AsyncChannel asyncChannel = new AsyncChannel();

	static void flushStoreConfig(BCRConfigStore store, BCRConfig config) {
		store.flushConfig(config);
	}

	BCRConfigStore(Context context) {
		super("BCRConfigStore");
		this.context = context;

		addState(defaultState);
		addState(inactiveState, defaultState);
		addState(activeState, defaultState);

		setInitialState(inactiveState);
	}

	public static BCRConfigStore create(Context context) {
		BCRConfigStore bcrcs = new BCRConfigStore(context);
		// The machine is started before it is returned, so it is already running when loadConfig
		// posts its fallback message.
		bcrcs.start();
		return bcrcs;
	}

	void loadConfig() {
		BCRConfig bcrConfig = new BCRConfig();

		// On success, the loaded config replaces the field; on failure, config keeps its previous
		// value.
		if (bcrConfig.loadBCRConfig(configPath)) {
			// success
			config = bcrConfig;
		} else {
			// load error, set default config
			sendSetConfig();
		}
	}

	Messenger getMessenger() {
		// Each call wraps the same handler in a new Messenger.
		return new Messenger(getHandler());
	}

	class DefaultState extends State {

	}

	class InactiveState extends State {

	}

	class ActiveState extends State {
		// the store this state belongs to
		final BCRConfigStore store = BCRConfigStore.this;
	}

	static class FlushConfigRunnable implements Runnable{
		BCRConfigStore.ActiveState state;

		@Override
		public void run() {
			// Flushes whatever store.config holds at run time. The state field must be set before
			// run is called.
			BCRConfigStore.flushStoreConfig(state.store, state.store.config);
			state.store.sendMessage(BCRInterfaceManager.CMD_SET_BCR_CONFIG_COMPLETED);
		}
	}

	private void flushConfig(BCRConfig config) {
		config.flush();
	}

	private void sendSetConfig() {
		sendMessage(BCRInterfaceManager.CMD_SET_BCR_CONFIG, new BCRConfig());
	}

}
