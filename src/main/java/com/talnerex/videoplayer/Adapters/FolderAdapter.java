/*
 * Lists the folders that hold scanned videos, with each folder's video count, and opens a folder's
 * videos on a tap. The list stays empty until loadFolders queries the database and notifies the
 * RecyclerView. Each bind reads one cursor row and starts SelectedVideosActivity with the folder
 * name and value 1, which sorts the list by name. RowHolder is also reused by VideoListAdapter.
 */
package com.talnerex.videoplayer.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnerex.videoplayer.Activities.SelectedVideosActivity;
import com.talnerex.videoplayer.Database.VideoDatabase;
import com.talnerex.videoplayer.R;

/**
 * MainActivity's list: one row a folder with its video count; a tap opens the folder's videos,
 * sorted by name.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.RowHolder> {
    private final Context context;
    /**
     * Stays null until loadFolders runs, and getItemCount treats that as zero rows.
     */
    private Cursor folders;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before any rows appear; calling it again replaces the cursor and redraws the
     * whole list.
     */
    public void loadFolders() {
        VideoDatabase database = new VideoDatabase(context);
        database.open();
        folders = database.getFolders();
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        folders.moveToPosition(position);
        // Column 0 is the folder and column 1 its COUNT(*), in the order getFolders selects them.
        final String folder = folders.getString(0);
        int count = folders.getInt(1);
        holder.title.setText(folder);
        // A count of 1 gives "1 Video" and a count of 3 gives "3 Videos".
        holder.detail.setText(count + (count == 1 ? " Video" : " Videos"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectedVideosActivity.class);
                intent.putExtra("name", folder);
                // Value 1 makes SelectedVideosActivity sort the folder by its "name" column.
                intent.putExtra("value", 1);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.getCount();
    }

    /** A list row: a title and a line under it. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title, detail;

        RowHolder(View row) {
            super(row);
            title = row.findViewById(R.id.title);
            detail = row.findViewById(R.id.detail);
        }
    }
}
