/*
 * Serialises BLE operations: the addCommand overloads enqueue BLECommand objects, and
 * triggerNextCommand sends the head of the queue through SendCommandToBLE, which maps each command
 * type to a BLEConnection call and returns an integer status. A status of 0 sets the in-progress
 * flag, and further triggers return null until a caller clears it with setCommandInProgress(false)
 * or clearQueue empties the queue. Non-write commands leave the queue before they are sent. Write
 * commands leave it after the send, unless a string write fails and retries remain. mCommandLock
 * guards the queue, the flag, the current command and the retry counter.
 */
package com.garrobex.blelib;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEQueueHandler {
	/**
	 * May be null; each send then returns status 1 without touching the queue entries' targets.
	 */
	BLEConnectionList mConnList;
	private boolean mCommandInProgress = false;
	/**
	 * Public, so outside code can take the same monitor. The monitor is reentrant, which lets the
	 * methods below call each other while holding it.
	 */
	public volatile Object mCommandLock = new Object();
	private BLECommand mCurrentCommand;

	private BLECommandQueue mQueue;
	
	private final int RETRY_COUNT_MAX = 3;
	/**
	 * One counter shared by all commands. It is reset whenever a write ends in anything but a
	 * retried failure.
	 */
	private int mRetryCount = 0;

	BLEQueueHandler(BLEConnectionList connList) {

		this.mConnList = connList;
		this.mQueue = new BLECommandQueue();
	}

	void setCommandInProgress(boolean status) {
		synchronized (mCommandLock) {
			mCommandInProgress = status;
			BLEService.gLogger.putt("BLEQueueHandler:setCommandInProgress=%B\n",status);
		}
	}

	boolean isCommandInProgress() {
		synchronized (mCommandLock) {
			return mCommandInProgress;
		}
	}

	/**
	 * removeContaining runs before the lock is taken. The in-progress flag is cleared only when
	 * the queue ends up empty, so entries for other addresses keep a pending command blocking.
	 */
	public void clearQueue(final String addr) {
		BLEService.gLogger.putt("BLEQueueHandler:clearQueue commands: %s\n",addr);
		mQueue.removeContaining(addr);
		synchronized (mCommandLock) {
			if (mQueue.size() == 0) {
				setCommandInProgress(false);
			}
		}
	}

	public BLECommand triggerNextCommand() {
		synchronized (mCommandLock) {
			// While a command is in progress, nothing is peeked or removed.
			if (!mCommandInProgress) {
				BLECommand command = this.processNextCommand();

				if (command != null) {
					// A nonzero status means the send failed, so the flag stays false and the next
					// trigger proceeds at once. For a failed string write, that next trigger
					// resends it.
					if (command.getStatus() == 0)
						setCommandInProgress(true);
				}
				return command;
			}
			BLEService.gLogger.putt("BLEQueueHandler:Command in progress, not triggering\n");
			return null;
		}
	}

	/**
	 * Removes the head, turning NoSuchElementException into null.
	 */
	BLECommand getNextCommand() {
		synchronized (mCommandLock) {
			try {
				return mQueue.dequeue();
			} catch (NoSuchElementException e) {
				return null;
			}
		}
	}

	/**
	 * Reads the head without removing it, with the same null-on-exception handling.
	 */
	BLECommand getNextElementCommand() {
		synchronized (mCommandLock) {
			try {
				return mQueue.peek();
			} catch (NoSuchElementException e) {
				return null;
			}
		}
	}

	BLECommand processNextCommand() {
		synchronized (mCommandLock) {
			final BLECommand command = getNextElementCommand();
			mCurrentCommand = command;
			// On an empty queue, the dequeue attempt just yields null, and the flag and current
			// command are cleared.
			if (command == null) {
				getNextCommand();
				setCommandInProgress(false);
				mCurrentCommand = null;
				return null;
			}
			
			// write commands stay at the head of the queue until their result is known
			if ((command.getType() != BLEcmdType.WRITE_BYTES) &&
				(command.getType() != BLEcmdType.WRITE_STRING))
				getNextCommand();
			
			int status = SendCommandToBLE(command);

			command.setStatus(status);
			BLEService.gLogger.putt("status :%d\n",status);
		
			if((command.getType() == BLEcmdType.WRITE_BYTES) ||
			   (command.getType() == BLEcmdType.WRITE_STRING)) {
				// Only status 8 (a failed WRITE_STRING) is retried; a failed WRITE_BYTES returns 9
				// and is removed. For example, with the counter at 0, three failures raise it to 3
				// and leave the command at the head each time. A fourth failure fails this test,
				// so the else branch resets the counter and removes the command.
				if( (status == 8)
				    &&  mRetryCount < RETRY_COUNT_MAX) {
					
					BLEService.gLogger.putt("BLEQueueHandler:processNextCommand. write error. (RetryCount=%d) \n",mRetryCount);
				
					if(mRetryCount < RETRY_COUNT_MAX) {
						mRetryCount++;
						BLEService.gLogger.putt("BLEQueueHandler:processNextCommand. mRetryCount < RETRY_COUNT_MAX \n");
					} else {
						getNextCommand();
					}
				} else {
					// Covers success, missing characteristic (10), no connection (2 or 3) and
					// exhausted retries.
					mRetryCount = 0;
					getNextCommand();
				}
			}
			
			return command;
		}
	}

	/**
	 * True only when a connection exists for addr and its getBleStatus() is 3.
	 */
	public boolean isGattConnected(String addr) {
		if (this.mConnList != null) {
			BLEConnection bc = this.mConnList.findByAddress(addr);
			if (bc != null && bc.getBleStatus() == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads fields by position: name is the device address, extra is the service UUID, argument is
	 * the characteristic UUID, and the notify flag doubles as the second argument to connect.
	 * Statuses: 0 success, 1 no list, 2 no connection, 3 not connected, 4–9 the failed call per
	 * type, 10 characteristic not found, 11 other types.
	 */
	int SendCommandToBLE(BLECommand command) {
		final String address = command.getName();
		final BLEcmdType type = command.getType();
		final boolean data = command.isNotify();
		final String service = command.getExtra();
		final String uuid = command.getArgument();
		int status;

		if (mConnList != null) {
			BLEConnection bc = mConnList.findByAddress(address);
			
			if(bc == null) {
				BLEService.gLogger.putt("Connection == null\n");
				status = 2;
			} else {
				// CONNECT is the only type sent without an established GATT connection.
				if ((type == BLEcmdType.CONNECT) || isGattConnected(address)) {
					BluetoothGattCharacteristic c = null;
					
					if (uuid != null) {
						// A non-empty service narrows the search to that service. Otherwise the
						// characteristic is found by its UUID alone.
						if (service != null && service.length() > 0) {
							c = bc.getCharacteristic2(service, uuid);
						} else {
							c = bc.findCharacteristic(uuid);
						}
					}

					// Used only in the log text; it stays empty when no characteristic was found.
					String name = "";
					if (c != null) {
						name = BLEGattAttributes.lookup(uuid, "Unknown device");
					}

					String msg = String.format("SendBLECommand.[characteristic=%s]:\n[addr=%s] [type=%s]\n",
							name, address, type.toString());

					switch (type) {
					case DISCONNECT:
						msg += " DISCONNECT\n";
						if (bc.disconnect()) {
							status = 0;
						} else {
							status = 5;
						}
						break;

					case NOTIFY:
						if (c != null) {
							msg += String.format(" NOTIFY: %B\n", command.isNotify());
							if (bc.setCharacteristicNotification(c, command.isNotify())) {
								status = 0;
							} else {
								status = 6;
							}
						} else {
							status = 10;
						}
						break;
					case READ:
						if (c != null) {
							msg += " READ\n";
							if (bc.readCharacteristic(c)) {
								status = 0;
							} else {
								status = 7;
							}
						} else {
							status = 10;
						}
						break;
					case WRITE_STRING:
						if (c != null) {
							String write = command.getOptions();
							msg += String.format(" WRITE_STRING[%d]: %s\n", write.length(), write);
							c.setValue(write);
							if (bc.writeCharacteristic(c)) {
								status = 0;
							} else {
								status = 8;
							}
						} else {
							status = 10;
						}
						break;
					case WRITE_BYTES:
						if (c != null) {
							// array() returns the whole backing array, ignoring position and
							// limit, so every byte in it is logged and written.
							byte[] b = (command.getPayload()).array();
							msg += String.format(" WRITE_BYTES:[%d] ", b.length);
							for (int i = 0; i < b.length; i++) {
								// Each byte is printed as two hex digits, so bytes 0x01 and 0xA0
								// log as "[01][A0]".
								msg += String.format("[%02X]", b[i]);
							}
							msg += "\n";
							c.setValue(command.getPayload().array());
							if (bc.writeCharacteristic(c)) {
								status = 0;
							} else {
								status = 9;
							}
						} else {
							status = 10;
						}
						break;
					case CONNECT:
						msg += " CONNECT\n";
						if (bc.connect(address, data)) {
							status = 0;
						} else {
							status = 4;
						}
						break;
					default:
						status = 11;
						break;
					}
					
					BLEService.gLogger.putt(msg);
				} else {
					BLEService.gLogger.putt("GATT == null\n");
					status = 3;
				}
			}
		} else {
			BLEService.gLogger.putt("ConnectionList == null\n");

			status = 1;
		}
		BLEService.gLogger.putt("*** BLEQueueHandler:SendCommandToBLE.End. Status:%d ****\n", status);
		return status;
	}

	/**
	 * Each overload builds a BLECommand from its arguments and enqueues it under the lock,
	 * returning the result of enqueue.
	 */
	boolean addCommand(final String addr, final BLEcmdType type) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type);
			return mQueue.enqueue(command);
		}
	}

	boolean addCommand(final String addr, final BLEcmdType type, final boolean autoconnect) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type, autoconnect);
			return mQueue.enqueue(command);
		}
	}

	boolean addCommand(final String addr, final BLEcmdType type, final String uuid_1) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type, uuid_1);
			return mQueue.enqueue(command);
		}
	}

	boolean addCommand(final String addr, final BLEcmdType type, final String uuid_1, final boolean flag) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type, uuid_1, flag);
			return mQueue.enqueue(command);
		}
	}

	boolean addCommand(final String addr, final BLEcmdType type, final String ext, final String uuid_1,
                       final boolean enable) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type, ext, uuid_1, enable);
			return mQueue.enqueue(command);
		}
	}

	boolean addCommand(final String addr, final BLEcmdType type, final String ext, final String uuid_1) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type, ext, uuid_1);
			return mQueue.enqueue(command);
		}
	}

	boolean addCommand(final String addr, final BLEcmdType type, final String ext, final String uuid_1, final String uuid_2) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type, ext, uuid_1, uuid_2);
			return mQueue.enqueue(command);
		}
	}

	boolean addCommand(final String addr, final BLEcmdType type, final String uuid, final ByteBuffer payload) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type, uuid, payload);
			return mQueue.enqueue(command);
		}
	}

	boolean addCommand(final String addr, final BLEcmdType type, final String ext, final String uuid, final ByteBuffer payload) {
		synchronized (mCommandLock) {
			BLECommand command = new BLECommand(addr, type, ext, uuid, payload);
			return mQueue.enqueue(command);
		}
	}
	/**
	 * Resets only the retry counter.
	 */
	private void resetBuffers() {
		mRetryCount = 0;
	}
}
