/*
 * Plays a sound URI as a ringtone, allowing only one at a time through the shared static ringtone
 * field. While one is still playing, a high-priority request stops it and plays the new sound, and
 * any other request is dropped.
 */
package com.garrobex.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class SoundManager {
    static Ringtone ringtone = null;

    public static void doPlaysound(Context context, String strSoundUri, boolean bHighPriority){
        SdmHandler.gLogger.putt("doPlaysound: %s\n",strSoundUri);

        if(strSoundUri.length()==0)
            return;

        Uri uri=Uri.parse(strSoundUri);
        if(uri!=null) {
            SdmHandler.gLogger.putt("try to play [HighPriority=%B]: %s\n", bHighPriority, strSoundUri);
            if (ringtone != null && ringtone.isPlaying()) {
                if(bHighPriority) {
                    ringtone.stop();
                }
                else {
                    SdmHandler.gLogger.putt("try to play skipped\n");
                    return;
                }
            }
            // The field is replaced even when getRingtone returns null, and the next call then
            // finds nothing playing.
            ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        }
        else
            SdmHandler.gLogger.putt("Can't play audio uri is null \n");
    }
}
