/*
 * Drives the QR search with a synthetic camera frame. The search toolbar's scan action brings up a
 * ZXing scanner view. frameShowing builds an NV21 frame with an EAN-13 code drawn inside that
 * view's framing rectangle. The frame is then passed straight to the view's preview callback,
 * together with a shadow back camera sized to match. One test goes through the camera permission
 * prompt and expects the game's detail screen; the other grants the permission up front and
 * expects a not-found message.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.mirobex.app.AppHost;
import com.mirobex.app.AppTest;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTest {

    /**
     * This is the preview size in pixels; camera() sets the same size, so the scanner reads the
     * frame with the layout frameShowing gives it.
     */
    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    /** The camera's preview frame (NV21) with the code printed inside the scanner's frame. */
    static byte[] frameShowing(String ean, ZXingScannerView scanner) {
        Rect inFrame = scanner.getFramingRectInPreview(WIDTH, HEIGHT);
        // NV21 stores a full-size luma plane followed by interleaved chroma at half width and half
        // height, so 640 × 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 0xF0);
        // Chroma at 128 carries no colour, so the frame is grey, with the light 0xF0 luma as
        // background for the dark 0x10 bars.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 0, 0);
        // The bars fill about 80% of the framing rectangle in whole pixels per column. For
        // example, a 500-pixel rectangle leaves 400 pixels, which are divided by the code's column
        // count and floored. The rectangle must be wide enough for this to reach at least 1.
        int scale = inFrame.width() * 8 / 10 / code.getWidth();
        // Centres the code horizontally on the framing rectangle.
        int left = inFrame.centerX() - code.getWidth() * scale / 2;
        // Every row gets the bars, so the code spans the full frame height and any scan line
        // through the rectangle crosses it.
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < code.getWidth() * scale; x++) {
                // Only row 0 of the matrix is read, since each column of a one-dimensional code is
                // the same from top to bottom.
                if (code.get(x / scale, 0)) {
                    frame[y * WIDTH + left + x] = 0x10;
                }
            }
        }
        return frame;
    }

    private ZXingScannerView scanner(DashboardActivity activity) {
        // Its one caller grants the camera permission before launch, so no prompt stands between
        // the scan tap and the scanner view.
        activity.searchView.show();
        AppHost.settle();
        activity.searchView.getToolbar().getMenu().performIdentifierAction(R.id.search_qr, 0);
        AppHost.settle();
        // Takes the first scanner view shown in any window.
        return (ZXingScannerView) AppHost.find(v -> v instanceof ZXingScannerView).get(0);
    }

    /** The device's back camera, its sensor upright. */
    private static Camera camera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera under id 0, which Camera.open() then opens.
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        return camera;
    }

    @Test
    public void scanningAGamesBarcodeOpensIt() {
        DashboardActivity activity = host.launch(null);
        activity.searchView.show();
        AppHost.settle();
        activity.searchView.getToolbar().getMenu().performIdentifierAction(R.id.search_qr, 0);
        // Without the permission, the scan tap first asks for the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission in the shadow and hands the activity the granted result, as the
        // system would after the prompt.
        activity.onRequestPermissionsResult(77, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        ZXingScannerView scanner = (ZXingScannerView) AppHost.find(v -> v instanceof ZXingScannerView).get(0);
        // Calls the preview callback directly, as if the camera had delivered this frame.
        scanner.onPreviewFrame(frameShowing("8412345678905", scanner), camera());
        AppHost.settle();
        // The decoded code goes to the lookup by EAN; the detail screen that opens then asks for
        // game 101.
        assertTrue(host.asked("infogamebyean", "ean=8412345678905"));
        assertTrue(activity.getCurrentFragment() instanceof GameDetailFragment4);
        assertTrue(host.asked("infogame", "id=101"));
    }

    @Test
    public void aCodeNoGameHasSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DashboardActivity activity = host.launch(null);
        ZXingScannerView scanner = scanner(activity);
        // Uses a code that no seeded game has: the lookup is still made, and the message names the
        // code.
        scanner.onPreviewFrame(frameShowing("4006381333931", scanner), camera());
        AppHost.settle();
        assertTrue(host.asked("infogamebyean", "ean=4006381333931"));
        assertTrue(AppHost.showsText("No hay ningún juego con el código 4006381333931"));
    }
}
