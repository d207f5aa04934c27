/*
 * Static map from views to ViewStates, weakly keyed, so entries disappear once their views are
 * garbage collected.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewStates  {

  public static WeakHashMap<View, ViewStates> viewStates = new WeakHashMap<>();
  
}
