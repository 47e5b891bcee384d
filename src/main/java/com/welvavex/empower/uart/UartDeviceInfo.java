/*
 * Describes one UART device as a bay index plus its UsbDevice, and carries it across binder calls
 * as a Parcelable. writeToParcel writes a version marker, then the index, then the device. The
 * private Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.welvavex.empower.uart;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

public class UartDeviceInfo implements Parcelable {
	private static final String TAG = "UartDeviceInfoApi";

	private static final int CLASS_VERSION = 4098;

	private final int mBayIndex;

	private final UsbDevice mUsbDevice;

	public UartDeviceInfo(final int bayIndex, @NonNull final UsbDevice usbDevice) {
		Util.checkNotNull(usbDevice);
		mBayIndex = bayIndex;
		mUsbDevice = usbDevice;
	}

	private UartDeviceInfo(final Parcel in) {
		// On a version mismatch nothing more is read, and the result has bay index -1 and a null
		// UsbDevice, so getUsbDevice can return null.
		if (in.readInt() != CLASS_VERSION) {
			Log.e(TAG,"Class version mismatch");
			mBayIndex = -1;
			mUsbDevice = null;
			return;
		}

		mBayIndex = in.readInt();
		mUsbDevice = (UsbDevice) in.readParcelable(UsbDevice.class.getClassLoader());
	}

	public static final Parcelable.Creator<UartDeviceInfo> CREATOR = new Parcelable.Creator<UartDeviceInfo>() {
		UartDeviceInfo build(Parcel in) {
			return new UartDeviceInfo(in);
		}

		UartDeviceInfo[] allocate(int size) {
			return new UartDeviceInfo[size];
		}

		@Override
		public UartDeviceInfo createFromParcel(Parcel source) {
			return build(source);
		}

		@Override
		public UartDeviceInfo[] newArray(int size) {
			return allocate(size);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The marker must come first because the reading constructor checks it before consuming
		// any other field.
		dest.writeInt(CLASS_VERSION);
		dest.writeInt(mBayIndex);
		dest.writeParcelable(mUsbDevice, 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getBayIndex() {
		return mBayIndex;
	}

	public UsbDevice getUsbDevice() {
		return mUsbDevice;
	}

}
