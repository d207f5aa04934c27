/*
 * Self-rescheduling runnable that loads the next pass event, builds the info bar text for it,
 * posts that text to the bar's view and queues itself again one second later on the fragment's
 * handler. The countdown shown in the bar is therefore rebuilt each second from the current clock.
 */
package unnamed;

import com.belranex.issonlive.R;

public class InfoBarUpdater implements Runnable {

    public final InfoBarFragment fragment;

    public InfoBarUpdater(InfoBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        InfoBarFragment owner = fragment;
        owner.passLoader.load(new BackgroundLoader.LoadCallback() {
            @Override
            public void onLoaded(PassScheduler.PassEvent event) {
                try {
                    String text;
                    // Events other than a visible pass count down to their sun time; a negative
                    // remaining time, for an event already past, leaves the bar empty.
                    if (event.type != PassScheduler.EventType.VISIBLE_PASS) {
                        long time = event.sunTime.date.toMillis() - Clock.getInstance(null).getCurrentDate().getTime();
                        if (time >= 0) {
                            // Ordinal 0 uses the next-sunrise string, 1 the next-sunset string and
                            // 2 the next-pass string; any other ordinal gives empty text.
                            int ordinal = event.type.ordinal();
                            if (ordinal == 0) {
                                text = String.format(String.valueOf(fragment.getString(R.string.text_infobar_nextsunrise)) + " " + TextFormats.formatDuration(fragment.getContext(), time));
                            } else if (ordinal == 1) {
                                text = String.format(String.valueOf(fragment.getString(R.string.text_infobar_nextsunset)) + " " + TextFormats.formatDuration(fragment.getContext(), time));
                            } else if (ordinal == 2) {
                                // Under 180000 ms, three minutes, the countdown is replaced by the
                                // pass-now text.
                                text = time >= 180000
                                        ? String.format(String.valueOf(fragment.getString(R.string.text_infobar_nextpass)) + " " + TextFormats.formatDuration(fragment.getContext(), time))
                                        : fragment.getString(R.string.text_infobar_nextpass_now);
                            } else {
                                text = "";
                            }
                        } else {
                            text = "";
                        }
                    } else {
                        long time = Clock.getInstance(null).getCurrentDate().getTime();
                        // Before the visible pass starts the bar counts down to its start; after
                        // that it shows the time left until its end.
                        if (time < event.visiblePass.start.date.toMillis()) {
                            long nextVisiblePassStart = event.visiblePass.start.date.toMillis() - time;
                            text = String.format(String.valueOf(fragment.getString(R.string.text_infobar_nextvisiblepass)) + " " + TextFormats.formatDuration(fragment.getContext(), nextVisiblePassStart));
                        } else {
                            long nextVisiblePassEnd = event.visiblePass.end.date.toMillis() - time;
                            // For example, 125000 ms left gives 125 % 60 = 5 seconds and 2
                            // minutes.
                            int seconds = (int) (nextVisiblePassEnd / 1000) % 60;
                            int minutes = (int) ((nextVisiblePassEnd / 60000) % 60);
                            text = String.format(fragment.getString(R.string.text_infobar_nextvisiblepass_now), new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
                        }
                    }
                    // The text is set through the view's post so the change runs on the thread
                    // that owns the view.
                    fragment.infoBarText.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.infoBarText.setText(text);
                        }
                    });
                } catch (Exception ignored) {
                }
                // Placed after the try, so a failure while building the text still schedules the
                // next refresh.
                fragment.refreshHandler.postDelayed(InfoBarUpdater.this, 1000);
            }
        }, 0);
    }
}
