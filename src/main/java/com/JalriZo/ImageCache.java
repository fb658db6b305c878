package com.JalriZo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.CynoNix.CynoNix;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Singleton pattern to allow for one central point to manage the image download, cache and update of ImageViews
 *
 */
public class ImageCache {
	
	//Class static variables
	private static final String CLASS_TAG = "ImageCache";
	/**
	 * At most this many Drawables are held strongly. Each insert that would exceed it demotes the
	 * least recently used entry to the soft cache.
	 */
	private static final int CACHE_CAPACITY = 5;
	
	//Singleton pattern LOCK
	private static final Object LOCK = new Object();
	private static ImageCache INSTANCE = null;
	
	//Cache structures
	private final ConcurrentHashMap<String, SoftReference<Drawable>> softDrawableCache;
	private final HashMap<String, Drawable> hardDrawableCache;
	
	
	/**
	 * Default Constructor
	 * Sets up the Caches
	 */
	private ImageCache(){
		
		
		//Constructor Caches
		softDrawableCache = new ConcurrentHashMap<String, SoftReference<Drawable>>(2);
		// The third argument (true) turns on access order. The eldest entry is then the one least
		// recently read or written, not the one first inserted.
		hardDrawableCache = new LinkedHashMap<String, Drawable>(2, 0.75f, true) { 
			private static final long serialVersionUID = 1L;
			
			@Override
	        protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest)
	        {
				boolean remove = false;
				// This is called after every put, so adding a sixth entry moves the eldest into
				// the soft cache before it is dropped. The garbage collector may then reclaim it
				// under memory pressure.
				if (size() > CACHE_CAPACITY){
					softDrawableCache.put(eldest.getKey(), 
	                        new SoftReference<Drawable>(eldest.getValue()));
					remove = true;
				}
				return remove;
	        }
		};
		
	}
	
	
	/**
	 * The instance of the ImageCache
	 * @return The shared ImageCache, created on first use
	 */
	public static ImageCache getInstance(){
		// The null check and the creation both run under LOCK, so concurrent first calls still
		// build only one instance.
		synchronized(LOCK){
			if(INSTANCE == null){
				INSTANCE = new ImageCache();
			}
			return INSTANCE;
		}
	}
	
	
	/**
	 * Purge the ImageCache
	 */
	public void purgeInstance(){
		synchronized(LOCK){
			// Both maps are emptied and the shared reference is dropped. The next getInstance
			// builds a new, empty cache.
			if (INSTANCE != null){
				hardDrawableCache.clear();
				softDrawableCache.clear();
				INSTANCE = null;
			}
		}
	}
	
	
	/**
	 * Download and put an image in the Cache for later use
	 * @param url_string The URL of the image for Download
	 * @param threaded : Should preloading be done on a separate thread ? 
	 */
	public void preloadToCache(final String url_string, boolean threaded){
		
		// Only the hard cache is checked here, so a URL held only in the soft cache is downloaded
		// again.
		if(!hardDrawableCache.containsKey(url_string)){
			// When threaded, this returns at once. Otherwise the caller blocks for the whole
			// download.
			if(threaded){
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						Drawable drawable = downloadDrawable(url_string);
						addDrawableToCache(url_string, drawable);
					}
				});
				t.start();
			} else {
				Drawable drawable = downloadDrawable(url_string);
				addDrawableToCache(url_string, drawable);
			}
		}	
	}
	
	
	 /**
     * Will set the image on the ImageView to be the Cached Drawable matching String
     * Will Download the image if it is not Cached and will check Active Downloads
     * @param image_view The ImageView
     * @param url_string The URL of the image in String format
     */
    public void fillImageView(ImageView image_view, String url_string) {  
    	
    	//See if Drawable is in the Cache
    	Drawable cache_image = getDrawableFromCache(url_string);
    	
    	// A cache hit uses image_view directly, so callers must pass a non-null view.
    	if (cache_image != null){
    		//If Drawable is in the Cache Set It and get outta Here
    		image_view.setImageDrawable(cache_image);
    		LogUtils.debug(CLASS_TAG, "Fill View Imediate : " + url_string);
        } else {
        	// updateDownloadTask cancels a task this view runs for a different URL. It returns
        	// false when the same URL is already loading, so one view never starts a duplicate
        	// download.
        	if((image_view != null) && (updateDownloadTask(url_string, image_view))){
        		ImageViewDownloadTask task = new ImageViewDownloadTask(image_view, null);
                // The transparent placeholder holds a weak link to the task. That link is how
                // later calls and onPostExecute tell which task currently owns this view.
                PlaceHolderDrawable holderDrawable = new PlaceHolderDrawable(task);
                image_view.setImageDrawable(holderDrawable);
                task.execute(url_string);
                LogUtils.debug(CLASS_TAG, "Fill View DownLoad : " + url_string);
        	}
        }
    }
    
    
    /**
     * Will set the image on the ImageView to be the Cached Drawable matching String
     * Will Download the image if it is not Cached and will check Active Downloads
     * @param image_view The ImageView
     * @param url_string The URL of the image in String format
     * @param default_image The default drawable to set the image view to or null
     */
    public void fillImageView(ImageView image_view, String url_string, Drawable default_image) {  
    	
    	//See if Drawable is in the Cache
    	Drawable cache_image = getDrawableFromCache(url_string);
    	
    	if (cache_image != null){
    		//If Drawable is in the Cache Set It and get outta Here
    		image_view.setImageDrawable(cache_image);
    		LogUtils.debug(CLASS_TAG, "Fill View Imediate : " + url_string);
        } else {
        	if((image_view != null) && (updateDownloadTask(url_string, image_view))){
        		// default_image is shown only when the download yields nothing. A null default
        		// leaves the transparent placeholder showing.
        		ImageViewDownloadTask task = new ImageViewDownloadTask(image_view, default_image);
                PlaceHolderDrawable holderDrawable = new PlaceHolderDrawable(task);
                image_view.setImageDrawable(holderDrawable);
                task.execute(url_string);
                LogUtils.debug(CLASS_TAG, "Fill View DownLoad : " + url_string);
        	}
        }
    }
    
    
    /**
     * Will get the Cached or the Downloaded Drawable  
     * @param url_string The URL of the image in String format
     * @return The Drawable, or null if it could not be downloaded
     */
    public Drawable getDrawableNow(String url_string){
    	
    	// On a miss the download runs on the calling thread. If it fails, null is returned and
    	// nothing is cached.
    	Drawable cache_image =  getDrawableFromCache(url_string);
    	if (cache_image == null){  //not in the cache
			cache_image = downloadDrawable(url_string);
			addDrawableToCache(url_string, cache_image);
		} 
    	return cache_image;
    }
	
    
    //====== Cache Control Functions ======
    
    /**
     * Put in the Cache for Frequent use later
     * @param url_tag The URL the Drawable is stored under
     * @param drawable_content The Drawable to store
     */
	private void addDrawableToCache(String url_tag, Drawable drawable_content) {
		// Null results are never stored, so a failed URL is fetched again on the next request.
		if (drawable_content != null) {
			synchronized (hardDrawableCache) {
				if(!hardDrawableCache.containsKey(url_tag)){
					try{
						hardDrawableCache.put(url_tag, drawable_content);
					}catch (Exception e){
						LogUtils.warning(CLASS_TAG, "Error adding image to cache", e);
					}
					
				}
			}
		}
	}
	
	
	private Drawable getDrawableFromCache(String url) {
    	
    	//Try The Hard Cache first
        synchronized (hardDrawableCache) {
        	Drawable hard_image = hardDrawableCache.get(url);
            if (hard_image != null) {
            	//Put into position of the Most Recently Accessed
            	hardDrawableCache.remove(url); 
            	hardDrawableCache.put(url, hard_image); 
                return hard_image;
            }
        }
        
        //Then try the Soft Cache
        SoftReference<Drawable> soft_reference = softDrawableCache.get(url);
        if (soft_reference != null) {
        	Drawable soft_image = soft_reference.get();
            if (soft_image != null) {
            	//Move it back into the Hard Cache
            	softDrawableCache.remove(url);
            	// Promoting an entry can push the hard cache's eldest entry out to the soft cache
            	// through removeEldestEntry.
            	synchronized (hardDrawableCache) {
            		hardDrawableCache.put(url, soft_image);
            	}
                return soft_image;
            } else {
            	// The reference was cleared by the garbage collector. The stale key is dropped and
            	// null is returned, so the caller downloads again.
            	softDrawableCache.remove(url);
            }
        }
        
        return null;
    }
	
	
	//====== Utility Logic ======
	
	/**
	 * Get the Drawable from String Repesentation of the URL
	 * @param url_string The URL in String
	 * @return The Drawable that represents the image, or null on Error
	 */
	private Drawable downloadDrawable(String url_string){
		
		CynoNix connection = new CynoNix();
		
		//use utils to download the image
		Drawable draw = null;
		
		LogUtils.debug(CLASS_TAG, " DownLoad Drawable" + url_string);
		
		try{
			// The two limits are 200 * 1024 = 204,800 and 1000 * 1024 = 1,024,000.
			draw = connection.getResizedDrawableFromUrl(url_string, 200 * 1024, 1000 * 1024);

		} catch (Exception e){
			LogUtils.warning(CLASS_TAG, "Error downloading", e);
		} finally{
			// The connection is closed on failure as well. In that case draw stays null.
			connection.close();
		}
		
		return draw;
	}
	
	
	private static ImageViewDownloadTask getCurrentDownloadTask(ImageView imageView) {
	    Drawable drawable = null;
	    if (imageView != null){
	    	drawable = imageView.getDrawable();
	        // Only a PlaceHolderDrawable marks a pending download. Any other drawable, a null view
	        // or an already collected task gives null.
	        if (drawable instanceof PlaceHolderDrawable) {
	            PlaceHolderDrawable placeHolder = (PlaceHolderDrawable)drawable;
	            return placeHolder.getCurrentDownloadTask();
	        }
	    }  
	    return null;
	}
	
	
	private static boolean updateDownloadTask(String url, ImageView imageView) {
		boolean update_download = true;
	    ImageViewDownloadTask downloadTask = getCurrentDownloadTask(imageView);
	    if (downloadTask != null) {
	        String url_tag = downloadTask.url_tag;
	        // url_tag is only set once doInBackground starts. A task that has not started yet is
	        // therefore cancelled just like one for another URL.
	        if ((url_tag == null) || (!url_tag.equals(url))) {
	            downloadTask.cancel(true);
	        } else {// The same URL is already being downloaded.
	        	update_download = false;
	        }
	    }
	    return update_download;
	}
	
	
	//====== Async Class - Statics ======

	static class PlaceHolderDrawable extends ColorDrawable {
	    private final WeakReference<ImageViewDownloadTask> downloadTask_reference;

	    public PlaceHolderDrawable(ImageViewDownloadTask downloadTask) {
	        // Alpha 0 makes this fully transparent, so the view shows nothing until the image or
	        // the default arrives.
	        super(Color.TRANSPARENT);
	        // The placeholder holds the task weakly, so it does not keep a finished task alive.
	        downloadTask_reference = new WeakReference<ImageViewDownloadTask>(downloadTask);
	    }

	    public ImageViewDownloadTask getCurrentDownloadTask() {
	        return downloadTask_reference.get();
	    }
	}
	
	
	//====== Async Class - Definition ======

	
	private class ImageViewDownloadTask extends AsyncTask<String, Void, Drawable> {
		public String url_tag;
	    private final WeakReference<ImageView> image_view_reference;
	    private final Drawable default_image;

	    public ImageViewDownloadTask(ImageView imageView, Drawable default_image) {
	        image_view_reference = new WeakReference<ImageView>(imageView);
	        this.default_image = default_image;
	    }

		@Override
		protected Drawable doInBackground(String... params) {
			// This is written on the worker thread and read by updateDownloadTask on the calling
			// thread.
			url_tag = params[0];
			Drawable drawable = null;
			try{
				drawable = downloadDrawable(url_tag);
			} catch (Exception e){
				LogUtils.warning(CLASS_TAG, "Error getting image in background", e);
			}
			return drawable;
		}
		 
		@Override
		protected void onPostExecute(Drawable drawable) {
			 
			if (isCancelled()) {
		        drawable = null;
		    }
		    
			if(drawable != null){
				addDrawableToCache(url_tag, drawable);
			}
			
		    if (image_view_reference != null) {
		    	ImageView imageView = image_view_reference.get();
		        ImageViewDownloadTask downloadTask = getCurrentDownloadTask(imageView);
		        // Only the task still named by the view's placeholder may set the image. A view
		        // reused for another URL keeps the newer task's result. A collected view yields
		        // null here and is skipped. The download is cached either way.
		        if (this == downloadTask) {
		        	if(drawable != null){
		        		imageView.setImageDrawable(drawable);
		        		imageView.invalidate();
		        	} else if(default_image != null){
		        		imageView.setImageDrawable(default_image);
		        		imageView.invalidate();
		        	}
		        }
		    }
		}
	}
	
}
