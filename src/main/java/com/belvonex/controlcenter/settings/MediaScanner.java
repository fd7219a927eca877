/*
 * Runs a one-shot media scan of a single file path: the factory creates the client and connects at
 * once, the connected callback starts the scan, and the completion callback disconnects and
 * reports back through the listener. Each instance serves one path and one connection. A static
 * helper closes and clears whatever connections a caller still holds in a collection.
 */
package com.belvonex.controlcenter.settings;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.util.Collection;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private final String filePath;
    private Context context;
    private MediaScannerConnection connection;
    private OnMediaScannerFinishedListener listener;

    private MediaScanner(Context context, OnMediaScannerFinishedListener listener, String filePath) {
        this.filePath = filePath;
        this.context = context;
        this.listener = listener;
        // connect to media scanner
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }


    public static MediaScannerConnection scanFile(Context context, OnMediaScannerFinishedListener listener, String filePath) {
        // Returns the connection so callers can keep pending scans in a collection and later hand
        // them to disconnectAll.
        return new MediaScanner(context, listener, filePath).connection;
    }

    @Override
    public void onMediaScannerConnected() {
        // scan the file
        connection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (uri == null) {
            Log.e("Scanner connection", "onScanCompleted: failed to scan the file");
        }
        // A failed scan with a null uri is only logged; the connection is still closed and the
        // listener still notified, and it receives the connection before the field is cleared so
        // it can remove that same object from its collection.
        connection.disconnect();
        listener.onScanFinished(connection);
        connection = null;
    }

    public static void disconnectAll(Collection<MediaScannerConnection> mediaScannerConnections) {
        if (mediaScannerConnections.size() > 0) {
            // Any connection still held at this point is logged as an error, then the connected
            // ones are closed and the collection emptied.
            Log.e("MediaScannerConnections", "clear: media scanner connections are not empty: " + mediaScannerConnections.size());
        }
        for (MediaScannerConnection connection : mediaScannerConnections) {
            if (connection.isConnected()) {
                connection.disconnect();
            }
        }
        mediaScannerConnections.clear();
    }

    public interface OnMediaScannerFinishedListener {
        void onScanFinished(MediaScannerConnection connection);
    }
}
