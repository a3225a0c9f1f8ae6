/*
 * While the screen is in front, it holds the camera, listens for the selfie broadcast and keeps
 * the band in selfie mode; onPause undoes all three. The camera is opened in onResume, preferring
 * a front camera, and its preview starts once the surface exists. Each broadcast takes a picture.
 * The callback writes the JPEG bytes to a time-stamped file in the public DCIM folder and restarts
 * the preview.
 */
package com.telrevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自拍: the band is in selfie mode while this screen is in front; a press on the band's button
 * (com.telrevio.ACTION_SELFIE_DATA) takes a picture with the camera shown in the preview.
 */
public class MirrorActivity extends BaseActivity implements SurfaceHolder.Callback {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.mirror_surface)
	private SurfaceView surfaceView;

	private Context mContext;
	/**
	 * Null when no camera could be opened, and again after onPause; every use checks for null.
	 */
	private Camera camera;

	private BroadcastReceiver selfieReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (camera != null) {
				// Only the JPEG callback is given; the shutter and raw callbacks are null.
				camera.takePicture(null, null, pictureCallback);
			}
		}
	};

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			dir.mkdirs();
			// The name is selfie_ followed by milliseconds since the epoch, so pictures taken one
			// after another get different names.
			File picture = new File(dir, "selfie_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(picture);
				out.write(data);
				out.close();
				Toast.makeText(mContext, R.string.mirror_saved, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The preview stops when a picture is taken.
			cam.startPreview();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_mirror);
		ViewUtils.inject(this);
		setTitleText(R.string.title_mirror);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened here rather than in onCreate and released in onPause, so other apps
		// can use it while this screen is not in front.
		camera = openFrontCamera();
		registerReceiver(selfieReceiver, new IntentFilter("com.telrevio.ACTION_SELFIE_DATA"));
		// Selfie mode is requested only after the receiver is registered, so an early button press
		// is not missed.
		writeSelfie(true);
	}

	@Override
	protected void onPause() {
		// Selfie mode is switched off before the receiver goes, so the band stops sending presses
		// first.
		writeSelfie(false);
		unregisterReceiver(selfieReceiver);
		if (camera != null) {
			camera.stopPreview();
			// After release the field is set to null, so a late broadcast or surface callback does
			// nothing.
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void writeSelfie(boolean on) {
		if (WristBandDevice.getInstance(mContext).isConnected()) {
			WriteOneDataTask task = new WriteOneDataTask(mContext, WristBandDevice.getInstance(mContext).setWristBandSelfie(on));
			NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		}
	}

	private Camera openFrontCamera() {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// The first front-facing camera wins; with none, Camera.open() opens the first
			// back-facing camera, or gives null when there is none.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return Camera.open(i);
				}
			}
			return Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview needs a surface, so it starts here rather than in onResume; with no camera,
		// the surface stays empty.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
