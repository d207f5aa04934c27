/*
 * Builds an interstitial's close control: a FrameLayout containing one ImageButton whose padding
 * and size come from a config given in dp and converted to pixels. Clicks on either the frame or
 * the button reach the same onClick, which forwards to the listener when one was given.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public final class InterstitialCloseView extends FrameLayout implements View.OnClickListener {
   public final CloseListener listener;
   public final ImageButton closeButton;

   @Override
   public final void onClick(View view) {
      CloseListener currentListener = this.listener;
      if(currentListener != null) {
         currentListener.onCloseClicked();
      }

   }

   public InterstitialCloseView(Context context, CloseButtonConfig closeButtonConfiguration, CloseListener listener) {
      super(context);
      this.listener = listener;
      // Registering on the frame as well as the button makes the whole area respond to clicks.
      this.setOnClickListener(this);
      this.closeButton = new ImageButton(context);
      this.closeButton.setImageResource(android.R.drawable.btn_dialog);
      // Color 0 is fully transparent, so only the dialog icon is drawn.
      this.closeButton.setBackgroundColor(0);
      this.closeButton.setOnClickListener(this);
      DisplayUtil util = ClientSingletons.instance.displayUtil;
      int value = closeButtonConfiguration.paddingLeft;
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();

      int left = DisplayUtil.dpToPx(metrics, value);
      util = ClientSingletons.instance.displayUtil;
      metrics = context.getResources().getDisplayMetrics();

      // Top padding is always 0 dp, whatever the config holds.
      int top = DisplayUtil.dpToPx(metrics, 0);
      util = ClientSingletons.instance.displayUtil;
      value = closeButtonConfiguration.paddingRight;
      metrics = context.getResources().getDisplayMetrics();

      int right = DisplayUtil.dpToPx(metrics, value);
      util = ClientSingletons.instance.displayUtil;
      value = closeButtonConfiguration.paddingBottom;
      metrics = context.getResources().getDisplayMetrics();

      this.closeButton.setPadding(left, top, right, DisplayUtil.dpToPx(metrics, value));
      this.closeButton.setContentDescription("Interstitial close button");
      util = ClientSingletons.instance.displayUtil;
      // Width covers the icon plus left and right padding; height only adds bottom padding because
      // top padding is zero. With size 20 and padding 5 on each side, the view is 30 dp wide and
      // 25 dp high.
      int widthDp = closeButtonConfiguration.size + closeButtonConfiguration.paddingLeft + closeButtonConfiguration.paddingRight;
      int width = DisplayUtil.dpToPx(context.getResources().getDisplayMetrics(), widthDp);
      util = ClientSingletons.instance.displayUtil;
      int heightDp = closeButtonConfiguration.size + closeButtonConfiguration.paddingBottom;
      int height = DisplayUtil.dpToPx(context.getResources().getDisplayMetrics(), heightDp);
      // Gravity 17 is Gravity.CENTER, which centers the button inside the frame.
      this.addView(this.closeButton, new LayoutParams(width, height, 17));
   }
}
