package com.zalvanex.canciones;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvanex.canciones.Activities.Finded;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import webapi.WebApiServer;

/** What the tests share: the web API replacement, and waiting on the main looper. */
final class TestSupport {
    private static WebApiServer api;

    private TestSupport() {}

    /** Points every http and https URL at the replacement, serving the catalogue in stubs/. */
    static void api() throws Exception {
        if (api == null) api = WebApiServer.start(Path.of("stubs/webapi/catalogue.json"));
    }

    /** The song screen's intent, as the recogniser or a history row gives it. */
    static Intent song(String iscr, String spotifyId, String deezerId, String youtubeId) {
        return new Intent(RuntimeEnvironment.getApplication(), Finded.class).putExtra("ISCR", iscr)
                .putExtra("TITLE", "Noche Clara").putExtra("ARTIST", "Luna Verde").putExtra("Spotify_ID", spotifyId)
                .putExtra("Deezer_ID", deezerId).putExtra("Youtube_ID", youtubeId);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The folder that the recordings screen names. */
    static final File RECORDINGS = new File("/data/data/com.zalvanex.canciones/AudioFiles");

    /** Makes a recording file named, as the recorder names them, by its time in epoch milliseconds. */
    static File recording(long millisAgo) throws IOException {
        RECORDINGS.mkdirs();
        File file = new File(RECORDINGS, (System.currentTimeMillis() - millisAgo) + ".m4a");
        file.createNewFile();
        return file;
    }

    /** Removes the recordings and each folder above them that is left empty. */
    static void removeRecordings() {
        File[] files = RECORDINGS.listFiles();
        if (files != null) for (File file : files) file.delete();
        for (File folder = RECORDINGS; folder != null && folder.delete(); folder = folder.getParentFile()) { }
    }

    /** The row at a position of the list (R.id.recycler_view) in parent, once it is laid out. */
    static RecyclerView.ViewHolder holder(View parent, int position) {
        RecyclerView list = parent.findViewById(R.id.recycler_view);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for a while, as answers that nothing waits on arrive. */
    static void idleFor(long millis) {
        long until = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Runs the main looper, where Volley, Glide and runOnUiThread deliver, until done holds. */
    static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting on the main looper");
    }
}
