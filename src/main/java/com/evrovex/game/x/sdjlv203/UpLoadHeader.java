/*
 * On creation it starts the system image picker for a result; onActivityResult reads the chosen
 * image, publishes it through static fields of P_UploadHeaderImage, and closes the activity
 * whether or not a picture was picked.
 */
package com.evrovex.game.x.sdjlv203;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.cocos2dx.lib.P_UploadHeaderImage;

/**
 * 选择头像图片：选中后把图片内容（Base64）和文件名存入 P_UploadHeaderImage
 */
public class UpLoadHeader extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, P_UploadHeaderImage.IMAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel, a different request code or null data skip straight to finish(), leaving the
		// static fields as they were.
		if (requestCode == P_UploadHeaderImage.IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			// Both fields are assigned only after the whole image has been read, so a read failure
			// is logged and the previous values remain.
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[2048];
				int count = 0;
				while ((count = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, count);
				}
				// Base64.DEFAULT inserts line breaks into the encoded text.
				P_UploadHeaderImage.ImageStream = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
				P_UploadHeaderImage.fileName = data.getData().getLastPathSegment();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
