package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.mediarouter.app.MediaRouteButton;
import com.belranex.issonlive.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/** View binding of res/layout/fragment_video.xml, as the view-binding generator writes it. */
public final class FragmentVideoBinding {
  private final FrameLayout rootView;
  public final ExtendedFloatingActionButton fabChannelSelector;
  public final View flashPanel;
  public final Button imageButtonCaptureImage;
  public final Button imageButtonCaptureVideo;
  public final Button imageButtonCaptureVideoStop;
  public final Button imageButtonFullscreen;
  public final LinearLayout layoutGroup;
  public final MediaRouteButton mediaRouteButton;
  public final PlayerView playerView;
  public final ProgressBar progressBar;
  public final ProgressBar progressBarCaptureVideo;
  public final TextView textViewCaptureCounter;
  public final TextView textViewChannel;
  public final TextView textViewMsg;

  private FragmentVideoBinding(FrameLayout rootView) {
    this.rootView = rootView;
    fabChannelSelector = rootView.findViewById(R.id.fabChannelSelector);
    flashPanel = rootView.findViewById(R.id.flashPanel);
    imageButtonCaptureImage = rootView.findViewById(R.id.imageButtonCaptureImage);
    imageButtonCaptureVideo = rootView.findViewById(R.id.imageButtonCaptureVideo);
    imageButtonCaptureVideoStop = rootView.findViewById(R.id.imageButtonCaptureVideoStop);
    imageButtonFullscreen = rootView.findViewById(R.id.imageButtonFullscreen);
    layoutGroup = rootView.findViewById(R.id.layoutGroup);
    mediaRouteButton = rootView.findViewById(R.id.mediaRouteButton);
    playerView = rootView.findViewById(R.id.playerView);
    progressBar = rootView.findViewById(R.id.progressBar);
    progressBarCaptureVideo = rootView.findViewById(R.id.progressBarCaptureVideo);
    textViewCaptureCounter = rootView.findViewById(R.id.textViewCaptureCounter);
    textViewChannel = rootView.findViewById(R.id.textViewChannel);
    textViewMsg = rootView.findViewById(R.id.textViewMsg);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVideoBinding bind(View rootView) {
    return new FragmentVideoBinding((FrameLayout) rootView);
  }
}
