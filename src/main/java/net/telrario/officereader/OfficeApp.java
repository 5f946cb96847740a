/*
 * Sets up the process when it starts. The base context is wrapped with the chosen locale. onCreate
 * then starts fonts, thumbnails, the database, remote config, analytics and night mode. It derives
 * a density scale for document layout and tunes thread counts, cache sizes and PDF quality from
 * the device's memory class. WorkManager gets its own four-thread executor. A native key is handed
 * out only after a one-time loader step, and low memory callbacks are passed to the bitmap caches.
 * The static instance is set in onCreate, so getApp returns null before that.
 */
package net.telrario.officereader;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import androidx.work.Configuration;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.office.common.picture.PictureManager;
import net.telrario.office.constant.MainConstant;
import net.telrario.office.constant.SSConstant;
import net.telrario.office.simpletext.font.FontTypefaceManage;
import net.telrario.officereader.global.AppLifecycleEventObserver;
import net.telrario.officereader.global.RemoteConfigLoader;
import net.telrario.officereader.services.LocaleLangService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.utils.PaperDbManager;

import unnamed.AnalyticsStarter;
import unnamed.AppLifecycle;
import unnamed.AppState;
import unnamed.BitmapTuning;
import unnamed.DrawListenerRegistry;
import unnamed.MaintenanceTask;
import unnamed.MemoryTuning;
import unnamed.ResourceHolder;
import unnamed.ResourceRegistry;
import unnamed.ServiceHolder;
import unnamed.NightModeHelper;
import unnamed.WebMessageListenerCompat;
import unnamed.WebViewHelper;

public class OfficeApp extends Application implements Configuration.Provider {
  public static OfficeApp instance;

  public static final DrawListenerRegistry convertKeyLoader = new DrawListenerRegistry((byte) 1);
  public static boolean isSupportWebView = false;
  public static boolean highQualityPdfRendering = true;

  public static OfficeApp getApp() {
    return instance;
  }

  /**
   * Finds each axis in inches as pixels / (density × 160), then takes the diagonal. For example,
   * 1080×2400 at density 2.625 (420 dpi) gives 2.571 and 5.714 inches, a diagonal of about 6.27.
   */
  public static double getInch(Context c) {
    DisplayMetrics dm = c.getResources().getDisplayMetrics();
    double x = Math.pow(dm.widthPixels/(double) (dm.density * 160), 2);
    double y = Math.pow(dm.heightPixels/(double) (dm.density * 160), 2);
    return Math.sqrt(x + y);
  }

