package lu.jalvinor.phone.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lu.jalvinor.lib.view.UIToast;

/**
 * Gets a square picture (an avatar) from the camera or the album: the chosen picture goes through
 * the system crop screen, and the cropped picture is saved as a JPEG under the app's cache
 * (getPhotoPath). Without a crop screen on the device the picture is saved scaled down instead.
 * The camera writes through a FileProvider URI with authority "<package>.fileprovider" covering
 * the cache folder "photo/".
 */
public class PhotoTool {

	private static final int SIZE = 300;

	private Activity activity;
	private int albumCode, cameraCode, cropCode;
	private File cameraFile;
	private File photoFile;

	public PhotoTool(Activity activity, int albumCode, int cameraCode, int cropCode) {
		this.activity = activity;
		this.albumCode = albumCode;
		this.cameraCode = cameraCode;
		this.cropCode = cropCode;
		File dir = new File(activity.getCacheDir(), "photo");
		dir.mkdirs();
		cameraFile = new File(dir, "camera.jpg");
		photoFile = new File(dir, "photo.jpg");
	}

	public void getPhotoFromCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, cameraCode);
		} catch (Exception e) {
			e.printStackTrace();
			UIToast.showCentral(activity, "无法打开相机");
			activity.finish();
		}
	}

	public void getPhotoFromAlbum() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, albumCode);
		} catch (Exception e) {
			e.printStackTrace();
			UIToast.showCentral(activity, "无法打开相册");
			activity.finish();
		}
	}

	/**
	 * Follows the steps: a picture from the camera or the album goes to the crop screen (false);
	 * the crop result is saved (true once the file is written).
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return false;
		}
		if (requestCode == albumCode) {
			Uri uri = data == null ? null : data.getData();
			return uri != null && crop(uri);
		} else if (requestCode == cameraCode) {
			return crop(cameraUri());
		} else if (requestCode == cropCode) {
			if (data == null) {
				return false;
			}
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap == null && data.getData() != null) {
				bitmap = decode(data.getData());
			}
			return save(bitmap);
		}
		return false;
	}

	public String getPhotoPath() {
		return photoFile.getAbsolutePath();
	}

	private Uri cameraUri() {
		return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
	}

	/**
	 * Starts the crop screen and answers false; without one, saves the picture as it is.
	 */
	private boolean crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SIZE);
		intent.putExtra("outputY", SIZE);
		intent.putExtra("return-data", true);
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			try {
				activity.startActivityForResult(intent, cropCode);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return save(decode(uri));
	}

	/**
	 * The picture behind uri, scaled down by a power of two to about SIZE pixels; null if unreadable.
	 */
	private Bitmap decode(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / (sample * 2) >= SIZE && options.outHeight / (sample * 2) >= SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private boolean save(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
