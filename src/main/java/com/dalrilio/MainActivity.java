package com.dalrilio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.syderen.R;

import java.io.IOException;
import java.net.URL;

/**
 * Shows one image fetched from a fixed URL.
 */
public class MainActivity extends BaseActivity {
	 private ImageView mImageView;
	    Bitmap bitmap;
	    URL url;

	    /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);
	        mImageView = (ImageView) findViewById(R.id.imageView);
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                loadImage();
	            }
	        }).start();
	    }

	    /**
	     * Runs on a background thread. It builds the URL, opens and decodes the stream, and signals
	     * arg1 = 1; handleMessage shows the bitmap.
	     */
	    private void loadImage() {
	        try {
	            url = new URL("http://www.resources.example/Common/get_resource.php?resourceid=7/yuwen/201409/question_431.bmp");
	            bitmap = BitmapFactory.decodeStream(url.openStream());

	            Message msg = new Message();
	            msg.arg1 = 1;
	            handler.sendMessage(msg);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Created during construction on the main thread, so messages are handled there. If
	     * decodeStream returned null, the image is cleared.
	     */
	    private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            if (msg.arg1 == 1) {
	                mImageView.setImageBitmap(bitmap);
	            }
	            super.handleMessage(msg);
	        }

	    };
}
