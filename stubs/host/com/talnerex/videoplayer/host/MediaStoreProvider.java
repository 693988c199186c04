/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have. It
 * lists the video files under one folder, each directory a bucket, with the columns MainActivity
 * and VideoActivity read: the video table, or one row by id. Length and resolution are read from
 * the file's own MP4 header (mvhd and tkhd boxes). install() also does the rest of the host's part:
 * it tells Robolectric's MediaPlayer each file's length, as a device's decoder would know it.
 */
package com.talnerex.videoplayer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "m4v", "3gp", "mov", "mkv", "webm", "avi");
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.SIZE};
    private static File root;

    /** Serves the videos under the folder as the media store and tells the MediaPlayer their lengths. */
    public static void install(File folder) {
        root = folder;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (File video : videos()) {
            long[] header = readHeader(video);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                    new ShadowMediaPlayer.MediaInfo((int) header[0], 0));
        }
    }

    /** The video files under the folder, in path order; a file's id is its place here plus one. */
    public static List<File> videos() {
        List<File> found = new ArrayList<>();
        collect(root, found);
        found.sort(null);
        return found;
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, found);
            } else if (VIDEO_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                found.add(file);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> videos = videos();
        String last = uri.getLastPathSegment();
        long only = last != null && last.matches("\\d+") ? ContentUris.parseId(uri) : -1;
        for (int i = 0; i < videos.size(); i++) {
            if (only == -1 || only == i + 1) {
                cursor.addRow(row(i + 1, videos.get(i), columns));
            }
        }
        return cursor;
    }

    private static Object[] row(long id, File video, String[] columns) {
        long[] header = readHeader(video);
        File folder = video.getParentFile();
        Object[] row = new Object[columns.length];
        for (int c = 0; c < columns.length; c++) {
            switch (columns[c]) {
                case MediaStore.Video.Media._ID: row[c] = id; break;
                case MediaStore.Video.Media.DISPLAY_NAME: row[c] = video.getName(); break;
                case MediaStore.Video.Media.DATA: row[c] = video.getPath(); break;
                case MediaStore.Video.Media.BUCKET_DISPLAY_NAME: row[c] = folder.getName(); break;
                case MediaStore.Video.Media.BUCKET_ID: row[c] = folder.getPath().hashCode(); break;
                case MediaStore.Video.Media.DURATION: row[c] = header[0]; break;
                case MediaStore.Video.Media.RESOLUTION: row[c] = header[1] + "x" + header[2]; break;
                case MediaStore.Video.Media.DATE_TAKEN: row[c] = video.lastModified(); break;
                case MediaStore.Video.Media.SIZE: row[c] = video.length(); break;
            }
        }
        return row;
    }

    /** {length in ms, width, height} from the MP4 header; zeros where the file has none. */
    static long[] readHeader(File video) {
        long[] header = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(video, "r")) {
            long position = 0;
            while (position + 8 <= in.length()) {
                in.seek(position);
                long size = in.readInt() & 0xFFFFFFFFL;
                int type = in.readInt(), headerSize = 8;
                if (size == 1) {
                    size = in.readLong();
                    headerSize = 16;
                } else if (size == 0) {
                    size = in.length() - position;
                }
                if (size < headerSize) {
                    break;
                }
                if (type == box("moov")) {
                    byte[] moov = new byte[(int) (size - headerSize)];
                    in.readFully(moov);
                    readBoxes(ByteBuffer.wrap(moov), header);
                    break;
                }
                position += size;
            }
        } catch (IOException | RuntimeException e) {
            // Not an MP4, or a cut-off one: whatever was read stands.
        }
        return header;
    }

    /** Reads the length from mvhd and the size of the first track with a picture from tkhd. */
    private static void readBoxes(ByteBuffer boxes, long[] header) {
        while (boxes.remaining() >= 8) {
            int start = boxes.position(), size = boxes.getInt(), type = boxes.getInt();
            if (size < 8 || size > boxes.limit() - start) {
                return;
            }
            int version = boxes.get(start + 8);
            if (type == box("trak")) {
                readBoxes(ByteBuffer.wrap(boxes.array(), boxes.arrayOffset() + start + 8, size - 8).slice(), header);
            } else if (type == box("mvhd")) {
                ByteBuffer mvhd = boxes.position(start + (version == 1 ? 28 : 20));
                long timescale = mvhd.getInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? mvhd.getLong() : mvhd.getInt() & 0xFFFFFFFFL;
                header[0] = timescale == 0 ? 0 : duration * 1000 / timescale;
            } else if (type == box("tkhd") && header[1] == 0) {
                int sizeAt = start + (version == 1 ? 96 : 84);
                header[1] = boxes.getInt(sizeAt) >>> 16;
                header[2] = boxes.getInt(sizeAt + 4) >>> 16;
            }
            boxes.position(start + size);
        }
    }

    private static int box(String type) {
        return ByteBuffer.wrap(type.getBytes()).getInt();
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
