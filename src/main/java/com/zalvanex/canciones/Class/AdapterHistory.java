/*
 * Binds History entries to rows that show a cover image loaded with Glide, the title, the artist
 * and the find date as relative text from TimeAgo. Tapping a row opens Finded with "Already" set
 * to true and the entry's identifiers passed as Intent extras. The list is kept by reference, so a
 * caller that changes it must notify the adapter.
 */
package com.zalvanex.canciones.Class;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvanex.canciones.Activities.Finded;
import com.zalvanex.canciones.Constructors.History;
import com.zalvanex.canciones.Helpers.TimeAgo;
import com.zalvanex.canciones.R;

import java.util.ArrayList;

public class AdapterHistory extends RecyclerView.Adapter<AdapterHistory.ViewHolder> {

    private final Context context;
    private ArrayList<History> list;

    public AdapterHistory(Context ctx, ArrayList<History> list){
        this.context = ctx;
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView songImage;
        TextView txSongName, txSongArtists, txDate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            songImage = itemView.findViewById(R.id.imageList);
            txSongName =  itemView.findViewById(R.id.textSongName);
            txSongArtists =  itemView.findViewById(R.id.textSongArtist);
            txDate =  itemView.findViewById(R.id.txtTrackedTime);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_history_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The enter animation starts on every bind, so recycled rows animate again while
        // scrolling.
        holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_anim));
        TimeAgo timeAgo = new TimeAgo();
        Glide.with(context).load
                (list.get(position).getUrlPhoto()).into(holder.songImage);
        holder.txSongName.setText(list.get(position).getTitle());
        holder.txSongArtists.setText(list.get(position).getArtist());
        // The find date goes through covertTimeToText, unlike the recordings list, which passes
        // file names to covertTimeToText2.
        holder.txDate.setText(timeAgo.covertTimeToText(list.get(position).getFindDate()));
        // The listener keeps the bind-time position and reads the list at tap time, so it uses
        // whatever entry sits at that index then.
        holder.itemView.setOnClickListener(v -> {
            Intent intent =new Intent(context.getApplicationContext(), Finded.class);
            intent.putExtra("Already", true);
            intent.putExtra("ISCR", list.get(position).getIscr());
            intent.putExtra("TITLE", list.get(position).getTitle());
            intent.putExtra("ARTIST", list.get(position).getArtist());
            intent.putExtra("Spotify_ID", list.get(position).getSpotify_id());
            intent.putExtra("Deezer_ID", list.get(position).getDeezer_id());
            intent.putExtra("Youtube_ID", list.get(position).getYoutube_id());
            // Starting an activity from the application context rather than from an activity
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
