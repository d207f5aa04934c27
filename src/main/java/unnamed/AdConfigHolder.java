/*
 * Holds one AdConfig in an immutable final field.
 */
package unnamed;

public final class AdConfigHolder {
   public final AdConfig config;

   public AdConfigHolder(AdConfig config) {
      this.config = config;
   }
}
