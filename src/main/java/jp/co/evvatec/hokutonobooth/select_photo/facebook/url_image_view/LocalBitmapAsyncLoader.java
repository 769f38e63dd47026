/*
 * Decodes an image file from local storage off the main thread, passes the bitmap to ImageCache
 * under its URL, and then shows it on the UrlImageView it was created for. The view is held only
 * weakly, so a pending task does not keep it alive. The result is applied only if the view's tag
 * still equals the URL this task loaded, so a recycled view now showing another URL is left alone.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class LocalBitmapAsyncLoader extends AsyncTask<String, Void, Bitmap> {
    private WeakReference<UrlImageView> _imageViewReference = null;
    private String _loadPath = null;
    private String _loadUrl = null;

    public LocalBitmapAsyncLoader(final UrlImageView imageView) {
        _imageViewReference = new WeakReference<UrlImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(final String... params) {
		Bitmap bitmap = null;
		// params: [0] image URL, [1] local file path
		if (2 == params.length) {
			_loadUrl  = params[0];
			_loadPath = params[1];
			try {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inPurgeable = true;
				// RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image needs about
				// 2 MB rather than 4 MB.
				op.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(_loadPath, op);
				ImageCache.saveBitmap(_loadUrl, bitmap);
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
		if (_imageViewReference != null) {
			final UrlImageView imageView = _imageViewReference.get();
			if (imageView != null) {
				final String loadUrl = (String)imageView.getTag();
				if (loadUrl.equals(_loadUrl) ) {
					imageView.setLoading(false);
					imageView.setImageBitmap(result);
					if (result != null) {
						imageView.setUrlImageWidth(result.getWidth());
						imageView.setUrlImageHeight(result.getHeight());
						imageView.getOnImageLoadListener().onComplete(loadUrl, result.getWidth(), result.getHeight());
					}
				}
			}
		}
    }
}
