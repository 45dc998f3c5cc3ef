// Stand-in for Tiny's FileWithBitmapBatchCallback: the result of a batch compression, on the main thread.
package com.zxy.tiny.callback;

import android.graphics.Bitmap;

public interface FileWithBitmapBatchCallback {
    void callback(boolean isSuccess, Bitmap[] bitmaps, String[] outfiles);
}
