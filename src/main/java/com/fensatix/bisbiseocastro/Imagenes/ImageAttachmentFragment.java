/*
 * An activity that only inflates activity_image_attachment_fragment. Its onCreate, onStart and
 * onResume overrides record start times with AppStartTrace before calling super. onActivityResult
 * logs each result and then passes it on.
 */
package com.fensatix.bisbiseocastro.Imagenes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

public class ImageAttachmentFragment extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppStartTrace is keyed by this class's fully qualified name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Imagenes.ImageAttachmentFragment");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_attachment_fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Activity", "onActivityResult: ");
        // The call to super lets FragmentActivity pass results to the fragments that started the
        // requests.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Imagenes.ImageAttachmentFragment");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Imagenes.ImageAttachmentFragment");
        super.onStart();
    }
}
