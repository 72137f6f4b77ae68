/*
 * Runs the audio cache: it keeps a map of entries keyed by uri and hands the work to separate
 * services, one for downloading files and others for saving and loading the map. It then turns
 * their replies into its own broadcasts. onCreate registers three receivers that write back into
 * the package-visible fields here, so the save, load and pending-file state is shared between this
 * class and those receivers. Switching to another cache file goes through queueCacheFile: the
 * current file is saved first, and the saver receiver then loads the queued one.
 */
package com.mivorio.dev137436.app223351;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements ArtworkTask {

	private final Handler handler;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Name of the file a save is running for, or empty. startSaving skips a request for this same
	 * name, and the saver receiver clears it when the save ends.
	 */
	String savingFile;
	boolean saving;
    String loadingFile;
    boolean loading;
    /**
     * The file the current map was loaded from. It stays empty until the first LOADED arrives, and
     * while it is empty queueCacheFile loads at once without saving first. onDestroy saves the map
     * back to this file.
     */
    String pendingFile = "";
    /**
     * A file waiting to be loaded once the running save ends. Empty means nothing is queued.
     */
    String pendingLoad = "";
	/**
	 * The live entry map. It is replaced whole when a load finishes and set to null in onDestroy.
	 * startSaving and the loader receiver treat it as an AudioCacheMap.
	 */
	ArtworkTask cache = new AudioCacheMap();
	CacheListener listener;
	
	public AudioCacheService() {
		handler = new Handler();
	}
	
	@Override
    public IBinder onBind(Intent intent) {
        return new AudioCacheServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // return true if you would like to have the service's onRebind(Intent) method later called when new clients bind to it.

        return true;
    }
    
    @Override
    public void onCreate() {
        // A null map or the shared EMPTY_CACHE placeholder is replaced with a fresh map before the
        // change listener is attached.
        if((cache == null) || (cache == AudioCacheMap.EMPTY_CACHE)) {
             cache = new AudioCacheMap();
        }
        cache.setListener(new CacheChangeListener(this));
        // Each receiver is built and registered only while its field is null. onDestroy
        // unregisters each one and sets its field back to null, so every registration is paired
        // with one unregistration.
        if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev137436.app223351.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev137436.app223351.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137436.app223351.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if(downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);
		}
		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev137436.app223351.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137436.app223351.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if(saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// The save state starts clear, so no incoming filename matches until startSaving
				// sets savingFile.
				saving = false;
				savingFile = "";
			}
		}
        if(loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137436.app223351.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }
	
	@Override
    public void onDestroy() {
		// The receivers are unregistered before the final save below, so this instance does not
		// handle that save's reply.
		if(downloaderReceiver != null) {
			this.unregisterReceiver(downloaderReceiver);
        	downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			this.unregisterReceiver(saverReceiver);
        	saverReceiver = null;
	        saving = false;
	        savingFile = "";
		}
        if(loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
		// Saves the map to the file it was loaded from. savingFile was just cleared, so the save
		// starts whenever pendingFile is non-empty and the map is non-null. If no load ever
		// completed, pendingFile is empty and nothing is saved.
		startSaving(pendingFile); // kick off cache save, if necessary
		// The map is detached and dropped only after startSaving has put it into the saver's
		// intent. After this, every delegating accessor returns its default.
		if(cache != null) cache.setListener(null);
		cache = null;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent and its action must be non-null here. START_NOT_STICKY below keeps the system
        // from restarting the service with a null intent.
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev137436.app223351.AudioCache.action.START")) {
        	// nothing to do on start
        } else if (action.equals(ACTION_SAVE_CACHE)) {
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// A missing or empty filename falls back to the default cache file name. LOAD_CACHE
        	// uses the same default, so a save and a later load meet on one file.
        	if((filename == null) || (filename.length() == 0)) filename = "com.mivorio.dev137436.app223351_cache.dat";
        	startSaving(filename);
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if((filename == null) || (filename.length() == 0)) filename = "com.mivorio.dev137436.app223351_cache.dat";
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev137436.app223351.AudioCache.action.SET_ITEM")) {
        	// nothing to do for a single item
        } else if(action.equals("com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD")) {
        	// The OVERWRITE and AUTOPLAY extras both default to false when absent.
        	download(intent.getStringExtra(EXTRA_FROM_URI), intent.getBooleanExtra("com.mivorio.dev137436.app223351.extra.OVERWRITE", false), intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
        } else if(action.equals("com.mivorio.dev137436.app223351.AudioCache.action.DELETE")) {
        	deleteCachedFile(intent.getStringExtra(EXTRA_FROM_URI));
		}
        return START_NOT_STICKY;
    }
	
	// registers a receiver that only takes broadcasts sent from within this app
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Both branches register the same filter. From API 33 the export flag is passed; older
		// versions take only senders holding the app's own signature permission.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	// starts saving the cache to the given file, unless that file is already being saved
	private void startSaving(String filename) {
		if((filename == null) || (filename.length() <= 0)) return;
		if(cache == null) return;
		// A repeat request for the file already being saved is dropped. A request for a different
		// file starts a new save and replaces savingFile, so the receiver then acts only on the
		// newer save's result.
		if(!filename.equals(savingFile)) {
			Intent saverIntent = new Intent(this, AudioCacheSaver.class);
			// The map travels to the saver as a Parcelable extra, which needs the live map to be
			// an AudioCacheMap.
			saverIntent.putExtra("com.mivorio.dev137436.app223351.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			saverIntent.putExtra(EXTRA_FILENAME, filename);
			saving = true;
			savingFile = filename;
			this.startService(saverIntent);
		}
	}

	@Override
	public final boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}

	@Override
	public final CacheState getStatus(String uri) {
		return cache != null ? cache.getStatus(uri) : CacheState.NONE;
	}

    /**
     * Starts a load of the given file in the loader service, unless that file is already loading.
     * Empty names and a null map are ignored. The loader receiver gets the result and replaces the
     * map. Loading the queued name also clears pendingLoad, so the saver receiver does not start
     * the same load again.
     */
    final void loadCache(String filename) {
        if((filename == null) || (filename.length() <= 0)) return;
        if(cache == null) return;
        if(!filename.equals(loadingFile)) {
            Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra(EXTRA_FILENAME, filename);
            loading = true;
            loadingFile = filename;
            this.startService(loaderIntent);
            if(filename.equals(pendingLoad)) pendingLoad = "";
        }
    }
	
    /**
     * Switches the cache to another file. Example: with pendingFile set to "a.dat",
     * queueCacheFile("b.dat") sets pendingLoad to "b.dat" and saves "a.dat"; when that save ends,
     * whether saved, cancelled or failed, the saver receiver calls loadCache("b.dat"). Queueing
     * "a.dat" instead clears any queued load, since the map was loaded from that file.
     */
    public final void queueCacheFile(String filename) {
        if((filename == null) || (filename.length() <= 0)) return;
        if((pendingFile == null) || (pendingFile.length() == 0)) {
            loadCache(filename); // initial load, no save cycle performed
        } else if(!filename.equals(pendingFile)) {
            pendingLoad = filename; // queue loading new file
            startSaving(pendingFile); // saves at the end trigger the load
        } else {
            pendingLoad = ""; // cancel loading if new file is same file
        }
    }
	
	/**
	 * Returns true whenever file caching is enabled and the uri is cached, even when the entry has
	 * no path and nothing is done. An existing file goes to a DeleteFileTask along with a
	 * DeleteCallback holding this service, the uri and the path. A file that is already gone only
	 * resets the entry: its flag becomes false and its status READY.
	 */
	public final boolean deleteCachedFile(String uri) {
		if(cache == null) return false;
		if(uri == null || uri.length() <= 0) return false;
    	if(!FileCache.isEnabled()) return false; // nothing to do
		if(cache.isCached(uri)) {
			String filepath = cache.getFilePath(uri);
			if(filepath != null && filepath.length() > 0) {
		    	File f = new File(filepath);
		    	if(f.exists()) {
					new DeleteFileTask(new DeleteCallback(this, uri, filepath)).execute(filepath);
		    	} else {
					cache.setFlag(uri, false);
		    		cache.setStatus(uri, CacheState.READY);
		    	}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Only a download in DOWNLOADING status is cancelled, by sending CANCEL for the uri to the
	 * download service. Entries in any other status, queued ones included, are left alone. This
	 * method changes no status itself; CANCELLED is set by the downloader receiver when that
	 * broadcast arrives.
	 */
	public final void cancelDownload(String uri) {
		if(cache == null) return;
		if(uri != null && uri.length() > 0) {
			CacheState status = cache.getStatus(uri);
			if(status == CacheState.QUEUED) {
				// queued items are not cancelled here
			} else if(status == CacheState.DOWNLOADING) {
				Intent downloadCancel = new Intent("com.mivorio.dev137436.app223351.FileDownloader.action.CANCEL", (Uri)null, this.getApplicationContext(), FileDownloader.class);
				downloadCancel.putExtra(EXTRA_FROM_URI, uri);
				this.startService(downloadCancel);
			}
		}
	}
	
	/**
	 * Without overwrite, a cached uri whose file exists is not fetched again: its status becomes
	 * READY, ALREADY_IN_CACHE is broadcast with the path and the autoplay value, and the result is
	 * true. In every other case where caching is enabled, the entry is marked QUEUED, given a path
	 * from generatePath and handed to the download service. That service's progress then reaches
	 * the downloader receiver.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		if(cache == null) return false;
		if(uri == null || uri.length() <= 0) return false;
		if(!overwrite && cache.isCached(uri)) {
			String filepath = cache.getFilePath(uri);
			File f = new File(filepath);
			if(f.exists()) {
				cache.setStatus(uri, CacheState.READY);

				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev137436.app223351.AudioCache.broadcast.ALREADY_IN_CACHE");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FROM_URI, uri);
				broadcast.putExtra(EXTRA_TO_PATH, filepath);
				broadcast.putExtra(EXTRA_AUTOPLAY, autoplay);
				this.sendBroadcast(broadcast);			
				return true; // file is already in cache
			}
		}
    	// This check comes after the already-cached case, so an existing file is still reported
    	// even when file caching is off.
    	if(!FileCache.isEnabled()) return false; // nothing to do
		cache.setStatus(uri, CacheState.QUEUED);
		// The cache folder is created before the download starts, so the target path has a parent
		// folder.
		new File(cache.getPath()).mkdirs(); // ensure folder exists
		String filename = cache.generatePath(uri);
		cache.setPath(uri, filename);
		Intent downloaderIntent = new Intent(this, FileDownloader.class);
		downloaderIntent.putExtra(EXTRA_FROM_URI, uri);
		downloaderIntent.putExtra(EXTRA_TO_PATH, cache.getFilePath(uri));
		// The request accepts audio types and lists text/html as an unacceptable response type.
		downloaderIntent.putExtra("com.mivorio.dev137436.app223351.extra.ACCEPT_HEADER", "audio/*");
		downloaderIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
		downloaderIntent.putExtra("com.mivorio.dev137436.app223351.extra.OVERWRITE", false);
		ArrayList<String> mimetypes = new ArrayList<String>();
		mimetypes.add("text/html");
		downloaderIntent.putStringArrayListExtra("com.mivorio.dev137436.app223351.extra.UNACCEPTABLE_MIME_TYPES", mimetypes);
		this.startService(downloaderIntent);
		return true;
	}

	/** The binder of this service, handing out the service with its own type. */
	public static class AudioCacheServiceBinder extends ServiceBinder {
		AudioCacheServiceBinder(AudioCacheService service) {
			super(service);
		}

		@Override
		public AudioCacheService getService() {
			return (AudioCacheService) super.getService();
		}
	}

	/** Same as deleteCachedFile, under the name Radio100113 calls. */
	public final boolean delete(String uri) {
		return deleteCachedFile(uri);
	}

	/** Same as getFilePath, under the name Radio100113 calls. */
	public final String getCacheFilePath(String uri) {
		return getFilePath(uri);
	}

	/** Same as setProgress, under the name Radio100113 calls. */
	public final void remove(String uri, int progress) {
		setProgress(uri, progress);
	}

	/**
	 * From here on, the accessors forward to the map and return an empty string, false or an empty
	 * item once the map is null.
	 */
	@Override
	public final String getFilePath(String uri) {
		if(cache != null) return cache.getFilePath(uri);
		return "";
	}

	@Override
	public final String getTitle(String uri) {
		if(cache != null) return cache.getTitle(uri);
		return "";
	}

	@Override
	public final boolean contains(String uri) {
		if(cache != null) return cache.contains(uri);
		return false;
	}

	@Override
	public final CacheItem getItem(String uri) {
		if(cache != null) return cache.getItem(uri);
		return CacheItem.empty();
	}

	@Override
	public final String getPath() {
		if(cache != null) return cache.getPath();
		return "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setProgress(String fromUri, int progress) {
		if(cache != null) cache.setProgress(fromUri, progress);
	}

	@Override
	public final void setProgressStatus(String fromUri, int progress,
			CacheState status) {
		if(cache != null) cache.setProgressStatus(fromUri, progress, status);
	}

	@Override
	public final void setStatus(String fromUri, CacheState status) {
		if(cache != null) cache.setStatus(fromUri, status);
	}

	@Override
	public final void setPath(String fromUri, String toPath) {
		if(cache != null) cache.setPath(fromUri, toPath);
	}

	@Override
	public final String generatePath(String uriString) {
		if(cache != null) return cache.generatePath(uriString);
		return "";
	}

	@Override
	public final void setFlag(String fromUri, boolean flag) {
		if(cache != null) cache.setFlag(fromUri, flag);
	}

    /**
     * EXTRA_FILENAME is the same key the loader and saver receivers read, so save and load
     * requests and their replies share one filename extra.
     */
    private static final String ACTION_SAVE_CACHE = "com.mivorio.dev137436.app223351.AudioCache.action.SAVE_CACHE";
    private static final String ACTION_LOAD_CACHE = "com.mivorio.dev137436.app223351.AudioCache.action.LOAD_CACHE";
    private static final String EXTRA_FILENAME = "com.mivorio.dev137436.app223351.extra.FILENAME";

    /**
     * Every broadcast below is sent with CATEGORY_DEFAULT, so a listening filter has to include
     * that category to match.
     */
    public static final String ACTION_DOWNLOADING = "com.mivorio.dev137436.app223351.AudioCache.broadcast.DOWNLOADING";
	public static final String ACTION_DOWNLOADED = "com.mivorio.dev137436.app223351.AudioCache.broadcast.DOWNLOADED";
	public static final String ACTION_DELETED = "com.mivorio.dev137436.app223351.AudioCache.broadcast.DELETED";
	public static final String ACTION_ERROR = "com.mivorio.dev137436.app223351.AudioCache.broadcast.ERROR";
    public static final String ACTION_CANCELLED = "com.mivorio.dev137436.app223351.AudioCache.broadcast.CANCELLED";
    public static final String ACTION_LOADED = "com.mivorio.dev137436.app223351.AudioCache.broadcast.LOADED";
    public static final String ACTION_SAVED = "com.mivorio.dev137436.app223351.AudioCache.broadcast.SAVED";
    public static final String ACTION_STATUS_CHANGE = "com.mivorio.dev137436.app223351.AudioCache.broadcast.STATUS_CHANGE";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev137436.app223351.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev137436.app223351.extra.TO_PATH";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE";
    public static final String EXTRA_FILE = "com.mivorio.dev137436.app223351.extra.FILE";
    public static final String EXTRA_STATUS = "com.mivorio.dev137436.app223351.extra.STATUS";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev137436.app223351.extra.AUTOPLAY";

	final void broadcastDownloading(String fromUri, String toFile) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_DOWNLOADING);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FROM_URI, fromUri);
		broadcast.putExtra(EXTRA_TO_PATH, toFile);
		this.sendBroadcast(broadcast);
	}

	final void broadcastDownloaded(String fromUri, String toFile, boolean autoplay) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_DOWNLOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FROM_URI, fromUri);
		broadcast.putExtra(EXTRA_TO_PATH, toFile);
		broadcast.putExtra(EXTRA_AUTOPLAY, autoplay);
		this.sendBroadcast(broadcast);			
	}
	
	/**
	 * Sends ERROR with an empty EXTRA_FILE and no message. broadcastErrorMessage and
	 * broadcastFileError send the same action with the name filled in.
	 */
	final void broadcastError() {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILE, "");
		this.sendBroadcast(broadcast);			
	}

    final void broadcastErrorMessage(String filename, String errorMessage) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcast.putExtra(EXTRA_FILE, filename);
        this.sendBroadcast(broadcast);
    }

    final void broadcastFileError(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILE, filename);
        this.sendBroadcast(broadcast);
    }
	
	/**
	 * The state is sent as its enum name, so a receiver can rebuild it with CacheState.valueOf.
	 * The uri goes in EXTRA_FILE, not EXTRA_FROM_URI.
	 */
	final void broadcastStatusChange(String uri, CacheState state) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_STATUS_CHANGE);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, state.name());
		broadcast.putExtra(EXTRA_FILE, uri);
		this.sendBroadcast(broadcast);			
	}

	final void broadcastDeleted(String fromUri, String toFile) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_DELETED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FROM_URI, fromUri);
		broadcast.putExtra(EXTRA_TO_PATH, toFile);
		this.sendBroadcast(broadcast);
	}

	final void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		this.sendBroadcast(broadcast);
	}

    /**
     * The saver and loader receivers both call this, so a cancelled save and a cancelled load send
     * the same action and differ only in the filename.
     */
    final void broadcastCancelled(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_CANCELLED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        this.sendBroadcast(broadcast);
    }

    final void broadcastLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        this.sendBroadcast(broadcast);
    }
}
