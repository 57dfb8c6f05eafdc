/*
 * Plain data holder for one history entry. The constructor takes every field in a fixed order, and
 * each field has a matching getter and setter with no checks, so null or empty values pass through
 * unchanged. The fields are package-private, so classes in the same package can also read or write
 * them directly.
 */
package com.zalvanex.canciones.Constructors;

public class History {
    /**
     * Numeric key of the entry, kept apart from the string fields; nothing here checks it for
     * uniqueness or range.
     */
    int table_id;
    String urlPhoto, iscr, title, artist, spotify_id, deezer_id, youtube_id, findDate;

    /**
     * Argument order matters because eight of the nine parameters are Strings: swapping title and
     * artist, for example, still compiles but stores each in the other's field.
     */
    public History(int table_id, String urlPhoto, String iscr, String title, String artist, String spotify_id, String deezer_id, String youtube_id, String findDate){
        this.table_id = table_id;
        this.urlPhoto = urlPhoto;
        this.iscr = iscr;
        this.title = title;
        this.artist = artist;
        this.spotify_id = spotify_id;
        this.deezer_id = deezer_id;
        this.youtube_id = youtube_id;
        this.findDate = findDate;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    public String getIscr() {
        return iscr;
    }

    public void setIscr(String iscr) {
        this.iscr = iscr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSpotify_id() {
        return spotify_id;
    }

    public void setSpotify_id(String spotify_id) {
        this.spotify_id = spotify_id;
    }

    public String getDeezer_id() {
        return deezer_id;
    }

    public void setDeezer_id(String deezer_id) {
        this.deezer_id = deezer_id;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    public void setYoutube_id(String youtube_id) {
        this.youtube_id = youtube_id;
    }

    public String getFindDate() {
        return findDate;
    }

    public void setFindDate(String findDate) {
        this.findDate = findDate;
    }
}
