/*
 * Loads a pass event on a new thread for each call, busy-waiting in 100 ms steps while the
 * scheduler reports it is updating. The callback is then invoked on that background thread, not
 * the caller's thread; with a null callback the event is fetched and dropped.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

public class BackgroundLoader {
    public PassScheduler adManager;

    public BackgroundLoader(Context ctx){
        adManager = PassScheduler.getInstance(ctx);
    }

    public void loadAsync(final LoadCallback callback, final int index){
        Runnable loaderRun = new Runnable(){
            @Override
            public void run() {
                // wait until the scheduler has finished updating
                while(adManager.updating){
                    // If updating never becomes false, this thread keeps polling indefinitely.
                    SystemClock.sleep(100);
                }
                PassScheduler.PassEvent ev = adManager.getEvent(index);
                if(callback!= null)
                    callback.onLoaded(ev);
            }
        };
        Thread thread = new Thread(loaderRun);
        thread.start();
    }

    public interface LoadCallback{
        public void onLoaded(PassScheduler.PassEvent pEv);
    }
}
