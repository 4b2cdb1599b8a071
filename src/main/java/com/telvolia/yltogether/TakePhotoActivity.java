/*
 * Runs the system camera on a named target file and returns that file's Uri as the result data, or
 * cancels.
 */
package com.telvolia.yltogether;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 调用系统相机拍照，照片以PhotoItem命名，返回照片的Uri
 */
public class TakePhotoActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder under external storage takes its name from the WebPath string resource and is
        // created if missing.
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.WebPath));
        dir.mkdirs();
        // A missing PhotoItem extra gives the file name null.jpg.
        photo = new File(dir, getIntent().getStringExtra("PhotoItem") + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, because with EXTRA_OUTPUT the camera app writes to the given
        // file and data may be null.
        if (resultCode == RESULT_OK)
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        else
            setResult(RESULT_CANCELED);
        finish();
    }
}
