/*
 * Wraps either Android's MediaPlayer or an ExoPlayer-based SimplePlayer behind one set of calls,
 * with the choice made once in the constructor. A non-null mediaPlayer selects the MediaPlayer
 * path, and most methods check it first and otherwise use exoPlayer, so after construction exactly
 * one of the two is set until release clears it. On the exo path setDataSource attaches the
 * texture view and prepares an HLS source, while release removes receivers, audio focus, the
 * surface and listeners before dropping the player.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.Collections;

public class VideoPlayer {

    public Context context;
    public MediaPlayer mediaPlayer;
    public SimplePlayer exoPlayer;

    public int videoWidth = 0;
    public int videoHeight = 0;

    public VideoPlayer(Context context, boolean exo) {
        this.context = context;
        Handler mainHandler = new Handler();

        // True builds the ExoPlayer-based stack; false builds a plain MediaPlayer.
        if (exo) {

            BandwidthEstimator bandwidthMeter =
                    new BandwidthEstimator(null, new SparseArray<>(),
                            2000, PlayerClock.DEFAULT,
                            false);

            AdaptiveSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveSelection.Factory(bandwidthMeter);

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            DefaultTrackSelector trackSelectorForVideo = new DefaultTrackSelector(this.context);

            RenderersProvider mediaDataSourceFactory = new RenderersProvider(context);

            BufferingControl videoSource = new BufferingControl();

            // The player gets the renderers provider, a track selector built from the context, the
            // buffering control, the shared bandwidth estimator, an analytics recorder on the
            // default clock and the looper from PlayerUtil.
            exoPlayer = new SimplePlayer(
                    context, mediaDataSourceFactory,
                    trackSelectorForVideo, videoSource,
                    null, BandwidthEstimator.getSingleton(context),
                    new AnalyticsRecorder(PlayerClock.DEFAULT),
                    PlayerClock.DEFAULT,
                    PlayerUtil.getLooper()
            );
        } else {
            mediaPlayer = new MediaPlayer();
        }
    }

    public void release() {
        // MediaPlayer is stopped before it is released and then dropped.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            // Playback is paused first, before the audio resources below are given up.
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.verifyThread();
            NoisyAudioReceiver deviceBecomingNoisyReceiver = exoPlayer.noisyReceiver;
            if (deviceBecomingNoisyReceiver == null) {
                throw null;
            }
            // The noisy-audio receiver is unregistered only while registered, and the flag is
            // cleared so it is not unregistered twice.
            if (deviceBecomingNoisyReceiver.registered) {
                deviceBecomingNoisyReceiver.context.unregisterReceiver(deviceBecomingNoisyReceiver.receiver);
                deviceBecomingNoisyReceiver.registered = false;
            }
            AudioFocusController audioFocusManager = exoPlayer.audioFocus;
            // Audio focus is abandoned and the wake lock is disabled.
            audioFocusManager.abandonFocus(true);
            exoPlayer.wakeLock.enabled = false;
            PlayerCore playerCore = exoPlayer.playerCore;
            if (playerCore == null) {
                throw null;
            }
            StringBuilder sb = new StringBuilder("Release ");
            sb.append(Integer.toHexString(System.identityHashCode(playerCore)));
            sb.append(" [");
            sb.append("ExoPlayerLib/2.11.3");
            sb.append("] [");
            sb.append(PlayerUtil.deviceInfo);
            sb.append("] [");
            sb.append(LibraryModules.registered());
            sb.append("]");
            Log.i("ExoPlayerImpl", sb.toString());
            // The internal player is released, then pending messages on the event handler are
            // removed so no queued events reach listeners afterwards.
            playerCore.internalPlayer.release();
            playerCore.eventHandler.removeCallbacksAndMessages(null);
            playerCore.playbackInfo = playerCore.resetPlaybackInfo(false, false, false, 1);
            exoPlayer.removeSurfaceCallbacks();
            Surface surface = exoPlayer.surface;
            if (surface != null) {
                // The surface is released only when the player owns it; a surface supplied from
                // outside is just forgotten.
                if (exoPlayer.ownsSurface) {
                    surface.release();
                }
                exoPlayer.surface = null;
            }
            PlayerMediaSource mediaSource = exoPlayer.mediaSource;
            // The analytics collector is detached from the media source here and from the
            // bandwidth meter below.
            if (mediaSource != null) {
                mediaSource.removeEventListener(exoPlayer.analyticsCollector);
                exoPlayer.mediaSource = null;
            }
            if (exoPlayer.priorityTaskManagerSet) {
                throw null;
            }
            exoPlayer.bandwidthMeter.removeEventListener(exoPlayer.analyticsCollector);
            Collections.emptyList();
            exoPlayer = null;
        }
    }


    public void setVolume(float v, float v1) {
        // MediaPlayer takes both channel volumes; the exo path uses only v, clamped to 0 to 1, so
        // 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(v, v1);
        } else {
            SimplePlayer mediaPlayer1 = exoPlayer;
            mediaPlayer1.verifyThread();

            float volume = PlayerUtil.constrainValue(v, 0.0F, 1.0F);
            // An unchanged volume skips the renderer update and listener callbacks.
            if (mediaPlayer1.volume != volume) {
                mediaPlayer1.volume = volume;
                mediaPlayer1.sendVolumeToRenderers();
                for (VolumeListener audioListener : mediaPlayer1.audioListeners) {
                    audioListener.onVolumeChanged(volume);
                }
            }
        }
    }

    public void setVideoTextureView(TextureView tv) {
        // Does nothing on the MediaPlayer path; otherwise the previous surface callbacks are
        // removed before the new view is attached.
        if (exoPlayer != null) {
            exoPlayer.verifyThread();

            exoPlayer.removeSurfaceCallbacks();
            if (tv != null) {
                exoPlayer.verifyThread();
                for (PlayerRenderer renderer : exoPlayer.renderers) {
                    // Each renderer of track type 2 is sent a type-8 message with a null payload;
                    // checkState requires the fresh message to be unsent before its payload is
                    // set.
                    if (renderer.getTrackType() == 2) {
                        PlayerMessage message = exoPlayer.playerCore.createMessage(renderer);
                        message.setType(8);
                        Checks.checkState(!message.sent);
                        message.payload = null;
                        message.send();
                    }
                }
            }
            exoPlayer.textureView = tv;
            // A null view clears the video surface and reports a size of 0 by 0.
            if (tv == null) {
                exoPlayer.setVideoSurfaceInternal(null, true);
                exoPlayer.notifySurfaceSizeChanged(0, 0);
            } else {
                // An existing listener on the view is replaced, with a warning logged.
                if (tv.getSurfaceTextureListener() != null) {
                    Log.w("SimpleExoPlayer", "Replacing existing SurfaceTextureListener.");
                }
                tv.setSurfaceTextureListener(exoPlayer.componentListener);
                SurfaceTexture surfaceTexture = tv.isAvailable() ? tv.getSurfaceTexture() : null;
                // A texture that is not yet available leaves the surface cleared and reports a
                // size of 0 by 0.
                if (surfaceTexture == null) {
                    exoPlayer.setVideoSurfaceInternal(null, true);
                    exoPlayer.notifySurfaceSizeChanged(0, 0);
                } else {
                    // An available texture is wrapped in a new Surface and the view's current size
                    // is reported.
                    exoPlayer.setVideoSurfaceInternal(new Surface(surfaceTexture), true);
                    exoPlayer.notifySurfaceSizeChanged(tv.getWidth(), tv.getHeight());
                }

            }
        }
    }

    public void setDataSource(String url, SurfaceTexture sf, TextureView tv) {
        // The MediaPlayer path uses sf and the exo path uses tv; an IOException is printed and
        // setup continues with the music stream type.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (mediaPlayer != null) {
                // The surface is set only when a texture was given.
                if (sf != null) {
                    Surface s = new Surface(sf);
                    mediaPlayer.setSurface(s);
                }

            }
        } else {
            // The view is attached before the HLS source is built from the parsed URL and the HTTP
            // source factory.
            setVideoTextureView(tv);

            String userAgent = PlayerUtil
                    .getUserAgent(context, "");
            new HttpSourceFactory(userAgent, null, 8000, 8000, true);
            context.getApplicationContext();
            Uri uri = Uri.parse(url);
            HttpSourceFactory httpDataSourceFactory =
                    new HttpSourceFactory("exoplayer-codelab", null, 8000, 8000, true);

            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(
                    new MediaDataSourceFactory(context, null, httpDataSourceFactory)
            );
            HlsSourceFactory dataSourceFactory;
            LoadErrorPolicy errorPolicy;
            PlayerMediaSource mediaSource = new HlsMediaSource(uri, dataSourceFactory = factory.a, factory.b, factory.e,
                    factory.f, errorPolicy = factory.g,
                    factory.d.createTracker(dataSourceFactory, errorPolicy, factory.c),
                    false, factory.h, false, null, null);

            exoPlayer.verifyThread();
            PlayerMediaSource previousSource = exoPlayer.mediaSource;
            // The previous source's listener is removed and analytics reset, so events from the
            // old source are not mixed with the new one.
            if (previousSource != null) {
                previousSource.removeEventListener(exoPlayer.analyticsCollector);
                exoPlayer.analyticsCollector.resetForNewSource();
            }
            exoPlayer.mediaSource = mediaSource;
            mediaSource.addEventListener(exoPlayer.handler, exoPlayer.analyticsCollector);
            AudioFocusController audioFocusManager = exoPlayer.audioFocus;
            boolean playWhenReady = exoPlayer.getPlayWhenReady();
            if (audioFocusManager == null) {
                throw null;
            }
            int playerCommand;
            // With playWhenReady true, any focus held (focusState nonzero) is abandoned and
            // command 1 is used; otherwise -1; the command goes to updatePlayWhenReady.
            if (playWhenReady) {
                if (audioFocusManager.focusState != 0) {
                    audioFocusManager.abandonFocus(true);
                }
                playerCommand = 1;
            } else {
                playerCommand = -1;
            }
            exoPlayer.updatePlayWhenReady(exoPlayer.getPlayWhenReady(), playerCommand);
            PlayerCore playerCore = exoPlayer.playerCore;
            // Prepare sequence: reset playback info, mark a pending prepare, count one pending
            // acknowledgement, then send message 0 with arguments 1 and 1 and the source to the
            // internal player, and finally publish the reset info.
            PlaybackSnapshot playbackInfo = playerCore.resetPlaybackInfo(true, true, true, 2);
            playerCore.hasPendingPrepare = true;
            // Counted before the message is sent, so the internal player's acknowledgement always
            // has a pending count to match.
            playerCore.pendingOperationAcks++;
            playerCore.internalPlayer.handlerWrapper.handler.obtainMessage(0, 1, 1, mediaSource).sendToTarget();
            playerCore.updatePlaybackInfo(playbackInfo, false, 4, 1, false);
        }
    }

    public long getDuration() {
        // MediaPlayer's int duration is returned as a long.
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            PlayerTimeline timeline = exoPlayer.getTimeline();
            // The exo path returns 0 when the current window is dynamic or the duration equals
            // ExoPlayer's unset-time value; an empty timeline skips the window check.
            return ((!timeline.isEmpty()
                    && timeline.getWindow(exoPlayer.getCurrentWindowIndex(), exoPlayer.window)
                    .isDynamic) ? 1 : 0) == 0
                    && exoPlayer.getDuration() != -9223372036854775807L ? exoPlayer.getDuration()
                    : 0L;
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            // Playing on the exo path means playback state 3, ready, together with playWhenReady.
            return 3 == exoPlayer.getPlaybackState() && exoPlayer.getPlayWhenReady();
        }
    }
}
