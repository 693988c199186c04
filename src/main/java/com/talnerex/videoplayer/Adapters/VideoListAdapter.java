/*
 * Shows a cursor of videos as rows of name and formatted length. A tap plays the row; a long press
 * opens a dialog with VR, 3D and subtitle options. Every play goes through playIntent, which
 * passes folder_name, sort_val and position so the player can rebuild the same list. For search
 * results (sort value 7), playIntent first maps the row to its position in the folder's scan
 * order. The subtitle option remembers the row, starts a file picker, and addSubtitle later plays
 * that row with the chosen file.
 */
package com.talnerex.videoplayer.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnerex.videoplayer.Activities.Video3DActivity;
import com.talnerex.videoplayer.Activities.VideoActivity;
import com.talnerex.videoplayer.Database.VideoDatabase;
import com.talnerex.videoplayer.PlayerTools.TimeFormatter;
import com.talnerex.videoplayer.R;

/**
 * A list of videos (name and length). A tap plays the row in VideoActivity, which rebuilds the
 * same list from folder_name and sort_val; a search result (sort code 7) plays within its folder.
 * A long press offers VR mode, the 3D player and adding a subtitle.
 */
public class VideoListAdapter extends RecyclerView.Adapter<FolderAdapter.RowHolder> {
    /** The request code the activity's result handling expects from the subtitle picker. */
    public static final int SUBTITLE_REQUEST = 20;
    /**
     * The order matters: showOptions treats index 0 as VR, 1 as 3D, and anything else as subtitle.
     */
    private static final String[] OPTIONS = {"Play in VR Mode", "Play in 3D Player", "Add Subtitle"};
    private final Context context;
    private final Cursor videos;
    private final String name;
    /**
     * The list's sort code, copied into each play intent; 7 means search results.
     */
    private final int sortValue;
    /**
     * Holds the long-pressed row while the picker is open, because its result arrives later in
     * addSubtitle.
     */
    private int subtitleRow;

    public VideoListAdapter(Context context, Cursor videos, String name, int sortValue) {
        this.context = context;
        this.videos = videos;
        this.name = name;
        this.sortValue = sortValue;
    }

    @Override
    public FolderAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderAdapter.RowHolder(LayoutInflater.from(context).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderAdapter.RowHolder holder, final int position) {
        videos.moveToPosition(position);
        // Columns are looked up by name, so any cursor with "name" and "length" columns works.
        holder.title.setText(videos.getString(videos.getColumnIndex("name")));
        holder.detail.setText(TimeFormatter.formatTime(videos.getLong(videos.getColumnIndex("length"))));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the adapter row, which matches the cursor row because binding moves
                // the cursor to the same index.
                context.startActivity(playIntent(VideoActivity.class, position));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOptions(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The cursor must not be null; the adapter is always built with one.
        return videos.getCount();
    }

    private void showOptions(final int position) {
        new AlertDialog.Builder(context)
                .setItems(OPTIONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            context.startActivity(playIntent(VideoActivity.class, position).putExtra("isVRMode", true));
                        } else if (which == 1) {
                            // The 3D player's renderer starts in its stereo (VR) display.
                            context.startActivity(playIntent(Video3DActivity.class, position).putExtra("isVRMode", true));
                        } else {
                            // Must be set before the picker starts, since addSubtitle reads it
                            // once the result comes back.
                            subtitleRow = position;
                            // Any file type is offered; CATEGORY_OPENABLE limits the picker to
                            // files that can be opened as a stream.
                            Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                                    .addCategory(Intent.CATEGORY_OPENABLE);
                            ((Activity) context).startActivityForResult(picker, SUBTITLE_REQUEST);
                        }
                    }
                })
                .show();
    }

    /** Plays the video whose subtitle was picked, with that subtitle. */
    public void addSubtitle(String subtitlePath) {
        // Only valid after the subtitle option has set subtitleRow; otherwise it plays row 0, the
        // field's default.
        context.startActivity(playIntent(VideoActivity.class, subtitleRow).putExtra("addSubPath", subtitlePath));
    }

    /** The extras from which the players rebuild this list at this row. */
    private Intent playIntent(Class<?> player, int position) {
        // Puts the cursor on the row so that its folder and path can be read for search results.
        videos.moveToPosition(position);
        String folder = name;
        if (sortValue == 7) {
            folder = videos.getString(videos.getColumnIndex("folder"));
            String path = videos.getString(videos.getColumnIndex("path"));
            VideoDatabase database = new VideoDatabase(context);
            database.open();
            Cursor folderVideos = database.getFolderVideos(folder);
            // Walks the folder's videos in _id order until the path matches, so a search hit that
            // is the folder's third scanned video leaves the cursor at position 2.
            while (folderVideos.moveToNext() && !path.equals(folderVideos.getString(folderVideos.getColumnIndex("path")))) {
            }
            position = folderVideos.getPosition();
            // Only this temporary cursor is closed; the adapter's own cursor stays open for
            // binding.
            folderVideos.close();
        }
        return new Intent(context, player).putExtra("folder_name", folder)
                .putExtra("sort_val", sortValue).putExtra("position", position);
    }
}
