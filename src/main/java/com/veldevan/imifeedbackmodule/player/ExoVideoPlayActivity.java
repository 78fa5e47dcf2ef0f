/*
 * Shows the activity_exo_video_play layout as its screen; onCreate only inflates that layout and
 * adds no playback logic of its own.
 */
package com.veldevan.imifeedbackmodule.player;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.imifeedbackmodule.R;

public class ExoVideoPlayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exo_video_play);
    }
}
