/*
 * Base activity that plays a looping bundled track from onCreate, with volume keys set to the
 * music stream, and releases the static shared player in onDestroy.
 */
package com.renmero.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renmero.R;

public class BaseMusicActivity extends AppCompatActivity{
    public static MediaPlayer player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player = MediaPlayer.create(this,R.raw.gaoshanliushui);
        player.setLooping(true);
        player.start();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
