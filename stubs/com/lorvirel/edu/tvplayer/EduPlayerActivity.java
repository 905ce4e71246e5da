/*
 * Plain stand-in for the player library's screen, a library no registry serves. It keeps the
 * intent contract: plays playList[playIndex] in a VideoView and goes on to the next item when one
 * completes; an item not bought starts its buyAction with its buyBundle instead; Back returns
 * RESULT_OK with playIndex, playedTime, durationTime and mediaObject.
 */
package com.lorvirel.edu.tvplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.lorvirel.edu.tvplayer.bean.MediaBean;

import java.util.ArrayList;

public class EduPlayerActivity extends Activity {
    private VideoView videoView;
    private ArrayList<MediaBean> playList;
    private int playIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        playList = getIntent().getParcelableArrayListExtra("playList");
        videoView.setOnCompletionListener(mp -> {
            if (playIndex + 1 < playList.size()) {
                play(playIndex + 1);
            }
        });
        play(getIntent().getIntExtra("playIndex", 0));
    }

    private void play(int index) {
        playIndex = index;
        MediaBean media = playList.get(index);
        if ("0".equals(media.isBuy)) {
            videoView.setVideoURI(Uri.parse(media.playUrl));
            videoView.start();
        } else {
            videoView.stopPlayback();
            Intent buy = new Intent(media.buyAction);
            if (media.buyBundle != null) {
                buy.putExtras(media.buyBundle);
            }
            startActivity(buy);
        }
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("playIndex", playIndex);
        result.putExtra("playedTime", (long) videoView.getCurrentPosition());
        result.putExtra("durationTime", (long) videoView.getDuration());
        result.putExtra("mediaObject", playList.get(playIndex));
        setResult(RESULT_OK, result);
        finish();
    }
}
