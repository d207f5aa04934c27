/*
 * Refreshes the pass info bar once a second by reposting itself on the fragment's handler. Before
 * the next visible pass starts it shows a countdown to the start; once the start time is reached
 * it shows the minutes and seconds left until the pass ends. When no pass exists it shows a
 * fallback text and clears the handler queue, which ends the loop.
 */
package unnamed;

import com.belranex.issonlive.R;

public class NextVisiblePassUpdater implements Runnable {

    public final PassInfoFragment fragment;

    public  NextVisiblePassUpdater(PassInfoFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String timerText;
        Pass p = fragment.passProvider.nextVisiblePass();
        if(p!=null){
            long cTime = Clock.getInstance(null).getCurrentDate().getTime();

            if(cTime < p.start.time.toMillis()){
                long diff = p.start.time.toMillis()-cTime;
                timerText = String.format(fragment.getString(R.string.text_infobar_nextvisiblepass)+ " "+ TimeFormat.formatDuration(fragment.getContext(), diff));
            } else {
                long diff = p.end.time.toMillis()-cTime;
                // Remaining time is split into minutes and seconds, e.g. 125000 ms gives 2 and 5;
                // minutes wrap at 60, so hours are dropped.
                int second = (int)(diff/1000) % 60 ;
                int minute = (int)((diff/(1000*60)) % 60);
                timerText = String.format(fragment.getString(R.string.text_infobar_nextvisiblepass_now)+"", minute, second);
            }
        } else {
            timerText = fragment.getString(R.string.text_infobar_nextvisiblepass_noavailable);
        }

        fragment.infoText.setText(timerText);

        // Removing all callbacks and messages also cancels any other pending work on that handler.
        if(p==null)
            fragment.handler.removeCallbacksAndMessages(null);
        else
            fragment.handler.postDelayed(this, 1000);
    }
}
