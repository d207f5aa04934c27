/*
 * Listener that moves the WebView's controller to the left and top edges of each reported
 * rectangle, passing false as the third argument and ignoring the rectangle's size.
 */
package unnamed;

import android.graphics.Rect;

public final class WebViewRectUpdater implements RectChangeListener {
    public final AdWebView webView;

    public WebViewRectUpdater(AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onRectChanged(RectChange change) {
        WebViewController controller = this.webView.getController();
        Rect rect = change.rect;
        controller.updatePosition(rect.left, rect.top, false);
    }
}
