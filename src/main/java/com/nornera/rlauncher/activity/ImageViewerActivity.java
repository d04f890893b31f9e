/*
 * Opens an image in a swipeable pager together with the other pictures in its folder, and lets the
 * user set the shown image as wallpaper, share it or view its properties. onCreate lists the
 * parent folder of the image_path extra, keeps the files LauncherUtils.isPicture accepts, and
 * starts the pager at the given image. Each button acts on the pager's current item, so all three
 * need image_paths to be non-empty. Without the extra, only the error toast appears and the
 * buttons do nothing.
 */
package com.nornera.rlauncher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.adapter.ImagePagerAdapter;
import com.nornera.rlauncher.model.FileItem;
import com.nornera.rlauncher.util.DialogUtils;
import com.nornera.rlauncher.util.LauncherUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImageViewerActivity extends Activity implements View.OnClickListener {
	/**
	 * Non-cancelable spinner shown while a wallpaper is applied; it is dismissed when the load
	 * fails or after setMobWallpaper returns.
	 */
	private ProgressDialog pd_progressDialog;
	ViewPager viewPager;
	PagerAdapter adapter;
	/**
	 * Paths of the pictures in the opened image's folder, in listFiles order; stays null when no
	 * image_path extra was given.
	 */
	ArrayList<String> image_paths = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_activity);

        pd_progressDialog = new ProgressDialog(new ContextThemeWrapper(ImageViewerActivity.this, R.style.AlertDialogCustom));
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setTitle("Applying Wallpaper");
        pd_progressDialog.setMessage("Please Wait...");
        pd_progressDialog.setCancelable(false);

		String path = getIntent().getStringExtra("image_path");
		if (path != null) {
			String folderPath = new File(path).getParentFile().getAbsolutePath();
			File fileList[] = new File(folderPath).listFiles();

			image_paths = new ArrayList<>();

			for (File file : fileList) {
				if (LauncherUtils.isPicture(file)) {
					image_paths.add(file.getAbsolutePath());
				}
			}

			// Starts at the index of the passed path, or 0 if that path is not among the pictures;
			// the loop has no break, so the last match wins.
			int position = 0;
			for (int i = 0; i < image_paths.size(); i++) {
				if (image_paths.get(i).equals(path)) {
					position = i;
				}
			}

			viewPager = findViewById(R.id.pager);
			adapter = new ImagePagerAdapter(ImageViewerActivity.this, image_paths);
			viewPager.setAdapter(adapter);

			viewPager.setCurrentItem(position);
			// Keeps one page on each side of the current one alive.
			viewPager.setOffscreenPageLimit(1);
		} else {
			Toast.makeText(ImageViewerActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
		}


        findViewById(R.id.iv_set_wallpaper).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById (R.id.iv_detail).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		    case R.id.iv_set_wallpaper:
                try {
                    if (image_paths != null && image_paths.size() > 0) {
                        pd_progressDialog.show();
                        // Glide decodes the current file into a Bitmap and calls back here. The
                        // catch below covers only errors raised while starting the request,
                        // because later failures arrive in onLoadFailed.
                        Glide.with(this).asBitmap().load(image_paths.get(viewPager.getCurrentItem())).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                pd_progressDialog.dismiss();
                                Toast.makeText(ImageViewerActivity.this, "Unable to set wallpaper.!", Toast.LENGTH_LONG).show();
                            }

                            @SuppressLint("ObsoleteSdkInt")
                            @Override
                            public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The wallpaper is set on a new thread, and the dialog and toast
                                // are then posted back to the UI thread, since views may only be
                                // touched there.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
										LauncherUtils.setMobWallpaper (ImageViewerActivity.this, resource);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The dialog is dismissed only while it is still
												// showing and the activity is not finishing, since
												// the work can end after the user has left.
												if (pd_progressDialog != null && pd_progressDialog.isShowing() && !isFinishing()) {
													pd_progressDialog.dismiss();
												}
												Toast.makeText(ImageViewerActivity.this, "Wallpaper applied", Toast.LENGTH_LONG).show();
											}
										});
                                    }
                                }).start();
                            }
                        });
                    }
                } catch (Exception e) {
                    Toast.makeText(ImageViewerActivity.this, "Unable to set wallpaper.!", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_share:
				try {
					if (image_paths != null && image_paths.size() > 0) {
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						Uri imageUri;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							imageUri = Uri.fromFile(new File(image_paths.get(viewPager.getCurrentItem())));
						} else {
							imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(image_paths.get(viewPager.getCurrentItem())));
						}
						sharingIntent.setType("image/*");
						sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						startActivity(Intent.createChooser(sharingIntent, "Share image using"));
					}
				} catch (IllegalArgumentException e) {
					Toast.makeText(ImageViewerActivity.this, "Unable to share image.!", Toast.LENGTH_LONG).show();
				}
				break;

            default:
                // The properties button is handled in default with an explicit id check, so any
                // other clicked view does nothing.
                if (R.id.iv_detail == view.getId()) {
                    if (image_paths != null && image_paths.size() > 0) {
						FileItem fileItem = new FileItem(image_paths.get(viewPager.getCurrentItem()));
						// Size and modification time come from length() and lastModified() on the
						// item's getPath() result.
						fileItem.setSize(fileItem.getPath().length());
						fileItem.setLastModified(new Date(fileItem.getPath().lastModified()));
                        DialogUtils.showProperties(fileItem, ImageViewerActivity.this);
                    }
                }
                break;
        }

	}
}
