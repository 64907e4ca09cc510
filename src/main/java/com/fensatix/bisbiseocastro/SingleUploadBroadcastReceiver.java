package com.fensatix.bisbiseocastro;

import android.content.Context;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;
import net.gotev.uploadservice.UploadStatusDelegate;

/**
 * Receptor de eventos de subida que solo atiende a la subida con el id indicado y los pasa al delegado.
 */
public class SingleUploadBroadcastReceiver extends UploadServiceBroadcastReceiver {

    private UploadStatusDelegate delegate;
    private String uploadID;

    public void setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
    }

    public void setUploadID(String uploadID) {
        this.uploadID = uploadID;
    }

    @Override
    protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {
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
