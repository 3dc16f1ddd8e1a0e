/*
 * Captures a drawn signature and saves it as a JPEG in the app's "images" folder, scaled to about
 * the pixel count named by the "mp" extra, in millions. The caller passes the file name in
 * "output". After a successful write it receives that name back with RESULT_OK. Saving an empty
 * pad only shows a toast, and the menu can also clear the pad or go back.
 */
package br.com.syvinix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.syvinix.SyviNixApp;
import br.com.syvinix.R;
import br.com.syvinix.util.AppUtils;
import br.com.syvinix.util.Constants;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public class SignatureActivity extends AppCompatActivity {

    /**
     * Target size in millions of pixels, read from the "mp" extra.
     */
    private Double mp;
    private String filename;
    private SignaturePad signatureView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filename = extras.getString("output");
            // getDouble yields 0.0 when "mp" is absent.
            mp = extras.getDouble("mp");
        }

        setContentView(R.layout.activity_signature);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        signatureView = (SignaturePad) findViewById(R.id.ac_signature_paper);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signature, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.clear_signature:
                signatureView.clear();
                return true;
            case R.id.save_signature:
                // The result is set inside saveSignature before onBackPressed finishes the
                // activity; if the write failed no result is set.
                if (!signatureView.isEmpty()) {
                    saveSignature();
                    onBackPressed();
                } else {
                    AppUtils.makeToast(this, getString(R.string.toast_assinatura_vazia), Toast.LENGTH_SHORT);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_LOCATION_CHECK_SETTINGS) {
            ((SyviNixApp) getApplication()).checkLocationEnabled();
        }
    }

    private void saveSignature() {
        File imagesFolder = new File(getFilesDir(), "images");
        final File file = new File(imagesFolder, filename);

        Bitmap bitmap = signatureView.getSignatureBitmap();
        // Example: a 1000x1000 pad with mp 0.5 gives size 1,000,000, maxSize 500,000 and scale
        // about 0.707, so the JPEG is 707x707. A pad smaller than the target is enlarged the same
        // way.
        double size = bitmap.getWidth() * bitmap.getHeight();
        double maxSize = mp * 1000000;
        double scale = Math.sqrt(maxSize / size);
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);

        try {
            // FileUtils.touch creates the empty file and any missing parent folders, so "images"
            // need not already exist.
            FileUtils.touch(file);
            OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            try {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, width , height, true);
                resized.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException e) {
            // Removes the partial file and returns before setResult.
            file.delete();
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent();
        // Echoes the same file name back to the caller.
        intent.putExtra("output", filename);
        setResult(RESULT_OK, intent);
    }

}
