/*
 * Shows Song tracks in rows with a cover, a 1-based row number, the title and the artist. Each row
 * has a play/pause button for the preview and a menu that opens the track on Spotify or shares a
 * text link to it. CreatePlayer first resets the row remembered in viewLast and positionLast
 * through RemoveMediaPlayer, then marks the new one. Both methods set the Song's playing flag,
 * which onBindViewHolder reads to give recycled rows the right look. The preview player is started
 * or removed only when context is an ArtistProfile; otherwise only the row and the flag change.
 */
package com.zalvanex.canciones.Class;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvanex.canciones.Activities.ArtistProfile;
import com.zalvanex.canciones.Constructors.Song;
import com.zalvanex.canciones.R;

import java.util.ArrayList;

public class AdapterSong extends RecyclerView.Adapter<AdapterSong.ViewHolder> {

    /**
     * The row last passed to CreatePlayer; RemoveMediaPlayer does not clear these, so a later
     * CreatePlayer resets that row again even after it was stopped.
     */
    int  positionLast;
    ViewHolder viewLast;
    private final Context context;
    private final ArrayList<Song> list;

    public AdapterSong(Context context, ArrayList<Song> list){
        this.context = context;
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView songPicture, playPause, dotsOption;
        public ProgressBar progressTrack;
        public TextView txRow, txTitle, txArtist;

        public SeekBar seek;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            songPicture = itemView.findViewById(R.id.songImage);
            playPause = itemView.findViewById(R.id.play_stop_icon);
            txRow = itemView.findViewById(R.id.rowNumber);
            txTitle = itemView.findViewById(R.id.title);
            txArtist = itemView.findViewById(R.id.artists);
            progressTrack = itemView.findViewById(R.id.progressBar_tracks);
            seek = itemView.findViewById(R.id.seekProgr);
            dotsOption = itemView.findViewById(R.id.menu_track);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tracks_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Glide
                .with(context)
                .load(list.get(position).getPhotoUrl())
                .into(holder.songPicture);
        // position+1 is added before the string concatenation, so position 0 shows "1", not "01".
        holder.txRow.setText(position+1 +"");
        holder.txTitle.setText(list.get(position).getSongName());
        holder.txArtist.setText(list.get(position).getAuthor());
        //Mark as disable the play button if preview url is null
        if (list.get(position).getPreview_url() == null || list.get(position).getPreview_url().equals("") || list.get(position).getPreview_url().length() <=1){
            //Disable the play option
            holder.playPause.setVisibility(View.INVISIBLE);
        } else {
            // A recycled row may have been a track without a preview.
            holder.playPause.setVisibility(View.VISIBLE);
        }
        // A recycled row may have been the playing one, so a track that is not playing gets the
        // look that RemoveMediaPlayer leaves.
        if (!list.get(position).isPlaying()) {
            holder.seek.setVisibility(View.GONE);
            holder.txTitle.setSelected(false);
            holder.playPause.setImageResource(R.drawable.ic_fab_play);
            holder.txTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.txRow.setTextColor(context.getResources().getColor(R.color.translucent_white));
            holder.progressTrack.setVisibility(View.INVISIBLE);
            holder.playPause.setClickable(true);
        }

        // The branch is chosen at tap time from the Song's flag. setOnClickListener also makes the
        // button clickable, so each rebind lets taps through again, even on the playing row, and
        // such a tap goes to RemoveMediaPlayer.
        holder.playPause.setOnClickListener(v -> {
            if (!list.get(position).isPlaying()){
                CreatePlayer(holder, position);
            }else{
                RemoveMediaPlayer(holder, position);
            }
        });

        // Each tap builds a new themed PopupMenu from dots_artist; both items read the Song at the
        // bind-time position.
        holder.dotsOption.setOnClickListener(v -> {
            ContextThemeWrapper ctw = new ContextThemeWrapper( context, R.style.pop );
            PopupMenu popup = new PopupMenu(ctw, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.dots_artist, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.listen_on_spotify:
                        // Opens the Spotify track page for the Song's Spotify ID with ACTION_VIEW;
                        // NEW_TASK is needed because the start goes through the application
                        // context.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://open.spotify.com/track/" + list.get(position).getSpotifyID()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(intent);
                        return true;

                    case R.id.share:
                        // The text has three lines: the fixed tagline, the title and artist joined
                        // by " · ", and the Spotify track link built from the Spotify ID.
                        String shareText = "I found this song with #SongRecognizer\n"
                                + list.get(position).getSongName() +
                                " · " + list.get(position).getAuthor() + "\n"
                                + "https://open.spotify.com/track/" + list.get(position).getSpotifyID();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        sendIntent.setType("text/plain");
                        Intent Sharing = Intent.createChooser(sendIntent, "Share");
                        Sharing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(Sharing);
                        return true;
                }
                // Any other item is reported as not handled.
                return false;
            });
            popup.show();
        });
    }


    //Start player
    void CreatePlayer(ViewHolder viewHolder, int position){
        // Stops the previous row first, which also releases its player through removePlayer before a
        // new one is requested.
        if (viewLast != null){
            RemoveMediaPlayer(viewLast, positionLast);
        }
        //Set values
        viewLast = viewHolder;
        // Recorded before the row is styled, so the next CreatePlayer can stop this row.
        positionLast = position;

        // While playing, the button ignores taps. Only RemoveMediaPlayer, or a rebind of the row for
        // a track that is not playing, makes it clickable again.
        viewHolder.playPause.setClickable(false);
        viewHolder.txTitle.setSelected(true);
        viewHolder.playPause.setImageResource(R.drawable.ic_fab_pause);
        viewHolder.txTitle.setTextColor(context.getResources().getColor(R.color.recyclerViewSelector));
        viewHolder.txRow.setTextColor(context.getResources().getColor(R.color.recyclerViewSelector));
        viewHolder.progressTrack.setVisibility(View.VISIBLE);
        // Set before the player starts, so a rebind of this row skips the idle styling in
        // onBindViewHolder and keeps the playing look.
        list.get(position).setPlaying(true);
        // With any other context no playback starts, though the row still shows as playing.
        if (context instanceof ArtistProfile) {
            ((ArtistProfile)context).startPlayer(viewHolder, this, list.get(position).getPreview_url(), position);
        }
    }


    //Remove player
    public void RemoveMediaPlayer(ViewHolder viewHolder, int position){
        // Public and taking any holder and position, so callers outside the adapter can reset a
        // row; the player is removed first, then the flag and the UI.
        if (context instanceof ArtistProfile) {
            ((ArtistProfile)context).removePlayer();
        }

        // With the flag cleared, the next tap on this row goes to CreatePlayer.
        list.get(position).setPlaying(false);

        viewHolder.progressTrack.setVisibility(View.GONE);
        viewHolder.seek.setVisibility(View.GONE);

        viewHolder.txTitle.setSelected(false);
        viewHolder.playPause.setImageResource(R.drawable.ic_fab_play);
        viewHolder.txTitle.setTextColor(context.getResources().getColor(R.color.white));
        viewHolder.txRow.setTextColor(context.getResources().getColor(R.color.translucent_white));
        // The bar was set GONE above; this later write leaves it INVISIBLE, keeping its space in
        // the layout.
        viewHolder.progressTrack.setVisibility(View.INVISIBLE);
        viewHolder.playPause.setClickable(true);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
