package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 按键异步加载图片（应用推荐图标），结果连同键回调
 */
public class ImageLoader2 {

	private final Context context;
	private Bitmap defaultImage;
	private boolean cacheEnabled;

	public ImageLoader2(Context context) {
		this.context = context.getApplicationContext();
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
		}
	}

	public void setDefaultImage(int resId) {
		defaultImage = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	public void loadImage(final String key, String url, final ImageCallback callback) {
		if (defaultImage != null) {
			callback.onImageLoaded(defaultImage, key);
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cacheEnabled)
				.cacheOnDisk(cacheEnabled).build();
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callback.onImageLoaded(loadedImage, key);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callback.onImageFailed(-1, key);
			}
		});
	}

	public interface ImageCallback {

		void onImageLoaded(Bitmap bitmap, String key);

		void onImageFailed(int errorcode, String key);

		Bitmap getPlaceholder(String key);
	}
}
