package com.zallalio.barcode;

class BCRConfigStore$ActiveState$1 implements Runnable{
	BCRConfigStore.ActiveState state;

	@Override
	public void run() {
		// The current config is written out before completion is reported to the store's state
		// machine.
		BCRConfigStore.flushStoreConfig(state.store, state.store.config);
		state.store.sendMessage(BCRInterfaceManager.CMD_SET_BCR_CONFIG_COMPLETED);
	}
}
