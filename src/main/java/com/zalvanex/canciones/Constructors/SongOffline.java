/*
 * Data holder for a saved audio item: a name, a path and a recorded date, all kept as Strings,
 * plus a playing flag, each with an unchecked getter and setter.
 */
package com.zalvanex.canciones.Constructors;

public class SongOffline {
    String audioName, audioPath, recordedDate;
    boolean playing;

    /**
     * Values are stored as given; recordedDate is not parsed, so its format is whatever the caller
     * passes.
     */
    public SongOffline(String audioName, String audioPath, String recordedDate, boolean playing){
        this.audioName = audioName;
        this.audioPath = audioPath;
        this.recordedDate = recordedDate;
        this.playing = playing;
    }


    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getRecordedDate() {
        return recordedDate;
    }

    public void setRecordedDate(String recordedDate) {
        this.recordedDate = recordedDate;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
