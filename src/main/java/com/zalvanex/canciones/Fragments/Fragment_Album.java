/*
 * Shows one album's details and track list from the Spotify Web API. onCreateView inflates the
 * shared info layout, reads the album id and a bearer token from the fragment arguments, wires the
 * listen button to open the album page and starts loadAlbum on a new thread. loadAlbum sends one
 * GET request through its own Volley queue; the response callback fills the title and release
 * date, turns each track into a Song and hands the list to an AdapterSong on the RecyclerView. The
 * token field is set in onCreateView and read later by getHeaders when the request is sent.
 */
package com.zalvanex.canciones.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvanex.canciones.Class.AdapterSong;
import com.zalvanex.canciones.Constructors.Song;
import com.zalvanex.canciones.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Album extends Fragment {
    RecyclerView recycleSongs;
    View v;
    AdapterSong adapterSong;
    String token = "";
    TextView AlbumName;
    TextView CopyRight;
    TextView OutDate;
    Button listenSpotify;

    public Fragment_Album(){}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.tabbed_dialog_info, container, false);
        AlbumName = v.findViewById(R.id.title);
        OutDate = v.findViewById(R.id.releaseDate);
        recycleSongs = v.findViewById(R.id.recycler_view);
        CopyRight = v.findViewById(R.id.copyRight);
        listenSpotify = v.findViewById(R.id.listenOnBtn);

        // Without arguments nothing is loaded and the listen button gets no click listener;
        // missing keys default to an empty string.
        if(getArguments() != null){
            String spotify_album_id = getArguments().getString("song_spotify_id", "");
            token = getArguments().getString("private_key", "");

            listenSpotify.setOnClickListener(view -> {
                Intent spotifyAlbum = new Intent(Intent.ACTION_VIEW, Uri.parse("https://open.spotify.com/album/" + spotify_album_id));
                spotifyAlbum.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(spotifyAlbum);
            });

            new Thread(() -> loadAlbum("https://api.spotify.com/v1/albums/" + spotify_album_id)).start();
        }
        return v;
    }

    void loadAlbum(String url){
        ArrayList<Song> songList = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // The queue serves this one request, so it stops once the request is finished.
        queue.addRequestEventListener((request, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });

        StringRequest changeRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Each field is read in its own try block, so a missing or wrong-typed key skips
                // only that field; an empty name leaves the layout's own title text.
                try {
                    if(!jsonObject.getString("name").equals(""))
                        AlbumName.setText(jsonObject.getString("name"));
                } catch (Exception ignored){}

                try {
                    if(!jsonObject.getString("release_date").equals("")){
                        OutDate.setText(jsonObject.getString("release_date"));
                        OutDate.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored){}

                try{
                    // If tracks.items is missing the loop is skipped, but the empty adapter is
                    // still attached and the listen button still shown below.
                    JSONArray tracks = jsonObject.getJSONObject("tracks").getJSONArray("items");
                    String songsCover = "", songName = "", spotifyId = "", preview_url = "", author = "";

                    try {
                        // The album's first image becomes the cover of every track in the list;
                        // with no images it stays empty.
                        songsCover = jsonObject.getJSONArray("images").getJSONObject(0).getString("url");
                    } catch(Exception ignored){ }

                    for(int i = 0; i < tracks.length(); i++) {
                        JSONObject trackObject = (JSONObject) tracks.get(i);
                        // Only preview_url is reset per track; songName, author and spotifyId are
                        // declared outside the loop, so a track missing one of them keeps the
                        // previous track's value.
                        preview_url = "";

                        try {
                            songName = trackObject.getString("name");
                        } catch(Exception ignored){ }

                        try {
                            // getString returns a JSON null as the text null, so that text is
                            // rejected and the preview stays empty.
                            if(trackObject.getString("preview_url") != null && !trackObject.getString("preview_url").equals("null"))
                                preview_url = trackObject.getString("preview_url");
                        } catch(Exception ignored){
                        }

                        try {
                            JSONArray authorsArray = trackObject.getJSONArray("artists");
                            for (int i2 = 0; i2 < authorsArray.length(); i2++) {
                                JSONObject artistObject = authorsArray.getJSONObject(i2);
                                // Artist names are joined with a middle dot: artists A and B give
                                // A · B, a single artist gives just A.
                                if (i2 == 0)
                                    author = artistObject.getString("name");
                                else
                                    author = author + " · " + artistObject.getString("name");
                            }
                        } catch(Exception ignored){
                        }

                        try{
                            spotifyId = trackObject.getString("id");
                        } catch(Exception ignored){}

                        //ADD SONG TO LIST
                        songList.add(new Song(songsCover, preview_url, songName, author, spotifyId, false));
                    }
                } catch(Exception ignored){}

                // Volley delivers the response on the main thread, which lets this block set the
                // adapter and views directly.
                adapterSong = new AdapterSong(getContext(), songList);
                recycleSongs.setHasFixedSize(true);
                recycleSongs.setLayoutManager( new LinearLayoutManager(getContext()));
                recycleSongs.setItemAnimator(null);
                recycleSongs.setAdapter(adapterSong);
                listenSpotify.setVisibility(View.VISIBLE);
            } catch (JSONException e) {}
        }, error -> Log.d("TAGD", "Error: " + error)){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("Authorization", "Bearer " + token);
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                params.put("User-Agent", "");
                params.put("Host", "api.spotify.com");
                params.put("Connection", "Keep-Alive");
                return params;
            }
        };
        queue.add(changeRequest);
    }
}
