/*
 * Shows one album's songs from the download manager list and lets the user download each song
 * again to public storage. onCreate reads the album name, cover and song list from the intent,
 * sizes the header from the screen height, blurs the cover into the banner and hands the songs to
 * DownloadAlbumDetailsAdapter. A tap on an item's cart view goes through checkIfFileExists, then
 * checkDownloadCondition (size warning), then proceedWithDownload (network and preference rules),
 * then getMp3URL. getMp3URL asks the server for a URL and passes it to file_download, which
 * enqueues it with the system DownloadManager. The filename field is shared state:
 * checkIfFileExists sets it and getMp3URL reads it, so it must run first.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.DownloadAlbumDetailsAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.DownloadManagerAlbumSongs;
import com.quavidor.musicstore.pojo.DownloadSongsPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadMgrAlbumDetails extends BaseActivity implements
		View.OnClickListener {
	private TextView albumName;
	private ImageView albumImage, bannerImage;
	private Activity ctx = this;
	private QuavidorDialogs dialog;
	private ConnectionDetector cd;
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private String navigate_from, str_albumImage, str_albumName;
	private ArrayList<DownloadManagerAlbumSongs> album_songs;
	/**
	 * Stays 0 when the intent carries no song list, and then no adapter is created.
	 */
	private int songs_count;
	private LinearLayout ll_change_album_to_song;
	/**
	 * One third of the screen height in pixels, set in onCreate and used for the header, the
	 * banner and the cover image margin.
	 */
	private int height;
	private Bitmap largeIcon;
	/**
	 * Name plus extension built by checkIfFileExists for the most recently tapped song; empty
	 * until the first tap.
	 */
	private String filename = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3hindi_album_detail);
		// Both name and image extras must be present, because toString on a missing extra throws
		// NullPointerException before the screen is built.
		str_albumName = getIntent().getStringExtra("album_name").toString();
		str_albumImage = getIntent().getStringExtra("album_image").toString();
		album_songs = (ArrayList<DownloadManagerAlbumSongs>) getIntent()
				.getSerializableExtra("album_songs");
		setDrawerAndToolbar(str_albumName);
		dialog = new QuavidorDialogs(ctx);
		navigate_from = getIntent().getStringExtra("navigate_from");
		if (album_songs != null) {
			songs_count = album_songs.size();
		}
		DisplayMetrics dispMetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		// Example: a 1920 px tall display gives height 640, so the header is 640 px and the banner
		// and opacity filter are 560 px.
		height = dispMetrics.heightPixels / 3;
		QuavidorConstants.ACTIVITIES.add(ctx);
		ll_change_album_to_song = (LinearLayout) findViewById(R.id.ll_change_album_to_song);
		ll_change_album_to_song.setVisibility(View.GONE);
		mRecyclerView = (RecyclerView) findViewById(R.id.mp3hindi_albumdetails_recycler);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		mRecyclerView.setLayoutManager(mLayoutManager);
		cd = new ConnectionDetector(getApplicationContext());
		RelativeLayout albumImageLayout = (RelativeLayout) findViewById(R.id.header_layout_albumdetail);
		albumImageLayout.requestLayout();
		albumImageLayout.getLayoutParams().height = height;
		LinearLayout opacityFilter = (LinearLayout) findViewById(R.id.opacityFilter);

		opacityFilter.requestLayout();
		opacityFilter.getLayoutParams().height = (height) - 80;

		albumName = (TextView) findViewById(R.id.mp3hindi_albumdetails_albumName);

		albumImage = (ImageView) findViewById(R.id.mp3hindi_albumdetails_albumImage);
		bannerImage = (ImageView) findViewById(R.id.mp3hindi_albumdetails_banner);
		bannerImage.requestLayout();
		bannerImage.getLayoutParams().height = (height) - 80;

		LinearLayout albumImageLL = (LinearLayout) findViewById(R.id.mp3hindi_albumdetails_albumImageLL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The top margin is the header height minus the album_detail integer, so the cover's
		// vertical position follows the screen-derived height.
		layoutParams.setMargins(
				(int) getResources().getDimension(
						R.dimen.album_image_margin_left), height
						- getResources().getInteger(R.integer.album_detail), 0,
				0);
		albumImageLL.setLayoutParams(layoutParams);
		setImageInLayout(ctx,
				(int) getResources().getDimension(R.dimen.album_detail_image),
				(int) getResources().getDimension(R.dimen.album_detail_image),
				str_albumImage, albumImage);
		albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
		albumImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAlbumImageClick(str_albumImage);
			}
		});
		// Builds the banner from the bitmap the task delivers for the cover string: it squeezes
		// the bitmap to 80 px tall at full width, then blurs it. Any exception, including the
		// NullPointerException from a null bitmap, is only printed and leaves the banner unset.
		new GetBitmapTask() {
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				try {
					largeIcon = bitmap;
					int srcWidth = largeIcon.getWidth();
					int srcHeight = largeIcon.getHeight();

					int dstWidth = srcWidth;
					int dstHeight = 80;
					// scaleWidth is always 1 because dstWidth equals srcWidth. For a 600x600
					// cover, scaleHeight is 80/600 ≈ 0.133, so the matrix yields a 600x80 bitmap.
					float scaleWidth = ((float) largeIcon.getWidth()) / dstWidth;
					float scaleHeight = ((float) dstHeight) / srcHeight;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap bit = Bitmap.createBitmap(largeIcon, 0, 0, dstWidth,
							srcHeight, matrix, true);
					bannerImage.setImageBitmap(createBitmap_ScriptIntrinsicBlur(bit,
							100f));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(str_albumImage);
		albumName.setText(str_albumName);
		// With no songs no adapter is set, and mAdapter stays null.
		if (songs_count > 0) {
			mAdapter = new DownloadAlbumDetailsAdapter(ctx, album_songs,
					navigate_from, str_albumImage);
			mRecyclerView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the cart view is handled, and the song row is read from the view's tag under the
		// R.string.data key.
		if (v.getId() == R.id.mp3hindi_songlist_cart) {
			DownloadManagerAlbumSongs data = (DownloadManagerAlbumSongs) v
					.getTag(R.string.data);
			checkIfFileExists(data, data.getSong_name());
		}
	}

	/**
	 * Requests a download URL for one song, using the session id and the encoded order number. A
	 * progress dialog blocks the screen and is dismissed in every success branch and on failure.
	 * Without a connection, only the internet-failure dialog appears.
	 */
	private void getMp3URL(final String song_id, String orderno,
			final DownloadManagerAlbumSongs data) {
		if (cd.isConnectingToInternet()) {
			final ProgressDialog progressDialog = QuavidorDialogs
					.showLoading(ctx);
			progressDialog.setCanceledOnTouchOutside(false);
			// Copies the shared filename now, so the title used when the response arrives belongs
			// to this request even if another tap changes the field in the meantime.
			final String requestFilename = filename;
			RestClient
					.get()
					.downloadSongs(getFromPrefs("session_id"), orderno,
							song_id, new Callback<DownloadSongsPojo>() {
								@Override
								public void success(DownloadSongsPojo downclass,
										Response response1) {
									if (downclass != null) {
										// A false status is shown as the maximum-limit dialog with
										// the configured download-complete text.
										if (downclass.getStatus()) {
											checkCommonURL(response1.getUrl());

											String file_url = downclass
													.getData().getUrl();
											// download_count is a numeric string that is bumped
											// locally, so "3" becomes "4". The list is then
											// redrawn without fetching the songs again.
											int increase_download_count = Integer
													.parseInt(data
															.getDownload_count()) + 1;
											data.setDownload_count(""
													+ increase_download_count);
											mAdapter.notifyDataSetChanged();
											file_download(file_url, requestFilename);
											Toast.makeText(
													ctx,
													getAppConfigJson()
															.getDownload_initiated(),
													Toast.LENGTH_SHORT).show();
										} else {
											dialog.displayCommonDialogWithHeader(
													"Maximum Limit Exceeded",
													getAppConfigJson()
															.getDownload_complete());
										}
									} else {
										dialog.displayCommonDialog(getAppConfigJson()
												.getServer_error());
									}
									progressDialog.dismiss();
								}

								@Override
								public void failure(RetrofitError error) {
									progressDialog.dismiss();
									dialog.displayCommonDialog(getAppConfigJson()
											.getServer_error());
								}
							});
		} else {
			dialog.displayCommonDialogWithHeader(
					QuavidorConstants.INTERNET_FAIL, getAppConfigJson()
							.getInternat_fail() + "\n");
		}
	}

	/**
	 * Enqueues uRl with the system DownloadManager in the public Downloads directory. The file is
	 * named by the app name joined directly to title, the same path that checkIfFileExists tests.
	 * Wi-Fi and mobile are allowed but roaming is not, and the method returns once the request is
	 * queued, without waiting for the transfer.
	 */
	public void file_download(String uRl, String title) {
		File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		// Creates the public Downloads directory if it is absent, so the destination can be
		// written.
		if (!direct.exists()) {
			direct.mkdirs();
		}

		DownloadManager mgr = (DownloadManager) getSystemService(this.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(uRl);
		DownloadManager.Request request = new DownloadManager.Request(
				downloadUri);
		request.setAllowedNetworkTypes(
				DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false).setTitle(title)
				.setDescription("")
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/"+getString(R.string.app_name)+title);
		mgr.enqueue(request);
	}

	/**
	 * Asks whether to download a song whose file already exists. YES dismisses and goes back
	 * through checkDownloadCondition, so the size warning still applies; NO and the cross only
	 * dismiss.
	 */
	private void downloadAgainDialog(final DownloadManagerAlbumSongs data) {
		final Dialog download_again_dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		download_again_dialog.setContentView(R.layout.custom_dialog);
		if (!download_again_dialog.isShowing()) {
			TextView text_exit = (TextView) download_again_dialog
					.findViewById(R.id.text_exit);
			TextView dialog_header = (TextView) download_again_dialog
					.findViewById(R.id.dialog_header);
			dialog_header.setVisibility(View.VISIBLE);
			text_exit.setText(getAppConfigJson().getDownload_already());
			dialog_header.setText("Download Manager");
			Button button_yes_exit = (Button) download_again_dialog
					.findViewById(R.id.btn_yes_exit);
			button_yes_exit.setText("YES");
			Button no_button = (Button) download_again_dialog
					.findViewById(R.id.btn_no_exit);
			no_button.setText("NO");
			ImageView cross_btn = (ImageView) download_again_dialog
					.findViewById(R.id.dialog_header_cross);
			cross_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download_again_dialog.dismiss();
				}
			});
			button_yes_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					download_again_dialog.dismiss();
					checkDownloadCondition(data);

				}
			});
			no_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					download_again_dialog.dismiss();
				}
			});
			download_again_dialog.show();
		}
	}

	/**
	 * After choosing the extension, tests whether the file is already at the path file_download
	 * writes to. If it is not, the flow goes on to the size check; otherwise it asks whether to
	 * download again.
	 */
	public void checkIfFileExists(DownloadManagerAlbumSongs data,
			String file_name) {
		// The extension depends on the content type: HD songs are .wav and everything else is
		// .mp3. The result is stored in the filename field, which getMp3URL reads when it sends
		// the request and passes to file_download as the download title.
		if (data.getC_type().equals("" + getAppConfigJson().getSong_type().getSONGHD())) {
			filename = file_name + ".wav";
		} else {
			filename = file_name + ".mp3";
		}
		// The path is Downloads, a slash, then the app name joined directly to filename, which
		// matches file_download's destination.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ "/" + getString(R.string.app_name) + filename);
		if (!file.isFile()) {
			checkDownloadCondition(data);

		} else {

			downloadAgainDialog(data);
		}
	}

	/**
	 * Shows the size warning only when the type is recognised, the size exceeds the configured
	 * maximum and the download_size_alert preference is empty; every other case goes straight to
	 * proceedWithDownload. HD songs are measured by wav_file_size and regular songs by file_size,
	 * both parsed as integers, so non-numeric values throw NumberFormatException. Division by
	 * KB_TO_MB is integer division, so the compared and displayed size drops any fraction.
	 */
	private void checkDownloadCondition(DownloadManagerAlbumSongs data) {
		if (Integer.parseInt(data.getC_type()) == getAppConfigJson()
				.getC_type().getSONGHD()
				&& (Integer.parseInt(data.getWav_file_size())
						/ QuavidorConstants.KB_TO_MB) > getAppConfigJson()
						.getMax_download_size()
				&& getFromPrefs("download_size_alert").equals("")) {
			displaySizeAlertDialog(data,
					Integer.parseInt(data.getWav_file_size())
							/ QuavidorConstants.KB_TO_MB);
		} else if (Integer.parseInt(data.getC_type()) == getAppConfigJson()
				.getC_type().getSONG()
				&& (Integer.parseInt(data.getFile_size())
						/ QuavidorConstants.KB_TO_MB) > getAppConfigJson()
						.getMax_download_size()
				&& getFromPrefs("download_size_alert").equals("")) {
			displaySizeAlertDialog(data,
					Integer.parseInt(data.getFile_size())
							/ QuavidorConstants.KB_TO_MB);
		} else {
			proceedWithDownload(data);
		}
	}

	/**
	 * Does nothing when download_count is null. Regular songs follow the mp3 preference and HD
	 * songs the hd preference. With the preference "checked", a download starts only on Wi-Fi.
	 * With it empty or "unchecked", Wi-Fi downloads at once and other networks get
	 * changeSettingsDialog. Any other case, such as mp3 "checked" on mobile data, ends in the
	 * Wi-Fi toast.
	 */
	private void proceedWithDownload(DownloadManagerAlbumSongs data) {
		final String song_id = data.getId();
		// The order number is base64-encoded here, and getMp3URL sends it as given.
		final String orderno = base64Encoding(data.getOrder_no());
		if (data.getDownload_count() != null) {
			if (getFromPrefs("mp3").equals("checked")
					&& checkConnectedNetwork().equals("wifi")
					&& data.getC_type().equals("" + getAppConfigJson().getSong_type().getSONG())) {
				getMp3URL(song_id, orderno, data);

			} else if ((getFromPrefs("mp3") == null
					|| getFromPrefs("mp3").isEmpty() || getFromPrefs("mp3")
					.equals("unchecked"))
					&& data.getC_type().equals(
							"" + getAppConfigJson().getSong_type().getSONG())) {
				if (checkConnectedNetwork().equals("wifi")) {
					getMp3URL(song_id, orderno, data);
				} else {
					changeSettingsDialog(song_id, orderno, data);
				}
			} else if (getFromPrefs("hd").equals("checked")
					&& checkConnectedNetwork().equals("wifi")
					&& data.getC_type().equals(
							"" + getAppConfigJson().getSong_type().getSONGHD())) {
				getMp3URL(song_id, orderno, data);
			} else if ((getFromPrefs("hd") == null
					|| getFromPrefs("hd").isEmpty() || getFromPrefs("hd")
					.equals("unchecked"))
					&& data.getC_type().equals(
							"" + getAppConfigJson().getSong_type().getSONGHD())) {
				if (checkConnectedNetwork().equals("wifi")) {
					getMp3URL(song_id, orderno, data);
				} else {
					changeSettingsDialog(song_id, orderno, data);
				}
			} else {
				Toast.makeText(ctx, "Please turn on the wi-fi to download",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Warns about the song's size by putting size in place of the SONG_SIZE placeholder in the
	 * configured text. OK records the checkbox choice and calls proceedWithDownload directly,
	 * skipping the size check this dialog came from; CANCEL and the cross only dismiss.
	 */
	private void displaySizeAlertDialog(final DownloadManagerAlbumSongs data,
			int size) {
		final Dialog download_again_dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		download_again_dialog.setContentView(R.layout.custom_dialog);
		if (!download_again_dialog.isShowing()) {
			TextView text_exit = (TextView) download_again_dialog
					.findViewById(R.id.text_exit);
			TextView dialog_header = (TextView) download_again_dialog
					.findViewById(R.id.dialog_header);
			dialog_header.setVisibility(View.VISIBLE);
			LinearLayout do_not_show_layout = (LinearLayout) download_again_dialog
					.findViewById(R.id.do_not_show_layout);
			do_not_show_layout.setVisibility(View.VISIBLE);
			final CheckBox check_box = (CheckBox) download_again_dialog
					.findViewById(R.id.check_box);
			// Tapping anywhere on the row toggles the checkbox and swaps its drawable by hand,
			// keeping the checked state and the icon in step.
			do_not_show_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (check_box.isChecked()) {
						check_box
								.setButtonDrawable(R.mipmap.check_box_artist);
						check_box.setChecked(false);
					} else {
						check_box
								.setButtonDrawable(R.mipmap.check_box_artist_selected);
						check_box.setChecked(true);
					}
				}
			});
			text_exit.setText(getAppConfigJson().getMax_download().replace(
					"SONG_SIZE", size + ""));
			dialog_header.setText("Download Manager");
			Button button_yes_exit = (Button) download_again_dialog
					.findViewById(R.id.btn_yes_exit);
			button_yes_exit.setText("OK");
			Button no_button = (Button) download_again_dialog
					.findViewById(R.id.btn_no_exit);
			no_button.setText("CANCEL");
			ImageView cross_btn = (ImageView) download_again_dialog
					.findViewById(R.id.dialog_header_cross);
			cross_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download_again_dialog.dismiss();
				}
			});
			button_yes_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					download_again_dialog.dismiss();
					// Saving "no" makes the preference non-empty, which stops
					// checkDownloadCondition from showing this warning again; saving "" keeps the
					// warning on.
					if (check_box.isChecked()) {
						saveIntoPrefs("download_size_alert", "no");
					} else {
						saveIntoPrefs("download_size_alert", "");
					}
					proceedWithDownload(data);
				}
			});
			no_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					download_again_dialog.dismiss();
				}
			});
			download_again_dialog.show();
		}
	}

	/**
	 * Shown when a download is requested off Wi-Fi while the matching preference is empty or
	 * unchecked. Continue requests the URL over the current network; Go to Settings opens
	 * SettingsActivity instead and drops the pending download.
	 */
	private void changeSettingsDialog(final String song_id,
			final String orderno, final DownloadManagerAlbumSongs data) {
		final Dialog custom_dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		custom_dialog.setContentView(R.layout.custom_dialog);
		if (!custom_dialog.isShowing()) {
			TextView text_exit = (TextView) custom_dialog
					.findViewById(R.id.text_exit);
			TextView dialog_header = (TextView) custom_dialog
					.findViewById(R.id.dialog_header);
			dialog_header.setVisibility(View.VISIBLE);
			text_exit.setText(getAppConfigJson().getDownload_setting());
			dialog_header.setText("Download Manager");
			Button button_yes_exit = (Button) custom_dialog
					.findViewById(R.id.btn_yes_download);
			button_yes_exit.setText("Continue");
			Button no_button = (Button) custom_dialog
					.findViewById(R.id.btn_no_download);
			no_button.setText("Go to Settings");
			LinearLayout custom_dialog_bottom_layout_settings = (LinearLayout) custom_dialog
					.findViewById(R.id.custom_dialog_bottom_layout_settings);
			LinearLayout custom_dialog_bottom_layout = (LinearLayout) custom_dialog
					.findViewById(R.id.custom_dialog_bottom_layout);
			// Replaces the default button row with the settings row, which holds the two buttons
			// found above.
			custom_dialog_bottom_layout.setVisibility(View.GONE);
			custom_dialog_bottom_layout_settings.setVisibility(View.VISIBLE);
			ImageView cross_btn = (ImageView) custom_dialog
					.findViewById(R.id.dialog_header_cross);
			cross_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					custom_dialog.dismiss();
				}
			});
			button_yes_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMp3URL(song_id, orderno, data);
					custom_dialog.dismiss();
				}
			});
			no_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the fully qualified SettingsActivity name to removeActivity before
					// starting a new instance.
					removeActivity(getResources().getString(
							R.string.package_name)
							+ ".SettingsActivity");
					Intent settings = new Intent(ctx, SettingsActivity.class);
					startActivity(settings);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					custom_dialog.dismiss();
				}
			});
			custom_dialog.show();
		}
	}

}
