/*
 * Splits an HLS playlist into lines and fills two lists in one pass. A line holding the searched
 * text becomes a variant that pairs its resolution height with the URL on the next line, and each
 * line is also read as a rendition from its comma-separated attributes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HlsPlaylistParser {

    /**
     * The two lists are built by field initializers, which run before this body, so the loop can
     * add to them.
     */
    public HlsPlaylistParser(String playlist2) {
        String[] lines = playlist2.split("\n");
        // Group 2 is the height after the x; for RESOLUTION=1280x720 the match yields 720.
        Pattern p = Pattern.compile("RESOLUTION=(?:([0-9]+))x(?:([0-9]+))?");

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains(TextFormats.resolve("", ""))) {
                // The URL is taken from the following line, so a matching line that is the last
                // one is skipped.
                if (i + 1 < lines.length) {
                    String aar = "";
                    Matcher matcher = p.matcher(lines[i]);
                    if (matcher.find()) {
                        try {
                            aar = matcher.group(2);
                        } catch (Exception ex) {

                        }
                    }
                    String url = lines[i + 1];
                    // Only a variant with a non-empty height is added.
                    if (!aar.isEmpty()) {
                        variants.add(new Variant(aar, url));
                    }
                }
            }
            if (lines[i].startsWith("")) {
                Rendition audio = new Rendition();

                // The first 13 characters are dropped before the rest is split on commas.
                String attr = lines[i].substring(13);
                for (String frag : attr.split(",")) {
                    if (frag.startsWith("TYPE=")) audio.type = frag.substring("TYPE=".length());
                    if (frag.startsWith("LANGUAGE="))
                        frag.substring("LANGUAGE=".length()).replace("\"", "");
                    if (frag.startsWith("URI="))
                        audio.uri = frag.substring("URI=".length()).replace("\"", "");
                }
                renditions.add(audio);
            }
        }
    }

    public class Variant {
        public String resolution;
        public String url;

        public Variant(String resolution, String url) {
            this.resolution = resolution;
            this.url = url;
        }
    }


    public class Rendition {
        public String type;
        public String uri;
    }

    public ArrayList<Variant> variants = new ArrayList<Variant>();
    public ArrayList<Rendition> renditions = new ArrayList<Rendition>();
}
