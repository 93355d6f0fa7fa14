/*
 * Plays one audio file at a time through a single static MediaPlayer, so all callers share its
 * pause and release state. play resets and reuses the player, or first creates it with an error
 * handler that resets it. resume works only after pause has set the flag, and release drops the
 * player so the next play creates a new one.
 */
package com.bramenex.control;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundPlayer {

    private static MediaPlayer player;
    public static boolean paused = false;
    public static void pause(){
        if(player==null || !player.isPlaying())return;
        player.pause();
        paused = true;
    }
    public static void release(){
        if(player!=null){
            player.release();
            player =null;
        }
    }

    public static void resume(){
        if(player==null || !paused)return;
        player.start();
        paused = false;
    }

    public static void play(String path,MediaPlayer.OnCompletionListener listener){


        if(player==null){
            player = new MediaPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener(){


                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    player.reset();
                    return false;
                }
            });
        }else{
            player.reset();
        }
        try{
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(listener);
            player.setDataSource(path);
            player.prepare();
            player.start();
        }catch(Exception e){
            e.printStackTrace();
            // Even when setup fails, the caller's completion listener still runs, so code waiting
            // for playback to end is not left waiting.
            if(listener!=null){
                listener.onCompletion(player);
            }
        }
    }

}
