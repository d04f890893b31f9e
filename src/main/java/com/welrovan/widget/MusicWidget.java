/*
 * Plays the device's songs from a launcher widget with play/pause, previous and next buttons, and
 * keeps the current song's index and saved id across rebuilds. The constructor releases any
 * earlier widget's player and registers itself on MainActivity as mMusicWidget. It then asks for
 * storage permission. Once permission is granted, prepareWidget loads the song list on a
 * background thread. On the UI thread it picks the saved song or the first one, prepares it and
 * fills in the title, artist and art. Every track change goes through prepareMediaPlayer, which
 * sets currentSongIndex to -1 on failure, so callers check that value before starting playback or
 * reading the list.
 */
package com.welrovan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.model.Song;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.nornera.rlauncher.util.LauncherUtils;
import com.nornera.rlauncher.handler.MusicRequestHandler;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MusicWidget {
    /**
     * Set to null by releaseMediaPlayer; prepareMediaPlayer builds a new one, while play, pause
     * and setPlayPauseBtn simply skip a null player.
     */
    private MediaPlayer mediaPlayer;
    private ImageView play_iv;
    private View view;
    private LinearLayout ll_bg;
    private Context mContext;
    /**
     * Replaced as a whole by prepareWidget's loader thread; it starts empty, so every size check
     * fails until songs have loaded.
     */
    private List<Song> songsList = new ArrayList<>();
    /**
     * -1 means no song is loaded; any other value is an index into songsList.
     */
    private int currentSongIndex = -1;
    /**
     * Set on the loader thread when fetching songs throws, then read and cleared on the UI thread
     * to choose which toast to show.
     */
    private boolean isExceptionOccurred;
    private Picasso mPicasso;
    private Picasso.Builder builder;
    /**
     * Kept so a player recreated in prepareMediaPlayer gets the same advance-to-next behaviour.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener;


    public MusicWidget(Context context) {
        this.mContext = context;
        // A widget rebuilt by a desktop refresh replaces the earlier one, whose player is released.
        if (((MainActivity) context).mMusicWidget != null) {
            ((MainActivity) context).mMusicWidget.releaseMediaPlayer();
        }
        mediaPlayer = new MediaPlayer();
        ((MainActivity) context).mMusicWidget = this;
        if (builder == null) {
            builder = new Picasso.Builder(context);

        }
        // The handler lets this Picasso instance load the URIs that MusicRequestHandler.getUri
        // builds in setSongDetails.
        builder.addRequestHandler(new MusicRequestHandler(context));
        mPicasso = builder.build();

        // When a song ends, the player moves to the next song, wraps to the first after the last,
        // and starts it if it loaded.
        mediaPlayer.setOnCompletionListener(onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (songsList != null && songsList.size() > 0) {

                    // E.g. with 3 songs, index 1 moves to 2, and index 2 takes the else branch
                    // back to 0.
                    if (currentSongIndex < (songsList.size() - 1)) {
                        prepareMediaPlayer(currentSongIndex + 1);

                    } else {
                        // play first song
                        prepareMediaPlayer(0);

                    }

                    // If the next file fails to load, prepareMediaPlayer leaves -1, so playback
                    // stops instead of starting a reset player.
                    if (currentSongIndex != -1) {
                        setSongDetails(songsList.get(currentSongIndex));
                        mediaPlayer.start();
                    }

                }


            }
        });

        view = LayoutInflater.from(mContext).inflate(R.layout.music_widget, null, false);

        play_iv = view.findViewById(R.id.play_iv);

        ll_bg = view.findViewById(R.id.ll_bg);

        // Either requests the permission or, when it is already granted, starts loading songs
        // straight away.
        getStoragePermission();


        view.findViewById(R.id.play_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LauncherUtils.hasPermissions(mContext, MainActivity.STORAGE_PERMISSION)) {
                    // The list can be non-empty while the index is -1 after a failed load; that
                    // case also shows the "Songs not found" toast.
                    if (currentSongIndex != -1 && songsList != null && songsList.size() > 0) {

                        if (!mediaPlayer.isPlaying()) {
                            // Resume song
                            if (((TextView) view.findViewById(R.id.music_tv)).getText().toString().isEmpty()) {
                                setSongDetails(songsList.get(currentSongIndex));

                            }
                            mediaPlayer.start();
                        } else {
                            // Pause song
                            mediaPlayer.pause();

                        }
                        // Runs after the state change, so the icon matches isPlaying as it now
                        // stands.
                        setPlayPauseBtn();

                    } else {
                        Toast.makeText(context, "Songs not found", Toast.LENGTH_LONG).show();

                    }


                } else {
                    // Without the permission, a tap asks for it again instead of controlling
                    // playback.
                    getStoragePermission();
                }

            }
        });

        view.findViewById(R.id.prev_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LauncherUtils.hasPermissions(mContext, MainActivity.STORAGE_PERMISSION)) {

                    previousTrack(context);

                } else {
                    getStoragePermission();
                }


            }
        });

        view.findViewById(R.id.next_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LauncherUtils.hasPermissions(mContext, MainActivity.STORAGE_PERMISSION)) {

                    nextTrack(context);

                } else {
                    getStoragePermission();
                }


            }
        });


    }

    /**
     * Reads embedded art from the file at path and shows it with Glide, or shows the default album
     * cover when the file has none.
     */
    private void getAlbumImage(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        byte[] albumArt = mediaMetadataRetriever.getEmbeddedPicture();
        if (albumArt != null) {
            Glide.with(mContext).load(albumArt).into((ImageView) view.findViewById(R.id.music_icon_iv));
        } else {
            ((ImageView) view.findViewById(R.id.music_icon_iv)).setImageResource(R.drawable.album_cover);

        }

    }

    private void getStoragePermission() {
        if (!LauncherUtils.hasPermissions(mContext, MainActivity.STORAGE_PERMISSION)) {
            // prepareWidget runs here only when the permission is already granted.
            EasyPermissions.requestPermissions((Activity) mContext, mContext.getString(R.string.rationale_storage_widget),
                    MainActivity.PERMISSION_MUSIC_STORAGE,
                    MainActivity.STORAGE_PERMISSION);
        } else {
            prepareWidget();
        }

    }

    /**
     * Moves one song forward without wrapping, unlike the completion listener; at the last index
     * it only shows a toast.
     */
    private void nextTrack(Context context) {
        if (songsList != null && songsList.size() > 0) {

            if (currentSongIndex < (songsList.size() - 1)) {
                prepareMediaPlayer(currentSongIndex + 1);
                // Playback starts only if loading succeeded. On failure the index is -1, so the
                // next tap passes -1 < size - 1 and prepares index 0.
                if (currentSongIndex != -1) {
                    mediaPlayer.start();
                    play_iv.setImageResource(R.drawable.pause);
                    setSongDetails(songsList.get(currentSongIndex));

                }

            } else {
                Toast.makeText(context, "Last song is already playing", Toast.LENGTH_LONG).show();

            }
        } else {
            Toast.makeText(context, "Songs not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the song at the index synchronously and saves its id with LauncherPrefs.setMusicWidgetSongId. It
     * does not start playback. The field is set before loading so the catch can reset it to -1.
     */
    private void prepareMediaPlayer(int currentSongIndex) {
        try {
            // Creates a new player, with the same completion listener, if releaseMediaPlayer has
            // set the field to null.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(onCompletionListener);

            }
            // reset returns the player to the idle state, so setDataSource is allowed whether the
            // player was playing, paused or new.
            mediaPlayer.reset();

            this.currentSongIndex = currentSongIndex;
            // An out-of-range index throws here and is caught like any load error.
            mediaPlayer.setDataSource(songsList.get(currentSongIndex).getData());

            // prepare is synchronous, so the player is ready to start when this method returns.
            mediaPlayer.prepare();
            // The id is saved only after prepare succeeds, so prepareWidget later reopens the last
            // song that loaded.
            LauncherPrefs.setMusicWidgetSongId(mContext, songsList.get(currentSongIndex).getId());



        } catch (Exception e) {
            this.currentSongIndex = -1;
            e.printStackTrace();

        }

    }

    /**
     * Mirror of nextTrack. At index 0 or -1 it only shows a toast, so after a failed load Previous
     * does nothing until Next has been used.
     */
    private void previousTrack(Context context) {
        if (songsList != null && songsList.size() > 0) {

            if (currentSongIndex > 0) {
                prepareMediaPlayer(currentSongIndex - 1);

                if (currentSongIndex != -1) {
                    mediaPlayer.start();
                    play_iv.setImageResource(R.drawable.pause);
                    setSongDetails(songsList.get(currentSongIndex));

                }

            } else {
                Toast.makeText(context, "First song is already playing", Toast.LENGTH_LONG).show();


            }
        } else {
            Toast.makeText(context, "Songs not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, including when the player
     * has been released.
     */
    private void setPlayPauseBtn() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            play_iv.setImageResource(R.drawable.pause);

        } else {
            play_iv.setImageResource(R.drawable.play);

        }
    }

    /**
     * A null or blank title or artist keeps the previous text. The art is requested through the
     * custom Picasso handler from the song's data path on every call.
     */
    private void setSongDetails(Song song) {
        if (song.getTitle() != null && !song.getTitle().isEmpty()) {
            ((TextView) view.findViewById(R.id.music_tv)).setText(song.getTitle());
        }
        if (song.getArtist() != null && !song.getArtist().isEmpty()) {
            ((TextView) view.findViewById(R.id.tv_album_title)).setText(song.getArtist());

        }
        mPicasso.load(MusicRequestHandler.getUri(song.getData())).into((ImageView) view.findViewById(R.id.music_icon_iv));
    }


    public View getViewContainer() {
        return view;
    }

    /**
     * A no-op when the player has been released or is not playing; the play button icon is not
     * updated here.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

    }

    /**
     * Starts whatever source is prepared; a no-op when the player has been released or is already
     * playing. The play button icon is not updated here.
     */
    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }

    }

    /**
     * Loads songs off the UI thread, then applies them on it. E.g. a saved id matching the third
     * song sets index 2; with no match and the index still -1, index 0 is prepared.
     */
    public void prepareWidget() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result replaces the list; if the call throws, the old list stays and the
                    // flag is set.
                    songsList = LauncherUtils.getSongsList(mContext);

                } catch (Exception e) {
                    e.printStackTrace();
                    isExceptionOccurred = true;

                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (songsList != null && songsList.size() > 0) {
                            for (int i = 0; i < songsList.size(); i++) {
                                if (songsList.get(i).getId() == LauncherPrefs.getMusicWidgetSongId(mContext)) {
                                    currentSongIndex = i;
                                    break;
                                }
                            }

                            if (currentSongIndex != -1) {
                                prepareMediaPlayer(currentSongIndex);
                            } else {
                                prepareMediaPlayer(0);
                            }

                            // Checked again because prepareMediaPlayer may have reset the index to
                            // -1.
                            if (currentSongIndex != -1) {
                                setSongDetails(songsList.get(currentSongIndex));
                            }

                            setPlayPauseBtn();

                        } else {
                            if (isExceptionOccurred) {
                                Toast.makeText(mContext, mContext.getString(R.string.mobile_doesnt_allow), Toast.LENGTH_LONG).show();
                                isExceptionOccurred = false;

                            } else {
                                Toast.makeText(mContext, "Songs not found", Toast.LENGTH_LONG).show();

                            }

                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Called by a newer MusicWidget's constructor on the widget it replaces. Nulling the field
     * makes play and pause skip the released player.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    /**
     * The background is applied to the inner ll_bg layout, not to the root view.
     */
    public void setBackground(GradientDrawable background) {
        ll_bg.setBackground(background);
    }
}
