/*
 * Helpers that start the system camera or crop screen with a fresh timestamped file under
 * DCIM/Camera as the output target. They return that file's path, which the caller keeps until the
 * result arrives. A separate helper draws the current window into a bitmap as a screenshot.
 */
package com.obvatia.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照、裁剪和截屏工具类
 */
public class CaptureUtil {

	/**
	 * 照片目录
	 */
	public static String getCameraDirectory() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera").getAbsolutePath();
	}

	/**
	 * 新建照片文件，目录无法创建时返回null
	 */
	@SuppressLint("SimpleDateFormat")
	private static File newImageFile(String prefix) {
		// Only the File object is created here; the image itself is written later by the app that
		// handles the intent.
		File dir = new File(getCameraDirectory());
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// Millisecond precision keeps the names of two captures in the same second apart: the
		// prefix, then the timestamp, then .jpg.
		String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
		return new File(dir, name);
	}

	/**
	 * 启动相机拍照，返回照片保存路径；无法保存时返回空串
	 */
	public static String startCapture(Activity activity, int requestCode) {
		File file = newImageFile("IMG_");
		if (file == null) {
			return "";
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the photo to this file, so the returned path is how
		// the caller finds the photo afterwards.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file.getAbsolutePath();
	}

	/**
	 * 启动图片裁剪，返回裁剪结果保存路径；无法保存时返回空串
	 */
	public static String startCrop(Activity activity, int requestCode, String srcPath, int width,
			int height) {
		File file = newImageFile("CROP_");
		if (file == null) {
			return "";
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT set, the crop is requested as a file rather than
		// as data in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
		return file.getAbsolutePath();
	}

	/**
	 * 当前界面截屏
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// Before layout the decor view measures 0, so the display size is used instead.
		if (width <= 0 || height <= 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
