/*
 * Shows an image view that starts Imageutils' picker when tapped. Imageutils reports the chosen
 * image back through image_attachment. The activity then displays that image and passes it to
 * Imageutils.createImage with a folder under external storage. Activity results and permission
 * results are forwarded to Imageutils. onCreate, onStart and onResume also record their times with
 * Firebase Performance's AppStartTrace.
 */
package com.fensatix.bisbiseocastro.Imagenes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;

public class ImageAttachmentActivity extends AppCompatActivity implements Imageutils.ImageAttachmentListener {

    /**
     * Built in onCreate from this activity, which implements its ImageAttachmentListener callback.
     */
    Imageutils imageutils;
    ImageView iv_attachment;
    /**
     * Last image and file name received by image_attachment.
     */
    private Bitmap bitmap;
    private String file_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppStartTrace is given this class's fully qualified name as its key.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Imagenes.ImageAttachmentActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_attachment);
        imageutils=new Imageutils(this);
        iv_attachment =(ImageView)findViewById(R.id.imageView);
        // The picker opens only on a tap.
        iv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageutils.imagepicker(1);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to Imageutils, with no filter on request code.
        imageutils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to Imageutils unchanged; super is not called.
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        this.bitmap=file;
        this.file_name=filename;
        // The view shows the new bitmap before the copy is written.
        iv_attachment.setImageBitmap(file);
        // The external storage root plus an ImageAttach folder, ending in a separator; for a root
        // of /sdcard the path is /sdcard/ImageAttach/.
        String path = Environment.getExternalStorageDirectory() + File.separator + "ImageAttach" + File.separator;
        imageutils.createImage(file,filename,path,false);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Imagenes.ImageAttachmentActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Imagenes.ImageAttachmentActivity");
        super.onStart();
    }
}
