/*
 * Detaches an ad WebView from its parent for overlay display and records what is needed to put it
 * back: layout params, host context, parent and child index.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class WebViewOverlayState {
    public final ViewGroup.LayoutParams layoutParams;
    public final Context context;
    public final ViewGroup parent;
    public final int index;

    public WebViewOverlayState(AdWebView webView) throws OverlayException {
        this.layoutParams = webView.getLayoutParams();
        ViewParent parent = webView.getParent();
        this.context = webView.getHostContext();
        // This throws before anything is removed, so the view stays attached.
        if (parent == null || !(parent instanceof ViewGroup)) {
            throw new OverlayException("Could not get the parent of the WebView for an overlay.");
        }
        this.parent = (ViewGroup) parent;
        // The index must be read before removeView, because afterwards the view is no longer a
        // child.
        int indexOfChild = this.parent.indexOfChild(webView.getView());
        this.index = indexOfChild;
        this.parent.removeView(webView.getView());
        webView.setOverlayMode(true);
    }
}
