/*
 * Holds one companion ad from a VAST response: its size, click trackers, event trackers grouped by
 * string key, a non-video resource and a destination URI. equals and hashCode compare all six
 * fields, and toString prints them. All fields are public and mutable, so changing one after the
 * object is put in a hash-based collection changes its hash and can make it unfindable.
 */
package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VastCompanionAd {
    public int width;
    public int height;
    public Set<VastTracker> clickTrackers = new HashSet<VastTracker>();
    public Map<String, Set<VastTracker>> eventTrackers = new HashMap<String, Set<VastTracker>>();
    public VastResource nonVideoResource;
    public Uri destinationUri;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // instanceof lets a subclass instance compare equal to a base instance.
        if (!(o instanceof VastCompanionAd)) return false;

        VastCompanionAd that = (VastCompanionAd) o;

        if (width != that.width) return false;
        if (height != that.height) return false;
        // Each object field is compared null-safely: two nulls are equal, and one null with one
        // non-null is not.
        if (destinationUri != null ? !destinationUri.equals(that.destinationUri) : that.destinationUri != null) return false;
        if (nonVideoResource != null ? !nonVideoResource.equals(that.nonVideoResource) : that.nonVideoResource != null) return false;
        if (clickTrackers != null ? !clickTrackers.equals(that.clickTrackers) : that.clickTrackers != null) return false;
        return eventTrackers != null ? eventTrackers.equals(that.eventTrackers) : that.eventTrackers == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash: width 300 and height 250 give 300*31+250 = 9550, and each
        // of the four object fields then multiplies by 31 and adds its hash (0 for null), wrapping
        // on int overflow.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + (destinationUri != null ? destinationUri.hashCode() : 0);
        result = 31 * result + (nonVideoResource != null ? nonVideoResource.hashCode() : 0);
        result = 31 * result + (clickTrackers != null ? clickTrackers.hashCode() : 0);
        result = 31 * result + (eventTrackers != null ? eventTrackers.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VastCompanionAd{");
        sb.append("width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", destinationUri=").append(destinationUri);
        sb.append(", nonVideoResource=").append(nonVideoResource);
        sb.append(", clickTrackers=").append(clickTrackers);
        sb.append(", eventTrackers=").append(eventTrackers);
        sb.append('}');
        return sb.toString();
    }
}
