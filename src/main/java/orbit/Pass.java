package orbit;

/**
 * One pass of the satellite over the observer above 10°: the look angles (with their time) when it
 * rises above 10° (aos), at its peak and when it sets below 10° (los); in a search for visible
 * passes, the part of it that is visible. Visible when the satellite is seen lit in a dark sky
 * (Satellite.visible) at some moment of the pass.
 */
public class Pass {
    public Satellite.LookAngles aos, peak, los;
    public boolean visible;
}
