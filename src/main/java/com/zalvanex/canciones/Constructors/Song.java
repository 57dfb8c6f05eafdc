/*
 * Data holder for one track shown in a list: cover URL, preview URL, name, author text and a track
 * id, plus a playing flag that callers change through setPlaying. The fragments here build each
 * Song with playing set to false, and with an empty preview_url when the track has none.
 */
package com.zalvanex.canciones.Constructors;

public class Song {
    String  photoUrl, preview_url, songName, author, spotifyID;
    boolean playing;

    /**
     * The parameter called name is stored in songName, which getSongName and setSongName read and
     * write.
     */
    public Song(String photoUrl, String preview_url, String name, String author, String spotifyID, boolean playing){
        this.photoUrl = photoUrl;
        this.preview_url = preview_url;
        this.songName = name;
        this.author = author;
        this.spotifyID = spotifyID;
        this.playing = playing;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSpotifyID() {
        return spotifyID;
    }

    public void setSpotifyID(String spotifyID) {
        this.spotifyID = spotifyID;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
