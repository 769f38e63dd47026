/*
 * An ImageView that shows an image by URL. setImageUrl tags the view with the URL and tries a
 * cached bitmap through ImageCache; if nothing can be shown, it displays the loading placeholder
 * and hands a Request to Channel with HIGH priority. When the request's ThreadRunnable is run, it
 * posts an ImageLoaderRunnable to a Handler created on the thread that called setImageUrl. That
 * runnable rechecks the tag and then either reads the cache again or falls back to the no-image
 * resource. The tag is the shared token: a callback whose URL no longer matches it is ignored.
 * With scale type MATRIX, setFrame top-aligns the image via topCrop.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

import jp.co.evvatec.hokutonobooth.R;

public final class UrlImageView extends ImageView {
	private String url;
	private boolean isLoading = false;
	/**
	 * Pixel size of the image now shown, whether a bitmap or a placeholder resource; topCrop uses
	 * it as the source size.
	 */
	private int _width;
	private int _height;
	/**
	 * Laid-out size, captured on the first setFrame and kept afterwards, even if later frames
	 * differ.
	 */
	private int _viewWidth;
	private int _viewHeight;
	/**
	 * Last request handed to Channel. It is kept so that a new URL can withdraw it, and so that
	 * setImageNoImage can tell a pending load from a finished one.
	 */
	private Request request;
	private static final int DEFAULT_LOADING_IMAGE = R.drawable.none;
	private static final int DEFAULT_NO_IMAGE      = R.drawable.none;
	private int _loadingImage = DEFAULT_LOADING_IMAGE;
	private int _noImage = DEFAULT_NO_IMAGE;
	private final Context context;
	private OnImageLoadListener listener = new OnImageLoadListener() {

		@Override
		public void onStart(String url) {
		}

		@Override
		public void onComplete(String url, int width, int height) {
		}
	
	};


	public UrlImageView(Context context) {
		super(context);

		this._width	= 0;
		this._height= 0;
		this._viewWidth  = 0;
		this._viewHeight = 0;
		this.context = context;
		setDefaultImage();
	}
	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this._width	= 0;
		this._height= 0;
		this._viewWidth  = 0;
		this._viewHeight = 0;
		this.context = context;
		setDefaultImage();
	}
	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this._width	= 0;
		this._height= 0;
		this._viewWidth  = 0;
		this._viewHeight = 0;
		this.context = context;
		setDefaultImage();
	}


	public void setLoadingImage(final int img) {
		this._loadingImage = img;
	}
	public void setNoImage(final int img) {
		this._noImage = img;
	}

	public void setUrlImageWidth(final int width) {
		this._width = width;
	}
	public int getUrlImageWidth() {
		return(this._width);
	}
	public void setUrlImageHeight(final int height) {
		this._height = height;
	}
	public int getUrlImageHeight() {
		return(this._height);
	}

	/**
	 * Returns true once something is set on the view. That is the in-memory bitmap; or the loading
	 * placeholder when a cache file exists but no bitmap is held; or the no-image resource when
	 * Channel.hasErrorUrl is true. False means a load must be started.
	 */
	private boolean setImageLocalCache() {
		boolean isSetImage = false;
		final SoftReference<Bitmap> image = ImageCache.getAsyncImage(this, context.getCacheDir(), url);
		if (image == null || image.get() == null) {
			if (ImageCache.isCacheFileExists(context.getCacheDir(), url)) {
				setDefaultImage();
				isSetImage = true;
			}
			else if (Channel.getInstance().hasErrorUrl(url)) {
				setImageNoImage();
				isSetImage = true;
			}
		}
		else {
			setImageBitmap(image.get());
			this._width = image.get().getWidth();
			this._height= image.get().getHeight();
			this.listener.onComplete(this.url, _width, _height);
			this.isLoading = false;
			isSetImage = true;
		}
		return isSetImage;
	}

	private void setImageNoImage() {
		try {
			setImageBitmap(null);
			setImageDrawable(null);

			int res;
			// While the request is not LOADED, the loading image is shown instead of the no-image
			// one.
			if (request != null && request.getStatus() != Request.Status.LOADED) {
				res = this._loadingImage;
			}
			else {
				res = this._noImage;
			}
			BitmapFactory.Options op = new BitmapFactory.Options();
			// A bounds-only decode reads the resource's pixel size without allocating a bitmap, so
			// the stored size matches the placeholder.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), res, op);
			this._width = op.outWidth;
			this._height = op.outHeight;
			setImageResource(res);
			this.listener.onComplete(this.url, _width, _height);
			this.isLoading = false;
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private void setDefaultImage() {
		try {
			// Skipped when the view has a background, which leaves the current image and stored
			// size unchanged.
			if (getBackground() == null) {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), this._loadingImage, op);
				this._width = op.outWidth;
				this._height = op.outHeight;
	
				setImageBitmap(null);
				setImageDrawable(null);
				setImageResource(this._loadingImage);
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}


	public void setOnImageLoadListener(OnImageLoadListener listener) {
		this.listener = listener;
	}
	public OnImageLoadListener getOnImageLoadListener() {
		return(this.listener);
	}

	public void setImageUrl(final String url, OnImageLoadListener listener) {
		setOnImageLoadListener(listener);
		setImageUrl(url);
	}
	public void setImageUrl(final String url) {
		this.setTag(url);
		// Repeating the current URL only re-tags the view, so rebinding a recycled row to the same
		// URL starts no new load.
		if (this.url == null || this.url.equals(url) == false) {
    		this.url = url;
			this.isLoading = true;
    		if (setImageLocalCache() != true) {
    			setDefaultImage();
    			// Withdraws the previous request; isLoading is cleared only when removeRequest
    			// returns true.
    			if (request != null) {
    				if (Channel.getInstance().removeRequest(request) == true) {
    					this.isLoading = false;
    				}
    			}

    			final ThreadRunnable threadRunnable = new ThreadRunnable();
    			// new Handler() binds to the calling thread's Looper, so the loader runnable later
    			// runs on that thread.
    			threadRunnable.mHandler = new Handler();
    			threadRunnable.mImageLoaderRunnable = new ImageLoaderRunnable();
    			threadRunnable.mImageLoaderRunnable.mLoadUrl = url;

    			request = new Request(url, context.getCacheDir(), threadRunnable);
    			this.listener.onStart(url);
    			Channel.getInstance().putRequest(request, Channel.Priority.HIGH);
    		}
		}
	}

	public Boolean isLoading() {
		return this.isLoading;
	}
	public void setLoading(final boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
	    if (_viewWidth <= 0) {
	    	_viewWidth = r - l;
	    }
	    if (_viewHeight <= 0) {
	    	_viewHeight = b - t;
	    }
		// With no URL set, the view switches to CENTER_CROP, so later frames skip topCrop.
		if (getScaleType() == ScaleType.MATRIX) {
			if (this.url != null && this.url.equals("") == false) {
				topCrop();
			}
			else {
				setScaleType(ScaleType.CENTER_CROP);
			}
		}

		return super.setFrame(l, t, r, b);
	}

	public void topCrop() {
		final Matrix matrix = getImageMatrix();
		float scale   = 1.0f;
		float dstX = 0.0f;
		float dstY = 0.0f;

		final int imgPaddingWidth  = getPaddingLeft() + getPaddingRight();
		final int imgPaddingHeight = getPaddingTop() + getPaddingBottom();
		// Falls back to layout params when no frame has been recorded yet.
		final int imgWidth  = (_viewWidth  <= 0 ? getLayoutParams().width : _viewWidth)   - imgPaddingWidth;
		final int imgHeight = (_viewHeight <= 0 ? getLayoutParams().height : _viewHeight) - imgPaddingHeight;

		final int srcImgWidth  = (this.getUrlImageWidth() <= 0 ? _viewWidth : this.getUrlImageWidth());
		final int srcImgHeight = (this.getUrlImageHeight() <= 0 ? _viewHeight : this.getUrlImageHeight());
		final float wscale = (float)imgWidth / srcImgWidth;
		final float hscale = (float)imgHeight / srcImgHeight;
		// Compares aspect ratios without division. For a 200x100 view and a 400x100 image, 40000 >
		// 20000, so scale = 1 and dstX = (200-400)*0.5 = -100, centring horizontally. For a
		// 100x400 image, scale = 2, the width fills, and the top stays at y 0 while the bottom is
		// cropped.
		if (srcImgWidth * imgHeight > srcImgHeight * imgWidth) {
			scale = hscale;
			dstX = (imgWidth - srcImgWidth * scale) * 0.5f;
		} else {
			scale = wscale;
			dstY = 0.0f;
		}
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(dstX, dstY);
		setImageMatrix(matrix);
	}




	public interface OnImageLoadListener {
         void onStart(String url);
         void onComplete(String url, int width, int height);
     }


	private class ImageLoaderRunnable implements Runnable {
		public String mLoadUrl;

		@Override
		public void run() {
        	String tagUrl = (String)getTag();
        	// Ignored if the view was rebound to another URL in the meantime.
        	if (tagUrl.equals(mLoadUrl)) {
        		// With a cache file present, the cached image is applied; without one, the
        		// no-image path runs.
        		if (ImageCache.isCacheFileExists(context.getCacheDir(), tagUrl)) {
        			setImageLocalCache();
        		}
        		else {
        			setImageNoImage();
        		}
        	}
		}
	}


	private class ThreadRunnable implements Runnable {
		public Handler mHandler;
		public ImageLoaderRunnable mImageLoaderRunnable;

		@Override
		public void run() {
			if( mHandler != null) {
				mHandler.post(mImageLoaderRunnable);
			}
		}
	}


}
