package com.garrobex.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.garrobex.mobileattendance.MainActivity;

import java.io.IOException;

@SuppressWarnings({"deprecation"})
public class MyAudioPlayer {
    public static void playsound(Activity act, String strSound) {
        MainActivity.gLogger.putt("AttendeeCheckinMainActivity playsound: %s\n",strSound);

        MediaPlayer mMediaPlayer=null;

        // An empty name plays nothing.
        if(strSound.length()==0)
            return;

        String strSoundFile=strSound;
        if(strSound.contains("content://")==false && strSound.contains("sdcard")==false) {                                                                                          //try to find sound by it's title
            RingtoneManager ringtoneMgr = new RingtoneManager(act);                                                   //try to find sound in system's ringtones
            ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor alarmsCursor = ringtoneMgr.getCursor();
            alarmsCursor.moveToFirst();
            do {
                String strTitle=alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // This is a substring match and the loop does not stop at a hit, so when several
                // titles contain the text the last one in cursor order wins; e.g. "Beep" matching
                // "Beep" and later "Beep 2" yields the URI of "Beep 2".
                if(strTitle.contains(strSound)) {
                    strSoundFile = alarmsCursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                    MainActivity.gLogger.putt("sound found:%s\n", strSoundFile);
                }
            } while(alarmsCursor.moveToNext());
            alarmsCursor.close();
        }

        Uri alert =Uri.parse(strSoundFile);
        MainActivity.gLogger.putt("AttendeeCheckinMainActivity try to play: %s\n",alert.toString());

        int rreadyState=0;
        if(rreadyState==0) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.stop();
        } else {
            mMediaPlayer.reset();
        }
        try
        {
            // Errors here are only logged and the method carries on to the volume check.
            mMediaPlayer.setDataSource(act, alert);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch(SecurityException e) {
            e.printStackTrace();
        } catch(IllegalStateException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        AudioManager audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);

        // If the notification volume is zero, the player is released unused, so nothing is heard
        // and neither listener runs.
        if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)!=0)
        {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mMediaPlayer.setLooping(false);
            try {
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        MainActivity.gLogger.putt("AttendeeCheckinMainActivity prepared\n");
                    }
                });
                // No reference to the player outlives this method, so it is released here when
                // playback ends.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                // prepare() is synchronous, so start() follows at once; if either throws, the
                // catch blocks release the player instead of leaving it held.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            }
        } else {
            mMediaPlayer.release();
        }
    }
}
