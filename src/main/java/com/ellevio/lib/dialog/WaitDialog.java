/*
 * Holds one static ProgressDialog reference shared by the class, starting as null.
 */
package com.ellevio.lib.dialog;

import android.app.ProgressDialog;

public class WaitDialog {
	private static ProgressDialog progressDialog = null;
}
