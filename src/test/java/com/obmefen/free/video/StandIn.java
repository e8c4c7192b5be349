package com.obmefen.free.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: the stand-in server on a copy of its data file, and waiting for the app's work. */
public class StandIn {

    private static StandInServer server;
    private static Path data;

    /** Starts the server once, resets its data to the shipped file and points the settings at it. */
    public static StandInServer start() throws IOException {
        if (server == null) {
            data = Files.createTempFile("stand-in", ".tsv");
            server = StandInServer.start(data);
        }
        Files.copy(Paths.get("stubs/standin/data.tsv"), data, StandardCopyOption.REPLACE_EXISTING);
        server.applySettings();
        return server;
    }

    public static Path data() {
        return data;
    }

    /** Replaces the data file's rows of a kind with one row of the given fields, or none. */
    public static void setRow(String kind, String... fields) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.startsWith(kind + "\t")) lines.add(line);
        }
        if (fields.length > 0) lines.add(kind + "\t" + String.join("\t", fields));
        Files.write(data, lines, StandardCharsets.UTF_8);
    }

    /**
     * Robolectric draws no frames, and a view's animation (a drawer closing, say) moves on only as
     * it is drawn: this draws the window for 1.5 seconds of the clock.
     */
    public static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
    }

    /** The number of rows in the activity's list. */
    public static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The title of the list's row at a position, as it shows when the list is scrolled to it. */
    public static String rowTitle(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.video_title)).getText().toString();
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for at most 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
