/*
 * Shows a dialog with a ZXing camera scanner and buttons that toggle flash and autofocus.
 * onCreateDialog inflates the layout and keeps the scanner, help text and buttons in fields. Each
 * onResume attaches the button listeners, hands scan results to the host DashboardActivity and
 * starts the camera on the back-facing camera. onStop turns the flash off and stops the camera,
 * and stopScanning stops the camera and closes the dialog. The flashOn and autoFocusOn flags are
 * shared between the button listeners and these lifecycle methods.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerDialog extends DialogFragment {

    ZXingScannerView scannerView;
    TextView helpText;
    Button flashButton, autoFocusButton;
    boolean ready = false, flashOn = false, autoFocusOn = true;

    // Returns the first back-facing camera, or the last camera checked if there is none
    private int findCameraId() {
        // Example with cameras front, back, front: at i=0 cameraId becomes 0 and nothing is found;
        // at i=1 the back camera sets found and cameraId becomes 1, so the loop stops and 1 is
        // returned. With no cameras the loop never runs and 0 is returned.
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        int i = 0;
        boolean found = false;
        while ( !found && i < numberOfCameras) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                found = true;
            }
            cameraId = i;
            i++;
        }
        return cameraId;
    }

    private void onCloseClicked(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    public static BarcodeScannerDialog newInstance() {
        return new ScannerFragment();
    }

    /**
     * Runs on every onResume, so the listeners are attached again and the current flashOn and
     * autoFocusOn values are reapplied to the scanner each time. The host activity must be a
     * DashboardActivity or the cast fails.
     */
    void setupControls() {
        // The host activity handles scan results.
        scannerView.setResultHandler((DashboardActivity) getActivity());

        // Set initial state
        scannerView.setFlash(flashOn);
        scannerView.setAutoFocus(autoFocusOn);

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared flag is flipped first, and the label, the toast and the scanner are
                // then all set from its new value.
                flashOn = !flashOn;
                Button fb = (Button) view;
                if (flashOn) {
                    fb.setText("FLASH ON");
                    Toast.makeText(getActivity(), "Flash On", Toast.LENGTH_SHORT).show();
                } else {
                    fb.setText("FLASH OFF");
                    Toast.makeText(getActivity(), "Flash Off", Toast.LENGTH_SHORT).show();
                }
                scannerView.setFlash(flashOn);
            }
        });

        autoFocusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoFocusOn = !autoFocusOn;
                Button ab = (Button) view;
                if (autoFocusOn) {
                    ab.setText("AUTOFOCUS ON");
                    Toast.makeText(getActivity(), "AutoFocus On", Toast.LENGTH_SHORT).show();
                } else {
                    ab.setText("AUTOFOCUS OFF");
                    Toast.makeText(getActivity(), "AutoFocus Off", Toast.LENGTH_SHORT).show();
                }
                scannerView.setAutoFocus(autoFocusOn);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setupControls();

        // Search back-facing camera
        int cameraId = findCameraId();
        // scannerView was assigned in onCreateDialog, which runs before onResume in the fragment's
        // lifecycle.
        scannerView.startCamera(cameraId);
    }

    /** Stops the camera and closes the scanner once a code has been read. */
    public void stopScanning() {
        scannerView.stopCamera();
        // dismissAllowingStateLoss lets the dismissal go through even after the host's state has
        // been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting flashOn and the label here keeps them consistent with the scanner when the
        // next onResume reapplies flashOn; the autofocus state and its label are kept as they are.
        if (flashOn) {
            // Turn flash off
            scannerView.setFlash(false);
            flashOn = false;
            flashButton.setText("FLASH OFF");
        }
        scannerView.stopCamera();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( getActivity() );


        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.scanner, null);

        scannerView = dialogView.findViewById(R.id.scanner);
        helpText = dialogView.findViewById(R.id.scanner_help);
        flashButton = dialogView.findViewById(R.id.scanner_btn_flash);
        autoFocusButton = dialogView.findViewById(R.id.scanner_btn_autofocus);
        

        builder.setView(dialogView);
        // Now configure negative button label
        builder.setNegativeButton("Cerrar", this::onCloseClicked);

        // builder.show() creates and displays the dialog in one step, and that same dialog is
        // returned to the fragment.
        return builder.show();
    }
}