  /**
   * Screens over 6.8 inches use the same factors in every dpi band. Only smaller screens get a
   * band-specific factor. A 420 dpi, 6.27 inch phone falls in the first band's last case: 0.298 ×
   * 420 = 125.16.
   */
  public static float getDensityScale(OfficeApp app) {
    int densityDpi = app.getResources().getDisplayMetrics().densityDpi;
    double inch = getInch(app);
    if (densityDpi >= DisplayMetrics.DENSITY_420) {
      if (inch > 9.1) {
        return 0.54f * densityDpi;
      } else if (inch > 7.6) {
        return 0.46f * densityDpi;
      } else if (inch > 6.8) {
        return 0.42f * densityDpi;
      } else {
        return 0.298f * densityDpi;
      }
    } else if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
      if (inch > 9.1) {
        return 0.54f * densityDpi;
      } else if (inch > 7.6) {
        return 0.46f * densityDpi;
      } else if (inch > 6.8) {
        return 0.42f * densityDpi;
      } else {
        return 0.284375f * densityDpi;
      }
    } else {
      if (inch > 9.1) {
        return 0.54f * densityDpi;
      } else if (inch > 7.6) {
        return 0.46f * densityDpi;
      } else if (inch > 6.8) {
        return 0.42f * densityDpi;
      } else {
        return 0.2666f * densityDpi;
      }
    }
  }

  @Override
  public void attachBaseContext(Context base) {
    // The locale is applied before super so that every resource lookup made through this context
    // uses the chosen language.
    base = new LocaleLangService(base).onAttach();
    super.attachBaseContext(base);
  }

  private native String getCloudmersiveKey();

  /**
   * The flag is checked outside the lock and again inside it. Callers racing past the first check
   * then cannot both run the task.
   */
  public String getConvertKey() {
    DrawListenerRegistry loader = OfficeApp.convertKeyLoader;
    // Runs the loader's task once before the native key is read
    if (!loader.loaded) {
      synchronized (loader) {
        if (!loader.loaded) {
          ((MaintenanceTask) loader.task).run();
          loader.loaded = true;
        }
      }
    }
    return getCloudmersiveKey();
  }

  public static boolean shouldUseHighQualityPdfRendering() {
    return highQualityPdfRendering;
  }

  @Override
  public Configuration getWorkManagerConfiguration() {
    // Each call creates a fresh pool of four threads for WorkManager's background jobs.
    ExecutorService service = Executors.newFixedThreadPool(4);
    return new Configuration.Builder().setExecutor(service).build();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // This is set first because getApp is called a few steps later in this same method.
    instance = this;

    ThumbnailManager.initializeCacheDirectory(this);

    FontTypefaceManage.instance().initialize(getAssets());

    ApplicationInfo applicationInfo = getApp().getApplicationInfo();
    String processName = applicationInfo.name;

    ResourceHolder resources = ResourceRegistry.holder;
    int state = AppState.value;

    AppLifecycle.instance.lifecycle.addObserver(new AppLifecycleEventObserver());

    AnalyticsStarter.start(this);

    // A failure here is swallowed so the remaining startup steps still run.
    try {
      ServiceHolder.getInstance().initialize();
    } catch (Throwable ignore) {

    }

    PaperDbManager.init(this);

    RemoteConfigLoader.load(this);

    NightModeHelper.setNightMode(new OptionService(this).getTheme());

    // Layout constants are rebuilt from the density scale, so this must follow getDensityScale's
    // inputs being ready.
    MainConstant.reload(getDensityScale(this));

    Map registry = WebViewHelper.destroyedViews;

    isSupportWebView = false;
    // The flag becomes true only when a provider is returned without throwing. A null result or
    // any throwable leaves it false.
    try {
      isSupportWebView= WebMessageListenerCompat.getWebViewProvider(this)!=null;
    } catch (Throwable ex) {
      isSupportWebView = false;
    }


    // The float is truncated, so 125.16 becomes a column width of 125.
    SSConstant.DEFAULT_COLUMN_WIDTH = (int) getDensityScale(this);

    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    boolean lowRamDevice = false;
    int memoryClassMb = 256; // safe default
    if (activityManager != null) {
      memoryClassMb = activityManager.getMemoryClass();
      lowRamDevice = activityManager.isLowRamDevice();
    }

    int optimalThreadCount;
    // Low-RAM devices, or a memory class of 128 MB or less, get 24 threads and lower-quality PDF
    // rendering. Up to 256 MB gets 36 threads, and anything above gets 64. Both of the higher
    // tiers keep high quality.
    if (lowRamDevice || memoryClassMb <= 128) {
      optimalThreadCount = 24;
      highQualityPdfRendering = false;
    } else if (memoryClassMb <= 256) {
      optimalThreadCount = 36;
      highQualityPdfRendering = true;
    } else {
      optimalThreadCount = 64;
      highQualityPdfRendering = true;
    }

    // The floor of 1 keeps the thread count positive.
    MemoryTuning.threadCount = Math.max(1, optimalThreadCount);


    long maxHeapMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);

    // A max heap under 512 MB gives 256, otherwise 384.
    BitmapTuning.bitmapCacheSize = (maxHeapMb < 512) ? 256 : 384;


    // The cache is one eighth of the heap, capped at 64 MB and floored at 8 MB on the next line. A
    // 256 MB heap gives 32 MB. A 48 MB heap gives 6, which is raised to 8 MB.
    long optimalMemoryCacheMb = Math.min(64, maxHeapMb / 8);

    MemoryTuning.memoryCacheBytes = Math.max(8, optimalMemoryCacheMb) * 1024L * 1024L;


    // Points Apache POI's StAX factory lookups at the Aalto implementations. These are set at
    // startup so they are in place before any document is parsed.
    System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
    System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
    System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");

  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Drops the active bitmap caches entirely when the system reports low memory.
    PictureManager.clearActiveBitmapCaches();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Passes the trim level through so the bitmap caches can shrink by how severe the level is.
    PictureManager.trimActiveBitmapCaches(level);
  }
}
