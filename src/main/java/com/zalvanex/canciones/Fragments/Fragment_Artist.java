/*
 * Shows an artist's top tracks from the Spotify Web API and a biography from the Last.fm API.
 * onCreateView reads the artist id, token and name from the fragment arguments; Name sets the
 * title and calls loadDescription at once, while loadArtist runs on a new thread. Each loader
 * sends one GET through its own Volley queue. The top-tracks response becomes a list of Song items
 * for an AdapterSong, and the biography response fills two text views that readMore switches
 * between. The currentState field is shared by the click listener and readMore and flips on each
 * click.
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
import android.widget.ImageView;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Artist extends Fragment {
    RecyclerView recycleSongs;
    View v;
    AdapterSong adapterSong;
    TextView txBio;
    TextView txFully;
    ImageView readMore;
    /**
     * False until the first click; each click hands readMore the current value, which readMore
     * then inverts.
     */
    boolean currentState = false;
    String token = "";
    TextView ArtistName;
    TextView CopyRight;
    TextView TopSongs;
    Button listenSpotify;

    public Fragment_Artist(){}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.tabbed_dialog_info, container, false);
        txBio = v.findViewById(R.id.bio);
        txFully = v.findViewById(R.id.read_more_lastfm);
        readMore = v.findViewById(R.id.show_more);
        ArtistName = v.findViewById(R.id.title);
        TopSongs = v.findViewById(R.id.topTracksTitle);
        recycleSongs = v.findViewById(R.id.recycler_view);
        CopyRight = v.findViewById(R.id.copyRight);
        listenSpotify = v.findViewById(R.id.listenOnBtn);

        // Without arguments neither the title nor any request is set up; missing keys default to
        // an empty string.
        if(getArguments() != null){
            String artist_spot_id = getArguments().getString("song_artist_id", "");
            token = getArguments().getString("private_key", "");
            String name = getArguments().getString("artist_name", "");

            // Runs on the calling thread before the top-tracks thread starts, so the biography
            // request is queued first, though the two responses may arrive in either order.
            Name(name);

            listenSpotify.setOnClickListener(view -> {
                Intent spotifyArtist = new Intent(Intent.ACTION_VIEW, Uri.parse("https://open.spotify.com/artist/" + artist_spot_id));
                spotifyArtist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(spotifyArtist);
            });

            // The country parameter is fixed to us, while the biography language follows the
            // device locale.
            new Thread(() -> loadArtist("https://api.spotify.com/v1/artists/" + artist_spot_id + "/top-tracks?country=us")).start();
        }
        return v;
    }

    void Name(String name) {
        ArtistName.setText(name);
        // The name is URI-encoded so spaces and symbols survive in the query, and lang takes the
        // device's language code, such as en or es.
        String url2 = "http://ws.audioscrobbler.com/2.0/?method=artist.getInfo&api_key=YOUR_LASTFM_API_KEY&artist=" + Uri.encode(name) + "&format=json&lang=" + Locale.getDefault().getLanguage();
        loadDescription(url2);
    }

    void loadArtist(String url){
        ArrayList<Song> songList = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // The queue serves this one request, so it stops once the request is finished.
        queue.addRequestEventListener((request, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });

        StringRequest changeRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Unlike the album view, a missing tracks array throws here and skips the whole
                // block, so no adapter is set and the heading and button stay as they were.
                JSONArray tracks = jsonObject.getJSONArray("tracks");
                String songsCover = "", songName = "", preview_url = "", spotifyId = "", author = "";
                for(int i = 0; i < tracks.length(); i++) {
                    JSONObject trackObject = (JSONObject) tracks.get(i);
                    // Only preview_url is reset per track; the other values live outside the loop,
                    // so a missing field reuses the previous track's value.
                    preview_url = "";

                    try {
                        // Each track uses the first image of its own album as its cover.
                        songsCover = trackObject.getJSONObject("album").getJSONArray("images").getJSONObject(0).getString("url");
                    } catch(Exception ignored){ }

                    try {
                        songName = trackObject.getString("name");
                    } catch(Exception ignored){ }

                    try {
                        // getString turns a JSON null into the text null, which is rejected so the
                        // preview stays empty.
                        if(trackObject.getString("preview_url") != null && !trackObject.getString("preview_url").equals("null"))
                            preview_url = trackObject.getString("preview_url");
                    } catch(Exception ignored){
                    }

                    try {
                        JSONArray authorsArray = trackObject.getJSONArray("artists");
                    for (int i2 = 0; i2 < authorsArray.length(); i2++) {
                        JSONObject artistObject = authorsArray.getJSONObject(i2);
                        // Names are joined with a middle dot: artists A, B and C give A · B · C.
                        if (i2 == 0)
                            author = artistObject.getString("name");
                        else
                            author = author + " · " + artistObject.getString("name");
                    }
                    } catch(Exception ignored){ }

                    try{
                        spotifyId = trackObject.getString("id");
                    } catch(Exception ignored){}

                    //ADD SONG TO LIST
                    songList.add(new Song(songsCover, preview_url, songName, author, spotifyId, false));
                }
                // Reached only when tracks parsed; an empty array still attaches an empty list and
                // shows the top-tracks heading and the listen button.
                adapterSong = new AdapterSong(getContext(), songList);
                recycleSongs.setHasFixedSize(true);
                recycleSongs.setLayoutManager( new LinearLayoutManager(getContext()));
                recycleSongs.setItemAnimator(null);
                recycleSongs.setAdapter(adapterSong);
                TopSongs.setVisibility(View.VISIBLE);
                listenSpotify.setVisibility(View.VISIBLE);
            } catch (JSONException ignored) {}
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

    void loadDescription(String url){
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // The queue serves this one request, so it stops once the request is finished.
        queue.addRequestEventListener((request, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });

        StringRequest stringResponse = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A response without artist.bio.content throws and leaves the biography
                        // views untouched.
                        String bio = jsonObject.getJSONObject("artist").getJSONObject("bio").getString("content");
                        if (!bio.equals("")) {
                            try {
                                // Keeps the text before the first link tag and appends an
                                // attribution: Band from X. <a href...>more</a> becomes Band from
                                // X. followed by the notice; text with no link is kept whole, and
                                // text starting with a link leaves only the notice.
                                bio = bio.split("<a", 10)[0] + "\n\nRead more on Last.fm. User-contributed text is available under the Creative Commons By-SA License; additional terms may apply.";
                            } catch (Exception ignored) {}
                            // Both views get the same text and txFully is made visible here; the
                            // arrow then switches between the two views.
                            txBio.setText(bio);
                            txFully.setText(bio);
                            txFully.setVisibility(View.VISIBLE);
                            readMore.setVisibility(View.VISIBLE);
                            // The lambda reads currentState when clicked, not when the listener is
                            // set.
                            readMore.setOnClickListener(view -> readMore(currentState));
                        }
                    } catch (JSONException ignored) {}
                }, error -> Log.d("TAGD", "Error: " + error)){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("Content-Type", "application/json; utf-8");
                return params;
            }
        };
        queue.add(stringResponse);
    }

    void readMore(boolean show){
        // The flag is flipped before the branch, but the branch uses the value passed in, the
        // state before this click.
        currentState = !currentState;

        // From the start, the first click passes false, hides txFully, shows txBio and turns the
        // arrow to 180 degrees; the second passes true, shows txFully again and turns the arrow
        // back to 0.
        if(show){
            txBio.setVisibility(View.GONE);
            txFully.setVisibility(View.VISIBLE);

            readMore.animate().rotation(0).start();
        }
        else{
            txFully.setVisibility(View.GONE);
            txBio.setVisibility(View.VISIBLE);

            readMore.animate().rotation(180).start();
        }
    }
}
