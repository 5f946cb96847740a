/*
 * Lifecycle observer that, on resume, schedules a StartupRunnable on the main thread 500 ms later
 * and then unregisters itself, so it fires only once.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.EmojiCompatInitializer;

public final class EmojiStartupObserver implements LifecycleCallbacks {
   public final ObservableLifecycle lifecycle;

   public EmojiStartupObserver(EmojiCompatInitializer initializer, ObservableLifecycle lifecycle) {
      this.lifecycle = lifecycle;
   }

   @Override
   public final void onResume(LifecycleHost owner) {
      // API 28 and up get a handler from AsyncHandlerFactory.createAsync; older levels use a plain
      // main-looper Handler.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         AsyncHandlerFactory.createAsync(Looper.getMainLooper()).postDelayed(new StartupRunnable((byte) 0), 500L);
      } else {
         Handler handler = new Handler(Looper.getMainLooper());
         handler.postDelayed(new StartupRunnable((byte) 0), 500L);
      }

      this.lifecycle.removeObserver(this);
   }
}
