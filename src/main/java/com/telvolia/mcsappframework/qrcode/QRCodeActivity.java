/*
 * Shows a full-screen camera preview and decodes each preview frame with zxing. The SurfaceHolder
 * callbacks own the camera: it is opened and started when the surface appears and released when
 * the surface goes. Each new distinct code is kept in order. In single mode the first code ends
 * the activity; in continuous mode codes are toasted and collected until Back returns them all,
 * joined by commas, under the "result" extra.
 */
package com.telvolia.mcsappframework.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;

/**
 * 扫码：相机预览帧交给zxing识别；连续扫码时离开页面返回全部条码(逗号分隔)
 */
public class QRCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private Camera.Size size;
    private boolean isContinuous;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ArrayList<String> codes = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isContinuous = getIntent().getBooleanExtra("iscontinuous", false);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // The preview size is read once here and used to size every frame in onPreviewFrame;
            // any failure to open or set up the camera finishes with no result set, which the
            // caller sees as cancelled.
            size = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The frame callback is detached before stopping, so no frame arrives for a camera
            // that has been released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive after finishWithCodes and before the surface is destroyed;
        // ignoring them keeps a second result from being set.
        if (isFinishing())
            return;
        try {
            // Decodes the whole preview frame at its full size, with no crop or rotation; a frame
            // with no readable code throws ReaderException and is skipped.
            String code = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Duplicates are ignored, so a code held in view is toasted only once; e.g. frames
            // reading A, A, B leave codes as [A, B].
            if (!codes.contains(code)) {
                codes.add(code);
                if (isContinuous)
                    Toast.makeText(this, code, Toast.LENGTH_SHORT).show();
                else
                    finishWithCodes();
            }
        } catch (ReaderException e) {
            //本帧未识别到条码
        } finally {
            // Clears the reader's state after every frame, whether decoding worked or not.
            reader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing scanned, Back cancels as usual; otherwise it returns RESULT_OK with the
        // collected codes.
        if (codes.isEmpty())
            super.onBackPressed();
        else
            finishWithCodes();
    }

    private void finishWithCodes() {
        // e.g. codes [A, B] become "A,B".
        setResult(RESULT_OK, new Intent().putExtra("result", TextUtils.join(",", codes)));
        finish();
    }
}
