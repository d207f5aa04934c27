package core

/** Features that this build offers. */
object FeatureFlags {
    /** The EU consent form comes with an ads SDK that this build does not hold. */
    val euConsentAvailable = false
}
