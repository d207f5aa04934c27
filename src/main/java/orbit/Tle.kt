package orbit

/** A two-line element set: the satellite's name and its two element lines. */
class Tle(@JvmField val name: String, @JvmField val line1: String, @JvmField val line2: String)
