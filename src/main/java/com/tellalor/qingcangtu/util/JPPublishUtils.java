/*
 * Both methods launch a system screen with startActivityForResult on the stored activity, and the
 * caller tells the results apart in onActivityResult by CAMERA_REQUEST or GALLERY_REQUEST.
 */
package com.tellalor.qingcangtu.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the camera or the gallery for a photo; the result comes back to the given activity with
 * request code 1 (camera) or 2 (gallery).
 */
public class JPPublishUtils {
	public static final int CAMERA_REQUEST = 1;
	public static final int GALLERY_REQUEST = 2;
	private final Activity activity;

	public JPPublishUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the media entry the camera writes the photo into.
	 */
	public Uri doTakePhoto() {
		// An empty MediaStore row is inserted first so the camera has a target Uri; the caller
		// keeps the returned Uri, because that is where the photo is written.
		Uri uri = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, CAMERA_REQUEST);
		return uri;
	}

	public void doPickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any image MIME type is accepted; the picked item's Uri comes back as the result Intent's
		// data.
		intent.setType("image/*");
		activity.startActivityForResult(intent, GALLERY_REQUEST);
	}
}
