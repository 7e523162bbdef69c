/*
 * Wraps Universal Image Loader behind static helpers that display, cache, fetch, blur and merge
 * bitmaps. needInit stores a cache directory and a placeholder resource id. Each display or lookup
 * method calls init lazily while the shared loader is still null, and init builds the disk cache,
 * loader configuration and default options from those values. If needInit has not run in this
 * process, init falls back to the path saved through PreferencesUtil. Results come back through
 * listeners, and the first display of each URI fades in. downLoadImagefromUrl bypasses the loader
 * and streams a URL straight to a file.
 */
package com.bratevel.com.afinal.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AFinalUtil {
	private static ImageLoader imageLoad;
	private static DisplayImageOptions options;


	/**
	 * Placeholder drawable id for the loading, empty-URI and failure states. It stays -1 until
	 * needInit sets it, and only init reads it, when it builds the shared options.
	 */
	public static int rdefaultId = -1;
	
	private static AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Cache directory; null until needInit sets it or init reads it back from preferences.
	 */
	public static String imagePath = null;
    
	
	 
	/**
	 * Must run before the first display or lookup call to take effect, because init reads these
	 * values only once, when it creates the loader. The path is also saved so a later process can
	 * recover it.
	 */
	public static void needInit(Context context,String ipath,int rId){
		imagePath = ipath;
		rdefaultId = rId;
	    PreferencesUtil.saveImagePath(context, ipath);
	}

	private synchronized static void init(Context context) {
	
		// Falls back to the saved path, for example after the process restarts without needInit.
		// If neither exists, imagePath stays null and new File(null) throws NullPointerException.
		if(TextUtils.isEmpty(imagePath)){
			imagePath = PreferencesUtil.getImagePath(context);
		}
		File cacheFile = new File(imagePath);
		// Creates any missing directories in the chain and leaves an existing directory as it is.
		cacheFile.mkdirs();
		// No reserve directory. Files are named by the MD5 of their URL, so every URL maps to a
		// fixed-length file name.
		UnlimitedDiskCache diskCache = new UnlimitedDiskCache(cacheFile, null,
				new Md5FileNameGenerator());
		// The downloader gets a 5 s connect timeout and a 15 s read timeout. LIFO makes the most
		// recently requested images load first, such as rows that just scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY)
				.imageDownloader(new BaseImageDownloader(context, 5000, 15000))
				.denyCacheImageMultipleSizesInMemory().diskCache(diskCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPoolSize(5).build();
		// RGB_565 takes 2 bytes per pixel instead of 4, so a decoded 1000x1000 image needs about 2
		// MB instead of 4 MB, with no alpha channel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(rdefaultId)
				// resource or drawable
				.showImageForEmptyUri(rdefaultId)
				// resource or drawable
				.showImageOnFail(rdefaultId)
				// resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Published only once configured, so callers outside this lock never see an unready loader.
		ImageLoader.getInstance().init(config);
		imageLoad = ImageLoader.getInstance();
	}
	
	/**
	 * Stops pending tasks and wipes the memory and disk caches. The loader stays initialized, so
	 * later display calls reuse it. If init never ran, this only requests a GC.
	 */
	public synchronized static void clearMemoryCache() {
		if(imageLoad!=null){
			imageLoad.stop();
			imageLoad.clearMemoryCache();
			imageLoad.clearDiskCache();
		}
		System.gc();
	}


	/**
	 * Returns the absolute path of the disk-cached file for url, or null if it is not cached yet.
	 * It never starts a download.
	 */
	public static String getBitmapLocalPath(Context context, String url) {
		if (imageLoad == null) {
			init(context);
		}
		File file = DiskCacheUtils.findInCache(url, imageLoad.getDiskCache());
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * Decodes the disk-cached copy of url and returns null when it is not cached or cannot be
	 * decoded.
	 */
	public static Bitmap getBitmap(Context context, String url, String config) {
		Bitmap bmpLoad = null;
		try {
			bmpLoad = getDecodeFileToBitmap(getBitmapLocalPath(context, url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmpLoad;
	}
	
	public static Bitmap getBitmap(Context context, String url) {
		return getBitmap(context, url, null);
	}

	public static void display(ImageView view, String url) {
		if (imageLoad == null) {
			init(view.getContext());
		}
		imageLoad.displayImage(url, view, options, animateFirstListener);
	}

	/**
	 * denyNetworkDownloads is a setting on the shared loader. With forbidLoad true, network
	 * fetches stay blocked for every later display call until a call passes false.
	 */
	public static void display(ImageView view, String url, boolean forbidLoad) {
		if (imageLoad == null) {
			init(view.getContext());
		}
		imageLoad.denyNetworkDownloads(forbidLoad);
		imageLoad.displayImage(url, view, options, animateFirstListener);
	}

	public static PauseOnScrollListener getPauseOnScrollListener(View view) {
		if (imageLoad == null) {
			init(view.getContext());
		}
		
		return new PauseOnScrollListener(imageLoad, false, true);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		
		/**
		 * Shared by all displays and never trimmed, so each distinct URI stays here for the life
		 * of the process; contains is a linear scan.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Casts view to ImageView. Every display call in this class passes an ImageView as the
			// target.
			if (loadedImage != null&&view!=null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 300 ms only on the first display of a URI. Later loads of the
					// same URI, such as a recycled list row binding again, appear without
					// animation.
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Builds options for this call only, with rId as the placeholder. Unlike the shared options,
	 * these set no RGB_565 bitmap config.
	 */
	public static void display(ImageView view, String url, int rId,
			boolean load) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(rId).showImageForEmptyUri(rId)
				.showImageOnFail(rId).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		if (imageLoad == null) {
			init(view.getContext());
		}
		// load is passed as the deny flag, so true blocks network downloads on the shared loader
		// for later calls too.
		imageLoad.denyNetworkDownloads(load);
		imageLoad.displayImage(url, view, options, animateFirstListener);
	}

	/**
	 * Places right beside left in a new bitmap as wide as both together and as tall as left. For
	 * example, 100x50 and 80x60 give 180x50, and the bottom 10 rows of right are cut off. Returns
	 * null if allocation throws an Error such as OutOfMemoryError.
	 */
	public static Bitmap getBitmapMerge(Bitmap left, Bitmap right) {
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
					left.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(left, 0, 0, null);
			canvas.drawBitmap(right, left.getWidth(), 0, null);
		} catch (Error e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Catches Error, such as OutOfMemoryError on a large file, and returns null instead of
	 * throwing.
	 */
	public static Bitmap getDecodeFileToBitmap(String filePath) {
		try {
			return BitmapFactory.decodeFile(filePath);
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads url through the shared loader with no target view, then blurs the bitmap and sets it
	 * as v's background once loading completes. Failure or cancellation leaves the background
	 * unchanged.
	 */
	public static void setBackgroundToBlur(final View v, String url) {
		if (imageLoad == null) {
			init(v.getContext());
		}
		imageLoad.loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				@SuppressWarnings("deprecation")
				Drawable drawable = BlurBitmapUtil.BlurImages(loadedImage, v.getContext());
				v.setBackgroundDrawable(drawable);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	public static void displayByLocal(ImageView view, String url) {
		url = "file://" + url;
		display(view, url);
	}
	
	public static void displayByLocalNoDefaulBg(ImageView view, String url) {
		url = "file://" + url;
		if (imageLoad == null) {
			init(view.getContext());
		}
		// No placeholders are set, so the view keeps its current content while loading or after a
		// failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer()).build();
		imageLoad.displayImage(url, view, options, animateFirstListener);
	}

	/**
	 * Makes sure the parent directory of filePath exists but does not create the file itself.
	 * filePath must contain '/': otherwise lastIndexOf returns -1 and substring(0, -1) throws.
	 */
	public static void creatFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return;
		}
	 
		// create the parent directory of the target file
		int start = filePath.lastIndexOf("/");
		String tempFilepath = filePath.substring(0, start);
		file = new File(tempFilepath);
		file.mkdirs();

	}

	/**
	 * Shows progressV when loading starts, then on success hides it and sets the bitmap on v
	 * directly. On failure or cancellation, progressV is left as it is.
	 */
	public static void display(ImageView v,final View progressV, String url) {
		if (imageLoad == null) {
			init(v.getContext());
		}
		imageLoad.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if(progressV!=null){
					progressV.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(progressV!=null){
					progressV.setVisibility(View.GONE);
				}
				if(v!=null){
					v.setImageBitmap(loadedImage);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Blocking download on the calling thread that streams the response body into filePath in
	 * 2048-byte chunks. Returns filePath whether or not the download succeeded; after an
	 * exception, the partly written file is deleted.
	 */
	public static String downLoadImagefromUrl(String imgurl, String filePath) {
		creatFile(filePath);
		HttpURLConnection httpUrl = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		File f = new File(filePath);
		try {
			httpUrl = (HttpURLConnection) new URL(imgurl).openConnection();

			httpUrl.connect();
			bis = new BufferedInputStream(httpUrl.getInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(f));
			int len = 2048;
			byte[] b = new byte[len];
			// read returns how many bytes it actually filled, so each pass writes only len bytes
			// of b.
			while ((len = bis.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			f.delete();
		} finally {
			try {
				if (bis != null) bis.close();
				if (bos != null) bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (httpUrl != null) {
				httpUrl.disconnect();
			}
		}
		return filePath;
	}
}
