package com.nornera.rlauncher.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.nornera.r.launcher.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso handler for song covers: a getUri(path) request loads the picture embedded in that audio
 * file, or the album_cover drawable when the file has none.
 */
public class MusicRequestHandler extends RequestHandler {
    private static final String SCHEME = "musiccover";
    private final Context context;

    public MusicRequestHandler(Context context) {
        this.context = context;
    }

    /**
     * The path is kept as the URI's scheme-specific part (encoded), so any file name fits.
     */
    public static Uri getUri(String audioFilePath) {
        return Uri.fromParts(SCHEME, audioFilePath, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        byte[] albumArt = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(request.uri.getSchemeSpecificPart());
            albumArt = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            // An unreadable file gets the default cover like a file without one.
            e.printStackTrace();
        } finally {
            retriever.release();
        }

        Bitmap bitmap = null;
        if (albumArt != null) {
            bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_cover);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
