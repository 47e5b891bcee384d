/*
 * Empty fragment with only the required public no-argument constructor.
 */
package com.garrobex.mobileattendance;

import android.support.v4.app.Fragment;

public class SessionFragment extends Fragment {
    public SessionFragment() {}
}
