/*
 * Launches system activities to obtain a picture: startCamera asks a camera app to write a
 * full-size photo to imagePath through a FileProvider URI, and startAlbum opens an image picker.
 * Both deliver their result to the activity's onActivityResult under the given request code.
 */
package com.example.hongqingting.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class Cemera {
    public static void startCamera(Activity activity, String imagePath, int code) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(imagePath);
        File imgPath = new File(CONSTANT.IMAGPATH);
        // Only IMAGPATH is created, not the parent of imagePath, so the target directory is only
        // guaranteed to exist when imagePath lies under IMAGPATH.
        if(!imgPath.exists()) {
            imgPath.mkdirs();
        }
        // The authority must match a provider declared as the package name plus ".fileprovider";
        // getUriForFile throws IllegalArgumentException when the file is outside that provider's
        // configured paths.
        Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, code);
    }
    public static void startAlbum(Activity activity, int code) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, code);
    }
}
