/*
 * Static image helpers: decoding a file at reduced size, resolving a content Uri to a file path,
 * blurring with repeated box passes, and writing a bitmap out as a JPEG.
 */
package com.obvatia.app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtil {

	/**
	 * 按尺寸限制缩小读取图片
	 *
	 * @param minSideLength 最短边的最小长度，-1不限制
	 * @param maxNumOfPixels 最大像素数，-1不限制
	 */
	public static Bitmap getBitmap(String path, int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the dimensions into opts and does not allocate pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, minSideLength,
				maxNumOfPixels);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Doubles the sample until the pixel cap holds, then keeps doubling while the shorter side
	 * would still be at least minSideLength. For 4000x3000 with a cap of 1,000,000: 12M and 3M
	 * pixels are too many, and 1000x750 fits, so the sample is 4. With minSideLength 200, 3000/8 =
	 * 375 passes and 3000/16 = 187 does not, giving 8. With both limits at -1 the result is 1.
	 */
	private static int computeSampleSize(int w, int h, int minSideLength, int maxNumOfPixels) {
		int sample = 1;
		// The long cast keeps the pixel product from overflowing int.
		while (maxNumOfPixels != -1 && (long) (w / sample) * (h / sample) > maxNumOfPixels) {
			sample *= 2;
		}
		while (minSideLength != -1 && Math.min(w, h) / (sample * 2) >= minSideLength) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Uri对应的文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// file Uris already carry the path. Other Uris are looked up in MediaStore's DATA column,
		// which gives null when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 模糊图片(盒式模糊，水平、垂直各两遍)，返回新图片
	 */
	public static Bitmap blurBitmap(Context context, Bitmap src, float radius) {
		int w = src.getWidth();
		int h = src.getHeight();
		// The radius is rounded to whole pixels with a minimum of 1, so 2.4 becomes 2.
		int r = Math.max(1, Math.round(radius));
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs rows from pixels into tmp, then blurs columns back into pixels, so the
		// final result sits in pixels.
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, tmp, w, h, r, true);
			boxBlur(tmp, pixels, w, h, r, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * 一维盒式模糊(滑动窗口)，horizontal为false时按列处理
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		// One routine serves both rows and columns: a row starts at line*w with step 1, and a
		// column starts at line with step w.
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			long a = 0, red = 0, g = 0, b = 0;
			int count = 0;
			// Starting at -r preloads the window with the first r samples before anything is
			// written. Output i averages samples i-r to i+r, clipped to the line, and count tracks
			// the window size, so edge outputs average fewer samples instead of padding. With r=1
			// on four samples, the outputs average 0-1, 0-2, 1-3 and 2-3.
			for (int i = -r; i < len; i++) {
				int add = i + r;
				if (add < len) {
					int p = in[start + add * step];
					// Alpha is read with >>> so it comes out as 0 to 255 rather than
					// sign-extended.
					a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
					count++;
				}
				int remove = i - r - 1;
				if (remove >= 0) {
					int p = in[start + remove * step];
					a -= p >>> 24; red -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
					count--;
				}
				if (i >= 0) {
					out[start + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16
							| (int) (g / count) << 8 | (int) (b / count);
				}
			}
		}
	}

	/**
	 * 保存为JPEG文件，返回文件路径
	 */
	public static String saveImage(Bitmap bitmap, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		// Missing folders are created. IOException is raised if creation fails, or if the path is
		// an existing file.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Can not create " + dir);
		}
		File file = new File(folder, fileName);
		FileOutputStream fos = new FileOutputStream(file);
		// The stream is closed even if compression throws; an existing file with that name is
		// overwritten, at JPEG quality 90.
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return file.getAbsolutePath();
	}
}
