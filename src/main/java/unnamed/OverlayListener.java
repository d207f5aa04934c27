/*
 * Callbacks for an overlay's position and scale, its size, and its dismissal.
 */
package unnamed;

public interface OverlayListener {

    void onPositionChanged(int x, int y, int width, float scale);

    void onDimensionsChanged(int width, int height);

    void onDismissed();

}
