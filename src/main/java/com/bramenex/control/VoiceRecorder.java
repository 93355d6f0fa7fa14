/*
 * Records microphone audio into AMR-NB files with random UUID names inside one directory, through
 * a single lazily created instance. start opens a fresh MediaRecorder, releasing any earlier one,
 * and tells the listener once recording runs. stop releases the recorder, and cancel also deletes
 * the file from the last start. getVolume turns the recorder's peak amplitude into a level from 1
 * to max.
 */
package com.bramenex.control;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

public  class VoiceRecorder {

    private static VoiceRecorder instance;
    private MediaRecorder recorder;
    private String outputPath;

    private String directory;
    private boolean recording;

    private VoiceRecorder(String dir){
        this.directory=dir;
    }

    /**
     * The dir argument only counts on the first call; later calls return the existing instance
     * with its first directory.
     */
    public static VoiceRecorder getInstance(String dir){
        if(instance==null){
            synchronized (VoiceRecorder.class){
                if(instance==null){
                    instance=new VoiceRecorder(dir);
                }
            }
        }
        return instance;
    }

    private String newFileName(){
        return UUID.randomUUID().toString()+".amr";
    }

    public String getOutputPath(){
        return this.outputPath;
    }
    /**
     * Failures are swallowed: recording stays false, the recorder is released and the listener is
     * not called, although outputPath already names the new file.
     */
    public void start(){

        try {
            recording=false;
            File dir=new File(directory);
            if(!dir.exists())
                dir.mkdirs();
            String fileName=newFileName();
            File temp=new File(dir,fileName);
            this.outputPath=temp.getAbsolutePath();
            if(recorder!=null){
                recorder.release();
            }
            recorder=new MediaRecorder();
            recorder.setOutputFile(temp.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            recording=true;
            if(listener!=null){
                listener.onRecordStart();
            }
        }catch (Exception ex){
            recording=false;
            if(recorder!=null){
                recorder.release();
                recorder=null;
            }
        }
    }

    public void stop(){
        try {
            // If recorder is null or MediaRecorder.stop throws, the catch still releases any
            // recorder and clears the field.
            recorder.stop();
            recorder.release();
            recorder=null;
        } catch (Exception ex) {
            if(recorder!=null){
                recorder.release();
                recorder=null;
            }
        }
    }
    public OnStartListener listener;
    public void setListener(OnStartListener listener){
        this.listener=listener;
    }
    /** Told when recording has started. (An Activity may listen too, so the name is not onStart.) */
    public interface OnStartListener{
        void onRecordStart();
    }
    public int getVolume(int max){
        if(recording){
            try {
                // getMaxAmplitude gives the peak since its last call, from 0 to 32767, so the
                // result runs from 1 to max. For example, max 10 and amplitude 16384 give 1 +
                // 163840/32768 = 6.
                return 1+max*recorder.getMaxAmplitude()/32768;
            }catch (Exception ex){
                return 1;
            }
        }else{
            return 1;
        }
    }

    public void cancel() {
        stop();
        if(outputPath!=null){
            // Deletes the file from the last start and forgets its path, so getOutputPath returns
            // null afterwards.
            new File(outputPath).delete();
            outputPath=null;
        }
    }
}
