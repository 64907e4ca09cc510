package com.fensatix.bisbiseocastro;

import android.content.Context;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;
import net.gotev.uploadservice.UploadStatusDelegate;

import java.util.Set;

/**
 * Receptor de eventos de subida que solo atiende a la subida con el id indicado (o, si se le da un
 * conjunto de ids, a todas las de ese conjunto) y los pasa al delegado.
 */
public class SingleUploadBroadcastReceiver extends UploadServiceBroadcastReceiver {

    private UploadStatusDelegate delegate;
    private String uploadID;
    private final Set<String> uploadIDs;

    public SingleUploadBroadcastReceiver() {
        this(null);
    }

    /**
     * For a screen that queues several uploads: every id in uploadIDs is attended to, and
     * setUploadID adds to it. The screen may keep the set across its own restarts.
     */
    public SingleUploadBroadcastReceiver(Set<String> uploadIDs) {
        this.uploadIDs = uploadIDs;
    }

    public void setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
    }

    public void setUploadID(String uploadID) {
        this.uploadID = uploadID;
        if (uploadIDs != null) uploadIDs.add(uploadID);
    }

    @Override
    protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {
        if (uploadIDs != null) return uploadIDs.contains(uploadInfo.getUploadId());
        return uploadID != null && uploadID.equals(uploadInfo.getUploadId());
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        if (delegate != null) delegate.onProgress(context, uploadInfo);
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        if (delegate != null) delegate.onError(context, uploadInfo, serverResponse, exception);
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        if (delegate != null) delegate.onCompleted(context, uploadInfo, serverResponse);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        if (delegate != null) delegate.onCancelled(context, uploadInfo);
    }
}
