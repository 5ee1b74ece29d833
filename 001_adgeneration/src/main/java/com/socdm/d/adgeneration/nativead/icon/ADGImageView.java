/*
 * Image view that starts downloading a bitmap from a URL on a background task as soon as it is
 * built, and shows the image when the task ends. The background step opens a GET connection,
 * decodes the response and may scale the result. The bitmap, possibly null, is set on the view on
 * the UI thread.
 */
package com.socdm.d.adgeneration.nativead.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ADGImageView extends ImageView {


    public ADGImageView(Context context, String url, Integer width, Integer height) {
        super(context);

        Uri.Builder builder = Uri.parse(url).buildUpon();
        // The task keeps this view so the result can be set on it, and an AsyncTask instance can
        // be executed only once.
        AsyncTaskHttpRequest task = new AsyncTaskHttpRequest(this, width, height);
        task.execute(builder);
    }


    private class AsyncTaskHttpRequest extends AsyncTask<Uri.Builder, Void, Bitmap> {
        private ImageView imageView;
        private Integer width, height;

        public AsyncTaskHttpRequest(ImageView imageView, Integer width, Integer height) {
            this.imageView = imageView;
            this.width = width;
            this.height = height;
        }


        private Bitmap fetchBitmap(Uri.Builder... builder) {
            Bitmap bmp = null;
            InputStream is = null;
            HttpURLConnection connection = null;
            try {
                // Only the first builder passed to the task is used.
                URL url = new URL(builder[0].toString());
                // HTTP接続を行う
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                is = connection.getInputStream();

                bmp = BitmapFactory.decodeStream(is);

                // Scaling happens only when an image was decoded and both width and height are
                // given; otherwise the decoded size (or null) is kept.
                if (bmp != null && width != null && height != null) {
                    // Scaling ignores aspect ratio and uses no filtering, so width 50 and height
                    // 50 always yield a 50 by 50 bitmap.
                    bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
                }

            } catch (IOException e) {
                // the bitmap fetched so far (or null) is returned
            } finally {
                // Disconnecting and closing run whether or not the fetch failed, so the connection
                // is released on every path.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (is != null) {
                        is.close();
                    }

                } catch (IOException e) {
                    // ignored
                }
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread, and a null bitmap clears the image.
            imageView.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Uri.Builder... builder) {
            return fetchBitmap(builder);
        }
    }
}
