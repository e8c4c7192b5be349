/*
 * Lists the .mp4, .3gp and .m4a files in a public download directory as rows, and lets the user
 * play, delete or rename each one. The constructor starts a background thread that scans the
 * directory, reads each file's duration and resolution, and hands finished entries to the main
 * thread. Row clicks start an external viewer. The popup menu deletes or renames the media file
 * together with its thumbnail in the Thumbnails subfolder. Every change goes through the shared
 * items list, and each refresh is a full notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmefen.free.video.R;
import com.obmefen.free.video.activity.PlayerActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files are read on the loader thread and each item is appended and the list refreshed through the
 * handler, on the main thread, so rows appear one file at a time as loading proceeds.
 */
public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.VideoHolder> {
    /**
     * Backs every row. It is changed only by handler posts and dialog callbacks, and
     * getAdapterPosition values index straight into it.
     */
    private ArrayList<DownloadEntry> items = new ArrayList<>();
    /**
     * Used for menus, dialogs, Glide, the metadata retriever and starting activities. onClick
     * casts it to Activity to show the Snackbar, so it must be an Activity whenever no player is
     * found.
     */
    private Context context;
    /**
     * A Handler built without a Looper binds to the thread that runs the constructor, so the
     * adapter must be created on the main thread for the loader's posts to run there.
     */
    private Handler handler = new Handler();
    /**
     * One retriever is reused for every file, is only touched from the loader thread and is released
     * when loading ends.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /**
     * Clicking a row opens the file in an external app. The overflow button opens a popup whose
     * delete and rename items are handled by onMenuItemClick.
     */
    public class VideoHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {
        public ImageView thumbnail;
        public TextView title, info, duration;
        public ImageView menuButton;

        public VideoHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            thumbnail = (ImageView) view.findViewById(R.id.video_thumb);
            title = (TextView) view.findViewById(R.id.video_title);
            info = (TextView) view.findViewById(R.id.video_info);
            duration = (TextView) view.findViewById(R.id.video_duration);
            menuButton = (ImageView) view.findViewById(R.id.video_menu);
            // The popup is anchored to the button that was tapped and reports item clicks back to
            // this holder.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.setOnMenuItemClickListener(VideoHolder.this);
                    popup.inflate(R.menu.local_video);
                    popup.show();
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Only .mp4, .3gp and .m4a names are ever loaded, and the match is case-sensitive, so
            // one of the three types below always applies.
            String source = items.get(getAdapterPosition()).getVideoPath();
            // setDataAndType below replaces the data given here, adding the MIME type chosen from
            // the file suffix.
            Uri data = Uri.fromFile(new File(source));
            Intent intent = new Intent(Intent.ACTION_VIEW, data);
            if (source.endsWith(".mp4"))
                intent.setDataAndType(data, "video/mp4");
            else if (source.endsWith(".3gp"))
                intent.setDataAndType(data, "video/3gpp");
            else if (source.endsWith(".m4a"))
                intent.setDataAndType(data, "audio/mpeg");
            // When no installed app can handle the intent, a long Snackbar is shown on the
            // activity's root_view instead.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException exc) {
                Snackbar.make(((Activity) context).findViewById(R.id.root_view), R.string.error_player_not_found, Snackbar.LENGTH_LONG).show();
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns true for the two items handled here and false for any other item.
            switch (item.getItemId()) {
                case R.id.menu_local_video_delete:
                    new AlertDialog.Builder(context).setTitle(R.string.dialog_local_video_delete_title).setMessage(R.string.dialog_local_video_delete_message).setNegativeButton(R.string.dialog_local_video_delete_no, null).setPositiveButton(R.string.dialog_local_video_delete_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both paths are read before the entry is removed, because removing
                            // first would point these lookups at the following item.
                            File f = new File(items.get(getAdapterPosition()).getVideoPath());
                            // Each delete is skipped when its file is already gone, and the result
                            // of delete is not checked.
                            if (f.exists()) f.delete();
                            File thumb = new File(items.get(getAdapterPosition()).getThumbPath());
                            if (thumb.exists()) thumb.delete();
                            // The row goes away even if a file could not be deleted, and the whole
                            // list is refreshed.
                            items.remove(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    }).show();
                    return true;
                case R.id.menu_local_video_rename:
                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The display name shown as the row title seeds the rename box.
                    input.setText(items.get(getAdapterPosition()).getTitle());
                    new AlertDialog.Builder(context).setTitle(R.string.dialog_local_video_rename_title).setNegativeButton(R.string.dialog_local_video_rename_cancel, null).setPositiveButton(R.string.dialog_local_video_rename_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Renaming goes ahead only if both the media file and its thumbnail
                            // exist; otherwise the dialog closes and nothing changes.
                            File f = new File(items.get(getAdapterPosition()).getVideoPath());
                            File thumb = new File(items.get(getAdapterPosition()).getThumbPath());
                            if (!f.exists() || !thumb.exists()) return;
                            // Targets are built in the same directory that loadVideos scans. For
                            // example, input "holiday" on an mp4 entry gives holiday.mp4 there and
                            // Thumbnails/holiday.mp4, because the thumbnail keeps the video's
                            // extension.
                            File dir = Environment.getExternalStoragePublicDirectory(PlayerActivity.DOWNLOAD_DIR_NAME).getAbsoluteFile();
                            File thumbDir = new File(dir, "Thumbnails");
                            File newFile = new File(dir, input.getText().toString() + "." + items.get(getAdapterPosition()).getExtension().toLowerCase());
                            File newThumb = new File(thumbDir, input.getText().toString() + "." + items.get(getAdapterPosition()).getExtension().toLowerCase());
                            // If either target name is already taken, the rename is dropped
                            // without any message.
                            if (!newFile.exists() && !newThumb.exists()) {
                                // Check that the new names are usable by creating and removing empty files
                                boolean result;
                                boolean probeMade = false;
                                try {
                                    // probeMade records whether the video probe was created.
                                    // Because of the short-circuit, the thumbnail probe is tried
                                    // only after the video probe succeeds.
                                    if ((probeMade = newFile.createNewFile()) && newThumb.createNewFile()) {
                                        result = newFile.isFile() && newThumb.isFile();
                                        newFile.delete();
                                        newThumb.delete();
                                    } else {
                                        result = false;
                                    }
                                } catch (IOException e) {
                                    result = false;
                                }
                                // A video probe left by a failed thumbnail probe is removed, so the
                                // name stays free.
                                if (!result && probeMade) newFile.delete();
                                if (result) {
                                    // Both renames are attempted even when the first one fails, so
                                    // the rollback below can tell which one moved.
                                    boolean fileRenamed = f.renameTo(newFile);
                                    boolean thumbRenamed = thumb.renameTo(newThumb);
                                    // The entry is updated only when both renames succeed.
                                    // Otherwise a file that was renamed is moved back, and the list
                                    // keeps its old paths.
                                    if (fileRenamed && thumbRenamed) {
                                        items.get(getAdapterPosition()).setTitle(input.getText().toString());
                                        items.get(getAdapterPosition()).setVideoPath(newFile.getAbsolutePath());
                                        items.get(getAdapterPosition()).setThumbPath(newThumb.getAbsolutePath());
                                        notifyDataSetChanged();
                                    } else if (fileRenamed) {
                                        newFile.renameTo(f);
                                    } else if (thumbRenamed) {
                                        newThumb.renameTo(thumb);
                                    }
                                }
                            }
                        }
                    }).setView(input).show();
                    return true;
            }
            return false;
        }
    }

    /**
     * Loading starts at once on a new thread, so the list starts empty and rows arrive after
     * construction returns.
     */
    public LocalVideoAdapter(Context context) {
        this.context = context;
        new Thread() {
            @Override
            public void run() {
                loadVideos();
            }
        }.start();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it lets the row use the RecyclerView's
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // The thumbnail is loaded from its path in Thumbnails. The info line joins extension,
        // quality and size with bullets, and duration shows the raw metadata string, which can be
        // null.
        Glide.with(context).load(new File(items.get(position).getThumbPath())).centerCrop().crossFade().into(holder.thumbnail);
        holder.title.setText(items.get(position).getTitle());
        holder.info.setText(String.format("%s • %s • %s", items.get(position).getExtension(), items.get(position).getQuality(), items.get(position).getSize()));
        holder.duration.setText(items.get(position).getDuration());
    }

    /**
     * Appends without notifying, so the caller must refresh the list; the loader's post does this
     * right after.
     */
    public void addItem(DownloadEntry e) {
        items.add(e);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void loadVideos() {
        // Uses the same public directory as rename, so renamed files are found again on the next
        // load.
        File dir = Environment.getExternalStoragePublicDirectory(PlayerActivity.DOWNLOAD_DIR_NAME).getAbsoluteFile();
        // listFiles returns null when the directory is missing or unreadable. In that case the
        // retriever is released and no rows are added.
        if (dir.listFiles() == null) {
            try {
                retriever.release();
            } catch (IOException e) {
            }
            return;
        }
        // The suffix match is case-sensitive, so names such as CLIP.MP4 are not listed. The
        // Thumbnails folder matches none of the suffixes.
        File[] videoFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                return name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".m4a");
            }
        });

        // Newest first
        Arrays.sort(videoFiles, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Comparing f2 against f1 puts the larger modification time first.
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });

        File thumbDir = new File(dir, "Thumbnails");
        for (File f : videoFiles) {
            String name = f.getAbsolutePath();
            // The extension is taken after the last dot and the name between the last slash and
            // that dot. For example, .../My.clip.mp4 gives ext "mp4" and name "My.clip".
            String ext = name.substring(name.lastIndexOf(".") + 1);
            name = name.substring(name.lastIndexOf("/") + 1, name.lastIndexOf("."));
            // The expected thumbnail path is built here but not checked for existence.
            String thumbPath = new File(thumbDir, name + "." + ext).getAbsolutePath();
            long size = f.length();
            // If metadata can't be read, duration stays null and quality stays "N/A".
            String duration = null, quality = "N/A";
            try {
                retriever.setDataSource(context, Uri.fromFile(f));
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // HAS_VIDEO is null for files without a video track, which sends those files to
                // the audio branch.
                if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != null) {
                    int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    // Three exact sizes get labels: 320x180 gives "240p", 640x360 gives "360p" and
                    // 1280x720 gives "720p". Any other size is shown as it is, so 854x480 gives
                    // "854x480".
                    quality = (width == 320 && height == 180) ? "240p" : ((width == 640 && height == 360) ? "360p" : ((width == 1280 && height == 720) ? "720p" : width + "x" + height));
                } else {
                    // Audio-only file
                    quality = "128Kbps";
                }
            } catch (RuntimeException e) {
            }
            final DownloadEntry entry = new DownloadEntry(f.getAbsolutePath(), thumbPath, name, duration, ext, quality, size);
            // Each entry is posted on its own, so rows appear in the sorted newest-first order as
            // they are read.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addItem(entry);
                    notifyDataSetChanged();
                }
            });
        }
        // The retriever is released once after the last file, and any IOException from release is
        // ignored.
        try {
            retriever.release();
        } catch (IOException e) {
        }
    }
}
