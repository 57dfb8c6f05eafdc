/*
 * Shows saved recordings as rows with a name and date text, a play/pause button and a menu that
 * deletes or shares the file. CreatePlayer stops the row held in viewLast and positionLast, marks
 * the new row and its SongOffline as playing, and starts the file through Recordings.startPlayer
 * on the application object. RemoveMediaPlayer asks that object to remove the player, then resets
 * the flag and the row. A delete removes the file and the list entry, rebinds the rows after it
 * and calls Recordings.updateTitle, which counts this adapter's items and so sees the removal.
 */
package com.zalvanex.canciones.Class;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvanex.canciones.Activities.Recordings;
import com.zalvanex.canciones.Constructors.SongOffline;
import com.zalvanex.canciones.R;

import java.io.File;
import java.util.ArrayList;

public class AdapterSongOffline extends RecyclerView.Adapter<AdapterSongOffline.ViewHolder> {

    /**
     * positionLast and viewLast are the row last passed to CreatePlayer; the delete case compares
     * positionLast with the deleted position.
     */
    int  positionLast;
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    @SuppressLint("StaticFieldLeak")
    private final Recordings recordings;
    private final ArrayList<SongOffline> list;
    AdapterSongOffline.ViewHolder viewLast;


    /**
     * context must be the myApplication instance, because Recordings.startPlayer casts it.
     */
    public AdapterSongOffline(Recordings recordings, Context context, ArrayList<SongOffline> list){
        this.recordings = recordings;
        this.context = context;
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView playPause;
        public TextView txTitle, txDate;
        public ProgressBar progressTrack;
        public ImageView identify, dotsOption;

        public SeekBar seek;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            playPause = itemView.findViewById(R.id.play_stop_icon);
            txTitle = itemView.findViewById(R.id.title);
            txDate = itemView.findViewById(R.id.artists);
            progressTrack = itemView.findViewById(R.id.progressBar_tracks);
            identify = itemView.findViewById(R.id.identify_file);
            seek = itemView.findViewById(R.id.seekProgr);
            dotsOption = itemView.findViewById(R.id.menu_track);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tracks_list_offline, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Runs on every bind, including the rebinds that notifyItemRangeChanged triggers after a
        // delete.
        holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_anim));
        holder.txTitle.setText(list.get(position).getAudioName());
        holder.txDate.setText(list.get(position).getRecordedDate());
        // A recycled row may have been the playing one, so a recording that is not playing gets
        // the look that RemoveMediaPlayer leaves.
        if (!list.get(position).isPlaying()) {
            holder.seek.setVisibility(View.GONE);
            holder.txTitle.setSelected(false);
            holder.playPause.setImageResource(R.drawable.ic_play);
            holder.txTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.progressTrack.setVisibility(View.INVISIBLE);
            holder.playPause.setClickable(true);
        }

        // This listener and the menu both read the list at the bind-time position; after a delete,
        // rebinding the later rows refreshes that captured value.
        holder.playPause.setOnClickListener(v -> {
            if (!list.get(position).isPlaying()){
                CreatePlayer(holder, position);
            }else{
                RemoveMediaPlayer(holder, position);
            }
        });

        holder.identify.setOnClickListener(v -> {
        });

        holder.dotsOption.setOnClickListener(v -> {
            ContextThemeWrapper ctw = new ContextThemeWrapper( context, R.style.pop );
            PopupMenu popup = new PopupMenu(ctw, v);
            MenuInflater inflater = popup.getMenuInflater();
            // Each tap builds a new themed popup from dots_saved.
            inflater.inflate(R.menu.dots_saved, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.delete:
                        try {
                            // Removing a row at or before the playing one shifts the position that
                            // its player resets, so playback stops first.
                            if (viewLast != null && position <= positionLast) RemoveMediaPlayer(viewLast, positionLast);
                            File f1 = new File(list.get(position).getAudioPath());
                            f1.delete();
                            list.remove(position);
                            notifyItemRemoved(position);
                            // Rebind the following rows so their click handlers use the shifted positions
                            notifyItemRangeChanged(position, list.size() - position);
                            // updateTitle reads getItemCount, which now excludes the removed row.
                            recordings.updateTitle();
                            Toast.makeText(context, "Item removed.", Toast.LENGTH_SHORT).show();
                        }catch (Exception e){}
                        return true;

                    case R.id.share:
                        // A content URI from the app's file provider, which the receiving app
                        // may read through the granted permission.
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                                new File(list.get(position).getAudioPath()));
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("audio/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Lets the chosen app read the content URI without storage permission of
                        // its own.
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent Sharing = Intent.createChooser(sendIntent, "Share With");
                        Sharing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(Sharing);
                        return true;
                }
                return false;
            });
            popup.show();
        });
    }


    //Start player
    void CreatePlayer(ViewHolder viewHolder, int position){
        if (viewLast != null){
            RemoveMediaPlayer(viewLast, positionLast);
        }
        //Set values
        viewLast = viewHolder;
        positionLast = position;

        viewHolder.playPause.setClickable(false);
        viewHolder.txTitle.setSelected(true);
        viewHolder.playPause.setImageResource(R.drawable.ic_pause);
        viewHolder.txTitle.setTextColor(context.getResources().getColor(R.color.recyclerViewSelector));
        viewHolder.progressTrack.setVisibility(View.VISIBLE);
        list.get(position).setPlaying(true);
        // context here is the application object, which startPlayer casts to myApplication before
        // handing it the holder, this adapter, the file path and the position.
        Recordings.startPlayer(context, viewHolder, this, list.get(position).getAudioPath(), position);
    }


    //Remove player
    public void RemoveMediaPlayer(ViewHolder viewHolder, int position){
        // An exception from removePlayer or an earlier step leaves the row's UI only partly reset.
        try {
            Recordings.removePlayer(context);
            // Clearing the flag lets the next tap on this row call CreatePlayer and lets a rebind
            // apply the idle look.
            list.get(position).setPlaying(false);

            viewHolder.progressTrack.setVisibility(View.GONE);
            viewHolder.seek.setVisibility(View.GONE);

            viewHolder.txTitle.setSelected(false);
            viewHolder.playPause.setImageResource(R.drawable.ic_play);
            viewHolder.txTitle.setTextColor(context.getResources().getColor(R.color.white));
            // The final write leaves the bar INVISIBLE after the GONE above.
            viewHolder.progressTrack.setVisibility(View.INVISIBLE);
            viewHolder.playPause.setClickable(true);
        }catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
