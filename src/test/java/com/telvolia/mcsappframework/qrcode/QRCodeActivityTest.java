/*
 * Drives the scanner activity under Robolectric by feeding it generated camera preview frames and
 * checking what it returns. open builds the activity with the continuous flag, calls
 * surfaceCreated on its preview surface and reads the private camera field by reflection. frame
 * needs that camera, so each test must call open before frame. In single mode the first code ends
 * the activity; in continuous mode each new code is toasted and all codes come back joined by
 * commas on back.
 */
package com.telvolia.mcsappframework.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    private QRCodeActivity scanner;
    private Camera camera;

    private void open(boolean continuous) throws Exception {
        // The "iscontinuous" extra picks single or continuous mode; setup runs create, start and
        // resume before the views are read.
        scanner = Robolectric.buildActivity(QRCodeActivity.class, new Intent().putExtra("iscontinuous", continuous)).setup().get();
        // The preview is taken to be the content view's first child; surfaceCreated is called
        // directly so the camera field is set before it is read below.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        scanner.surfaceCreated(preview.getHolder());
        Field field = QRCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        camera = (Camera) field.get(scanner);
    }

    /** A preview frame (NV21) showing the code as a QR code. */
    private void frame(String code) throws Exception {
        // Frames use the camera's own preview size, so the encoded matrix maps one cell to one
        // pixel.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full luminance plane plus a half-size interleaved chroma plane: 640x480
        // gives 307200 + 153600 = 460800 bytes. Only the luminance plane is filled, with dark
        // modules 0 and light ones 255.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        // The shadow hands the bytes straight to the activity's preview callback, so the asserts
        // that follow see its reaction.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void aSingleScanReturnsTheFirstCode() throws Exception {
        open(false);
        frame("YL-0001");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("YL-0001", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aContinuousScanShowsEachNewCodeAndReturnsThemAllOnLeaving() throws Exception {
        open(true);
        frame("A-1");
        frame("B-2");
        // Repeating A-1 checks that a code already seen is neither toasted again nor returned
        // twice, and that the result keeps first-seen order.
        frame("A-1");
        assertFalse(scanner.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("B-2", ShadowToast.getTextOfLatestToast());
        scanner.onBackPressed();
        assertEquals("A-1,B-2", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }
}
