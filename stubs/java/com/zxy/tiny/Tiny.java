// Stand-in for the Tiny image compressor: a background thread decodes each source with BitmapFactory, scales it
// down, writes a JPEG to the cache folder (under options.size KB when set) and calls back on the main thread.
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileWithBitmapBatchCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tiny {

    private static final int MAX_SIDE = 1920;
    private static final Tiny sInstance = new Tiny();

    public static class BatchFileCompressOptions {
        /** Largest output size in KB; 0 = no limit. */
        public float size;
    }

    public static Tiny getInstance() {
        return sInstance;
    }

    public Batch source(String[] paths) {
        return new Batch(paths);
    }

    public static class Batch {
        private final String[] paths;
        private BatchFileCompressOptions options = new BatchFileCompressOptions();

        Batch(String[] paths) {
            this.paths = paths;
        }

        public Batch batchAsFile() {
            return this;
        }

        public Batch withOptions(BatchFileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void batchCompress(final FileWithBitmapBatchCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Bitmap[] bitmaps = new Bitmap[paths.length];
                String[] outfiles = new String[paths.length];
                boolean ok = true;
                try {
                    for (int i = 0; i < paths.length; i++) {
                        bitmaps[i] = decode(paths[i]);
                        outfiles[i] = write(bitmaps[i], options.size);
                    }
                } catch (IOException e) {
                    ok = false;
                }
                final boolean isSuccess = ok;
                main.post(() -> callback.callback(isSuccess, bitmaps, outfiles));
            }).start();
        }
    }

    private static Bitmap decode(String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }

    private static String write(Bitmap bitmap, float sizeKb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 76;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (sizeKb > 0 && out.size() > sizeKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "tiny");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = File.createTempFile("tiny", ".jpg", dir);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file.getAbsolutePath();
    }
}
