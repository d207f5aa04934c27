/*
 * Turns a two-line element set into orbital elements, advances them to a requested Julian day with
 * a near-Earth analytic model (secular gravity and drag, long-period terms, a Kepler solve and
 * short-period corrections), and derives position, velocity, sub-point latitude, longitude,
 * altitude and an eclipse flag. propagate writes all results into public fields and computes the
 * element-dependent constants only while constantsPending is set. observe reads the posVector and
 * velocity left by the latest propagate and turns them into azimuth, elevation, range and
 * visibility for an observer. getLookAngles copies those into a snapshot, so the calls must run in
 * the order constructor, propagate, observe, getLookAngles.
 */
package orbit;

public class Satellite
    implements Comparable, Cloneable
{
    /**
     * Snapshot of the look angles taken by getLookAngles. Its date is a separate copy, so
     * later propagate calls do not change it.
     */
    public class LookAngles
    {

        public double azimuth;
        public double elevation;
        public double range;
        public String direction;
        public JulianDate date;

        public LookAngles()
        {
        }
    }


    /**
     * Parses fixed columns of tle.line1 and tle.line2, converts angles to radians and the mean
     * motion terms to per-minute units, and picks the model by period; a short or malformed line
     * throws from substring or the parse calls.
     */
    public Satellite(Tle tle)
    {
        time = 0.0D;
        posVector = new double[4];
        velVector = new double[4];
        relPosition = new double[4];
        relVelocity = new double[4];
        initialSemiMajorAxis = 0.0D;
        a3OverK2 = 0.0D;
        recoveredSemiMajorAxis = 0.0D;
        originalSemiMajorAxis = 0.0D;
        ayCoefficient = 0.0D;
        beta = 0.0D;
        betaSq = 0.0D;
        dragTermC1 = 0.0D;
        dragTermC1Sq = 0.0D;
        dragTermC2 = 0.0D;
        dragTermC3 = 0.0D;
        dragTermC4 = 0.0D;
        dragTermC5 = 0.0D;
        dragCoef = 0.0D;
        dragCoefScaled = 0.0D;
        cosInclination = 0.0D;
        dragTermD2 = 0.0D;
        dragTermD3 = 0.0D;
        dragTermD4 = 0.0D;
        deltaInitial = 0.0D;
        initialMeanAnomalyTerm = 0.0D;
        deltaRecovered = 0.0D;
        eccentricityEta = 0.0D;
        eccentricitySq = 0.0D;
        eta = 0.0D;
        etaSq = 0.0D;
        originalMeanMotion = 0.0D;
        perigeeCoefficient = 0.0D;
        perigeeRate = 0.0D;
        perigeeHeight = 0.0D;
        invSemiLatusRectumSq = 0.0D;
        psiSq = 0.0D;
        qomsFactor = 0.0D;
        sParameter = 0.0D;
        sinInclination = 0.0D;
        sinMeanAnomaly = 0.0D;
        timeCoef2 = 0.0D;
        timeCoef3 = 0.0D;
        timeCoef4 = 0.0D;
        timeCoef5 = 0.0D;
        cosInclinationSq = 0.0D;
        cosInclinationPow4 = 0.0D;
        tsiFactor = 0.0D;
        oneMinusFiveCosSq = 0.0D;
        oneMinusCosSq = 0.0D;
        threeCosSqMinusOne = 0.0D;
        sevenCosSqMinusOne = 0.0D;
        nodeRateFirstOrder = 0.0D;
        meanLongitudeCoefficient = 0.0D;
        meanAnomalyCoefficient = 0.0D;
        meanAnomalyRate = 0.0D;
        nodeDragCoefficient = 0.0D;
        nodeRate = 0.0D;
        simpleModel = 0;
        // Allocated once here and refilled by every propagate call.
        dateBuffer = new JulianDate();
        name = tle.name;
        epochRaw = Double.parseDouble(tle.line1.substring(18, 32));
        // The epoch field holds a two-digit year followed by the day of year with its fraction,
        // and the factor 0.001 splits them: 5123.25 gives d 5.12325, so the year part is 5 and the
        // fraction scaled back by 1000 gives day 123.25.
        double d = epochRaw * 0.001D;
        double year = Math.floor(d);
        // Two-digit years 0 to 56 become 2000 to 2056, and 57 to 99 become 1957 to 1999.
        if(year < 57D)
            year += 2000D;
        else
            year += 1900D;
        d = (d - Math.floor(d)) * 1000D;
        // The day of year, fraction included, is added to the base Julian day that
        // AstroCalendar.julianDayBase returns for the year.
        epochJulian = AstroCalendar.julianDayBase(year) + d;
        meanMotionDot = Double.parseDouble(tle.line1.substring(33, 43));
        // The mantissa digits carry an implied leading decimal point, so 12345 becomes 0.12345,
        // and the exponent parsed next scales it further down.
        meanMotionDdot = Double.parseDouble(tle.line1.substring(44, 50)) * 0.00001D;
        // A leading '+' is skipped and only the digit is parsed; a '-' stays and parses as
        // negative. It is then used as the power-of-ten exponent of meanMotionDdot.
        if(tle.line1.substring(50, 51).equals("+"))
            meanMotionDdotExponent = Integer.parseInt(tle.line1.substring(51, 52));
        else
            meanMotionDdotExponent = Integer.parseInt(tle.line1.substring(50, 52));
        // This field is encoded the same way: mantissa 12345 with exponent -3 gives 0.12345 ×
        // 10^-3 = 1.2345e-4 once the exponent is applied.
        bStar = Double.parseDouble(tle.line1.substring(53, 59)) * 0.00001D;
        if(tle.line1.substring(59, 60).equals("+"))
            dragExponent = Integer.parseInt(tle.line1.substring(60, 61));
        else
            dragExponent = Integer.parseInt(tle.line1.substring(59, 61));
        inclination = Double.parseDouble(tle.line2.substring(8, 16));
        raan = Double.parseDouble(tle.line2.substring(17, 25));
        // The seven eccentricity digits also have an implied leading decimal point, so 0012345
        // gives 0.0012345.
        eccentricity = Double.parseDouble(tle.line2.substring(26, 33)) * 0.0000001D;
        argPerigee = Double.parseDouble(tle.line2.substring(34, 42));
        meanAnomaly = Double.parseDouble(tle.line2.substring(43, 51));
        meanMotion = Double.parseDouble(tle.line2.substring(52, 63));
        // Each satellite gets its own sun cache, refreshed on every propagate; clones share this
        // object.
        sun = new PositionCache();
        meanMotionDdot *= Math.pow(10D, meanMotionDdotExponent);
        bStar = bStar * Math.pow(10D, dragExponent) / 1.0D;
        raan = Math.toRadians(raan);
        argPerigee = Math.toRadians(argPerigee);
        meanAnomaly = Math.toRadians(meanAnomaly);
        inclination = Math.toRadians(inclination);
        // Revolutions per day become radians per minute, so 15 rev/day gives 15·2π/1440 ≈ 0.0654
        // rad/min.
        meanMotion = (meanMotion * 2 * Math.PI) / 1440D;
        // The first and second derivatives are divided by 1440² = 2073600 and 1440³ = 2985984000,
        // giving per-minute-squared and per-minute-cubed rates.
        meanMotionDot = (meanMotionDot * 2 * Math.PI) / 2073600D;
        meanMotionDdot = (meanMotionDdot * 2 * Math.PI) / 2985984000D;
        // d1 is a first semi-major axis estimate from Constants.MU and the mean motion, and d3
        // refines it with a series in d5. The period then uses the mean motion corrected by
        // d2/d3².
        double d1 = Math.pow(Constants.MU / meanMotion, 0.66666666666666663D);
        double d2 = (3D * Math.pow(Math.cos(inclination), 2D) - 1.0D) * 0.00081196184999999995D;
        d2 /= Math.pow(1.0D - eccentricity * eccentricity, 1.5D);
        double d5 = d2 / (d1 * d1);
        double d3 = (1.0D - d5 * (0.33333333333333331D + d5 * (1.0D + d5 * 1.654320987654321D))) * d1;
        // orbital period in minutes decides between near-earth and deep-space models
        double periodMinutes = 2 * Math.PI / (meanMotion / (1.0D + d2 / (d3 * d3)));
        // The correction is small, so 15 rev/day gives about 1440/15 = 96 minutes and stays
        // near-earth, while 2 rev/day gives about 720 minutes and sets deepSpaceFlag.
        if(periodMinutes >= 255D)
            deepSpaceFlag = 1;
        else
            deepSpaceFlag = 0;
        // This makes the first propagate compute the cached constants.
        constantsPending = true;
    }

    /**
     * julianDay is a Julian day. Results are written to posVector, velVector, latitude, longitude,
     * altitude and the eclipse fields.
     */
    public void propagate(double julianDay)
    {
        time = julianDay;
        AstroCalendar.fromJulianDay(julianDay, dateBuffer);
        // date is the same dateBuffer object on every call, so holders of the reference see it
        // change. clone and getLookAngles copy it.
        date = dateBuffer;
        if(deepSpaceFlag != 0)
        {
            System.out.println("No implementado todavía");
        } else
        {
            // minutes since epoch
            double d1 = (time - epochJulian) * 1440D;
            // These constants depend only on the elements. If the element fields are changed after
            // the first call, constantsPending must be set again or the old constants stay in use.
            if(constantsPending)
            {
                // The semi-major axis from the mean motion is refined with a series in
                // deltaInitial and corrected again into originalMeanMotion and
                // originalSemiMajorAxis. Every later constant uses these recovered values, not the
                // raw mean motion.
                initialSemiMajorAxis = Math.pow(Constants.MU / meanMotion, 0.66666666666666663D);
                cosInclination = Math.cos(inclination);
                cosInclinationSq = cosInclination * cosInclination;
                threeCosSqMinusOne = cosInclinationSq * 3D - 1.0D;
                eccentricitySq = eccentricity * eccentricity;
                betaSq = 1.0D - eccentricitySq;
                beta = Math.sqrt(betaSq);
                double d2 = threeCosSqMinusOne * 0.00081196185D;
                deltaInitial = d2 / (initialSemiMajorAxis * initialSemiMajorAxis * beta * betaSq);
                recoveredSemiMajorAxis = (1.0D - ((1.654320987654321D * deltaInitial + 1.0D) * deltaInitial + 0.33333333333333331D) * deltaInitial) * initialSemiMajorAxis;
                deltaRecovered = d2 / (recoveredSemiMajorAxis * recoveredSemiMajorAxis * beta * betaSq);
                originalMeanMotion = meanMotion / (deltaRecovered + 1.0D);
                originalSemiMajorAxis = recoveredSemiMajorAxis / (1.0D - deltaRecovered);
                simpleModel = 0;
                // simpleModel 1 marks a perigee radius (1 - e)·a below the threshold. Such orbits
                // skip the D2 to D4 and timeCoef3 to timeCoef5 terms, both here and in the time
                // update.
                if((1.0D - eccentricity) * originalSemiMajorAxis / 1.0D < 1.034492841559484D)
                    simpleModel = 1;
                // These defaults for sParameter and qomsFactor hold unless perigeeHeight, in km
                // after the 6378.135 scaling, is under 156.
                sParameter = 1.0122292801892716D;
                qomsFactor = 1.8802791590153552E-09D;
                perigeeHeight = ((1.0D - eccentricity) * originalSemiMajorAxis - 1.0D) * 6378.135D;
                // A perigee of 130 km gives s = 52 before conversion and qomsFactor ((120 -
                // 52)/6378.135)^4. Any perigee at or below 98 km clamps s to 20, and s then
                // becomes 1 + s/6378.135 in model units.
                if(!(perigeeHeight >= 156D))
                {
                    sParameter = perigeeHeight - 78D;
                    if(!(perigeeHeight > 98D))
                        sParameter = 20D;
                    qomsFactor = Math.pow((120D - sParameter) * 1.0D / 6378.135D, 4D);
                    sParameter = sParameter / 6378.135D + 1.0D;
                }
                invSemiLatusRectumSq = 1.0D / (originalSemiMajorAxis * originalSemiMajorAxis * betaSq * betaSq);
                tsiFactor = 1.0D / (originalSemiMajorAxis - sParameter);
                eta = originalSemiMajorAxis * eccentricity * tsiFactor;
                etaSq = eta * eta;
                eccentricityEta = eccentricity * eta;
                // The absolute value keeps the base of the 3.5 power below non-negative, since
                // Math.pow of a negative base with a non-integer exponent returns NaN.
                psiSq = Math.abs(1.0D - etaSq);
                dragCoef = Math.pow(tsiFactor, 4D) * qomsFactor;
                dragCoefScaled = dragCoef / Math.pow(psiSq, 3.5D);
                double d3 = dragCoefScaled * originalMeanMotion;
                double d4 = ((etaSq + 4D) * eccentricityEta + (etaSq * 1.5D + 1.0D)) * originalSemiMajorAxis;
                dragTermC2 = (((etaSq + 8D) * (etaSq * 3D) + 8D) * (tsiFactor * 0.000405980925D / psiSq * threeCosSqMinusOne) + d4) * d3;
                // bStar scales dragTermC1, so a zero bStar zeroes C1 and every term built from it:
                // D2 to D4, timeCoef2 to timeCoef5 and nodeDragCoefficient.
                dragTermC1 = bStar * dragTermC2;
                sinInclination = Math.sin(inclination);
                a3OverK2 = Math.pow(1.0D, 3D) * 0.004690140306468833D;
                double d5 = dragCoef * tsiFactor * a3OverK2 * originalMeanMotion * 1.0D * sinInclination;
                dragTermC3 = d5 / eccentricity;
                oneMinusCosSq = 1.0D - cosInclinationSq;
                double d6 = originalMeanMotion * 2D * dragCoefScaled * originalSemiMajorAxis * betaSq;
                double d7 = etaSq * 2D;
                double d8 = tsiFactor * 0.0010826158D / (originalSemiMajorAxis * psiSq);
                double d9 = threeCosSqMinusOne * -3D;
                dragTermC4 = ((d7 + 0.5D) * eccentricity + (etaSq * 0.5D + 2D) * eta - (Math.cos(argPerigee * 2D)
                        * ((d7 - (etaSq + 1.0D) * eccentricityEta) * (oneMinusCosSq * 0.75D)) + ((1.5D - eccentricityEta * 0.5D) * etaSq + (1.0D - eccentricityEta * 2D)) * d9)
                        * d8) * d6;
                dragTermC5 = (eccentricityEta * etaSq + ((etaSq + eccentricityEta) * 2.75D + 1.0D)) * (dragCoefScaled * 2D * originalSemiMajorAxis * betaSq);
                cosInclinationPow4 = cosInclinationSq * cosInclinationSq;
                double d10 = 0.0016239237D * invSemiLatusRectumSq * originalMeanMotion;
                double d11 = d10 * 0.0005413079D * invSemiLatusRectumSq;
                double d12 = 7.762359374999998E-07D * invSemiLatusRectumSq * invSemiLatusRectumSq * originalMeanMotion;
                double d13 = d10 * 0.5D * beta * threeCosSqMinusOne + originalMeanMotion;
                double d14 = 0.0625D * d11;
                // meanAnomalyRate, perigeeRate and nodeRate are per-minute secular rates applied
                // linearly in time. They combine the first-order factor d10 with the second-order
                // factors d11 and d12.
                meanAnomalyRate = (137D * cosInclinationPow4 + (13D - 78D * cosInclinationSq)) * (beta * d14) + d13;
                oneMinusFiveCosSq = 1.0D - cosInclinationSq * 5D;
                perigeeRate = (cosInclinationPow4 * 49D + (3D - 36D * cosInclinationSq)) * d12
                        + ((395D * cosInclinationPow4 + (7D - 114D * cosInclinationSq)) * d14 + -0.5D * d10 * oneMinusFiveCosSq);
                nodeRateFirstOrder = -d10 * cosInclination;
                nodeRate = ((3D - cosInclinationSq * 7D) * (d12 * 2D) + (4D - 19D * cosInclinationSq) * (d11 * 0.5D)) * cosInclination + nodeRateFirstOrder;
                perigeeCoefficient = Math.cos(argPerigee) * (bStar * dragTermC3);
                meanAnomalyCoefficient = dragCoef * -0.66666666666666663D * bStar * 1.0D / eccentricityEta;
                nodeDragCoefficient = betaSq * 3.5D * nodeRateFirstOrder * dragTermC1;
                timeCoef2 = dragTermC1 * 1.5D;
                meanLongitudeCoefficient = (5D * cosInclination + 3D) * (0.125D * a3OverK2 * sinInclination) / (cosInclination + 1.0D);
                ayCoefficient = a3OverK2 * 0.25D * sinInclination;
                // These epoch values are subtracted in the time update, so the drag corrections to
                // mean anomaly and eccentricity are zero at t = 0.
                initialMeanAnomalyTerm = Math.pow(Math.cos(meanAnomaly) * eta + 1.0D, 3D);
                sinMeanAnomaly = Math.sin(meanAnomaly);
                sevenCosSqMinusOne = cosInclinationSq * 7D - 1.0D;
                // Values set in this block are read only under the same simpleModel test in the
                // time update, so in simple mode they are never used.
                if(simpleModel != 1)
                {
                    double d15 = dragTermC1 * dragTermC1;
                    dragTermC1Sq = d15;
                    double d16 = originalSemiMajorAxis * 4D * tsiFactor * d15;
                    dragTermD2 = d16;
                    double d17 = d16 * tsiFactor * dragTermC1 / 3D;
                    dragTermD3 = (17D * originalSemiMajorAxis + sParameter) * d17;
                    dragTermD4 = (sParameter * 31D + originalSemiMajorAxis * 221D) * (d17 * 0.5D * originalSemiMajorAxis * tsiFactor) * dragTermC1;
                    timeCoef3 = d15 * 2D + d16;
                    timeCoef4 = ((10D * d15 + d16 * 12D) * dragTermC1 + dragTermD3 * 3D) * 0.25D;
                    timeCoef5 = ((d16 * 2D + d15) * (15D * d15) + (d16 * 6D * d16 + (dragTermC1 * 12D * dragTermD3 + dragTermD4 * 3D))) * 0.2D;
                }
                // Later calls skip this block and reuse the cached constants.
                constantsPending = false;
            }
            // secular gravity and drag
            double d2 = meanAnomalyRate * d1 + meanAnomaly;
            // Angles grow linearly with the minutes since epoch d1. A negative d1, a time before
            // epoch, runs the same formulas backwards.
            double d3 = perigeeRate * d1 + argPerigee;
            double d4 = nodeRate * d1 + raan;
            double d5 = d1 * d1;
            double d6 = nodeDragCoefficient * d5 + d4;
            // d7, d8 and d9 start as first-order drag factors for the semi-major axis, the
            // eccentricity and the mean longitude; the full model adds higher powers of t below.
            double d7 = 1.0D - dragTermC1 * d1;
            double d8 = bStar * dragTermC4 * d1;
            double d9 = timeCoef2 * d5;
            if(simpleModel != 1)
            {
                // The same correction d10 is added to the mean anomaly and taken from the argument
                // of perigee, so their sum is unchanged.
                double d10 = (Math.pow(Math.cos(d2) * eta + 1.0D, 3D) - initialMeanAnomalyTerm) * meanAnomalyCoefficient + perigeeCoefficient * d1;
                d2 += d10;
                d3 -= d10;
                double d11 = d5 * d1;
                double d12 = d1 * d11;
                // d7 becomes 1 - C1·t - D2·t² - D3·t³ - D4·t⁴, and d9 becomes 1.5·C1·t² +
                // timeCoef3·t³ + timeCoef4·t⁴ + timeCoef5·t⁵, with t in minutes.
                d7 = d7 - dragTermD2 * d5 - dragTermD3 * d11 - dragTermD4 * d12;
                d8 = (Math.sin(d2) - sinMeanAnomaly) * (bStar * dragTermC5) + d8;
                d9 = (timeCoef5 * d1 + timeCoef4) * d12 + (timeCoef3 * d11 + d9);
            }
            // The semi-major axis shrinks with the square of d7, the eccentricity drops by d8, and
            // the mean longitude d12 gains originalMeanMotion·d9.
            double d10 = originalSemiMajorAxis * d7 * d7;
            double d11 = eccentricity - d8;
            double d12 = originalMeanMotion * d9 + (d2 + d3 + d6);
            double d13 = Math.sqrt(1.0D - d11 * d11);
            // d14 is the mean motion for the decayed axis; only the short-period velocity terms
            // use it.
            double d14 = Constants.MU / Math.pow(d10, 1.5D);
            // long period periodics
            double d15 = Math.cos(d3) * d11;
            double d16 = 1.0D / (d10 * d13 * d13);
            double d17 = meanLongitudeCoefficient * d16 * d15;
            double d18 = d16 * ayCoefficient;
            double d19 = Math.sin(d3) * d11 + d18;
            // d20 is the mean longitude minus the node plus the long-period term, reduced modulo
            // 2π by MathUtil.wrap. It is the right-hand side of the Kepler equation, and d15 and
            // d19 are the eccentricity components.
            double d20 = MathUtil.wrap(d12 + d17 - d6, 2 * Math.PI);
            // solve Kepler's equation
            int i = 1;
            double d21 = 0.0D;
            double sin;
            double cos;
            double d22;
            double d23;
            double d24;
            double d25;
            while(true)
            {
                i++;
                if(i == 2)
                    d21 = d20;
                sin = Math.sin(d21);
                cos = Math.cos(d21);
                d22 = d15 * sin;
                d23 = d19 * cos;
                d24 = d15 * cos;
                d25 = d19 * sin;
                // This Newton step solves E + d19·cos E - d15·sin E = d20, dividing by its
                // derivative 1 - d15·cos E - d19·sin E.
                double d26 = (d20 - d23 + d22 - d21) / (1.0D - d24 - d25) + d21;
                // The loop stops on a change of at most 1e-6 rad or after the tenth step. The last
                // step d26 is dropped, so sin, cos and d22 to d25 after the loop belong to d21.
                if(Math.abs(d26 - d21) <= 1E-06D || i > 10)
                    break;
                d21 = d26;
            }
            // short period preliminary quantities
            double d26 = d22 - d23;
            double d27 = 1.0D - (d19 * d19 + d15 * d15);
            double d28 = d10 * d27;
            double d29 = (1.0D - (d24 + d25)) * d10;
            double d30 = 1.0D / d29;
            double d31 = Math.sqrt(d10) * Constants.MU * d26 * d30;
            double d32 = Math.sqrt(d28) * Constants.MU * d30;
            double d33 = d10 * d30;
            double d34 = Math.sqrt(d27);
            double d35 = 1.0D / (d34 + 1.0D);
            double d36 = (d19 * d26 * d35 + (cos - d15)) * d33;
            double d37 = (sin - d19 - d15 * d26 * d35) * d33;
            // After the a/r factor d33, d36 and d37 are the cosine and sine of the argument of
            // latitude. atan2 gives the angle d38, and d39 and d40 are its double-angle sine and
            // cosine.
            double d38 = Math.atan2(d37, d36);
            double d39 = d37 * 2D * d36;
            double d40 = d36 * 2D * d36 - 1.0D;
            double d41 = 1.0D / d28;
            double d42 = 0.0005413079D * d41;
            double d43 = d41 * d42;
            double d44 = d43 * 1.5D;
            // update for short periodics
            double d45 = 0.5D * d42 * oneMinusCosSq * d40 + (1.0D - d34 * d44 * threeCosSqMinusOne) * d29;
            double d46 = d38 - d43 * 0.25D * sevenCosSqMinusOne * d39;
            double d47 = d44 * cosInclination;
            double d48 = d47 * d39 + d6;
            double d49 = d47 * sinInclination * d40 + inclination;
            double d50 = d14 * d42;
            double d51 = d31 - d50 * oneMinusCosSq * d39;
            double sin1 = Math.sin(d46);
            double cos1 = Math.cos(d46);
            double sin2 = Math.sin(d49);
            double cos2 = Math.cos(d49);
            double sin3 = Math.sin(d48);
            double cos3 = Math.cos(d48);
            double d52 = (threeCosSqMinusOne * 1.5D + oneMinusCosSq * d40) * d50 + d32;
            // orientation vectors
            double d53 = -sin3 * cos2;
            double d54 = cos2 * cos3;
            double d55 = cos3 * cos1 + d53 * sin1;
            double d56 = sin3 * cos1 + d54 * sin1;
            double d57 = sin2 * sin1;
            posVector[0] = d45 * d55;
            posVector[1] = d45 * d56;
            posVector[2] = d45 * d57;
            velVector[0] = (d53 * cos1 - cos3 * sin1) * d52 + d55 * d51;
            velVector[1] = d52 * (d54 * cos1 - sin3 * sin1) + d56 * d51;
            velVector[2] = d52 * (sin2 * cos1) + d51 * d57;
            // Only components 0 to 2 are scaled: 6378.135 turns model lengths into km, and
            // dividing by 60 turns per-minute velocity into per-second.
            for(int j = 0; j < 3; j++)
            {
                posVector[j] *= 6378.135D;
                velVector[j] = (velVector[j] * 6378.135D) / 60D;
            }

            // storeLength writes each vector's length into index 3, which the eclipse test and
            // observe read as the distance.
            MathUtil.storeLength(posVector);
            MathUtil.storeLength(velVector);
        }
        sun.update(julianDay);
        double toSun[] = new double[4];
        double toEarthCentre[] = new double[4];
        // gama is the angular radius of a 6378.135 km body at the origin, seen from the satellite.
        double gama = Math.asin(6378.135D / posVector[3]);
        for(int i = 0; i < 3; i++)
            toSun[i] = sun.position[i] - posVector[i];

        MathUtil.storeLength(toSun);
        // sigma is the angular radius of a 696000 km body at the distance from the satellite to
        // the Sun.
        double sigma = Math.asin(696000D / toSun[3]);
        for(int k = 0; k < 3; k++)
            toEarthCentre[k] = -1D * posVector[k];

        toEarthCentre[3] = Math.abs(-1D) * posVector[3];
        // This writes the length into sun.position, an array owned by the sun cache that clones
        // share.
        MathUtil.storeLength(sun.position);
        MathUtil.storeLength(toEarthCentre);
        // The angle between the Sun direction from the origin and the satellite-to-centre
        // direction is stored first, then turned into the margin gama - sigma - angle.
        eclipseAngle = Math.acos(MathUtil.Dot(sun.position, toEarthCentre) / (sun.position[3] * toEarthCentre[3]));
        eclipseAngle = (gama - sigma) - eclipseAngle;
        // Eclipse needs the central disk to be larger than the solar disk and to cover it. With
        // gama 60°, sigma 0.27° and angle 50° the margin is 9.73°, so eclipsed is true; at angle
        // 70° the margin is negative and eclipsed is false.
        if(gama < sigma)
            eclipsed = false;
        else
        if(eclipseAngle >= 0.0D)
            eclipsed = true;
        else
            eclipsed = false;
        // Longitude is the inertial right ascension of the position minus Greenwich sidereal time.
        double lng = Math.atan2(posVector[1], posVector[0]) - AstroCalendar.greenwichSiderealTime(julianDay);
        lng = MathUtil.wrap(lng, 2 * Math.PI);
        double axisDistance = Math.sqrt(posVector[0] * posVector[0] + posVector[1] * posVector[1]);
        // The geocentric latitude is only a first guess. The loop re-solves it with the radius
        // factor c until successive values differ by less than 1e-10 rad.
        double lat = Math.atan2(posVector[2], axisDistance);
        double c;
        double previousLat;
        do
        {
            c = 1.0D / Math.sqrt(1.0D - Math.pow(Math.sin(lat), 2D) * 0.006694317778266723D);
            previousLat = lat;
            lat = Math.atan2(Math.sin(lat) * (0.006694317778266723D * (c * 6378.135D)) + posVector[2], axisDistance);
        } while(!(Math.abs(lat - previousLat) < 1E-010D));
        // Altitude is the distance from the axis divided by cos(lat), minus the latitude-dependent
        // radius c·6378.135, in km.
        double alt = (axisDistance / Math.cos(lat)) - c * 6378.135D;
        latitude = Math.toDegrees(lat);
        longitude = Math.toDegrees(lng);
        altitude = alt;
        // Values of 180° or more are shifted down by 360°, so 190° becomes -170°.
        if(longitude >= 180D)
            longitude -= 360D;
    }

    /**
     * Reads posVector and velVector from the latest propagate, not from julianDay, so propagate
     * should already have run for the same time; julianDay only moves the observer.
     */
    public void observe(Observer observer, double julianDay)
    {
        // This runs before the observer's position, velocity and location are read below.
        observer.updateTime(julianDay);
        for(int i = 0; i < 3; i++)
        {
            relPosition[i] = posVector[i] - observer.position[i];
            relVelocity[i] = velVector[i] - observer.velocity[i];
        }

        MathUtil.storeLength(relPosition);
        double lat = observer.location[0];
        double theta = observer.location[3];
        double sin_lat = Math.sin(lat);
        double cos_lat = Math.cos(lat);
        double sin_theta = Math.sin(theta);
        double cos_theta = Math.cos(theta);
        // Rotates the relative vector into the observer's south, east and zenith axes, using the
        // latitude location[0] and the angle location[3].
        double top_s = sin_lat * cos_theta * relPosition[0] + sin_lat * sin_theta * relPosition[1] - cos_lat * relPosition[2];
        double top_e = -sin_theta * relPosition[0] + cos_theta * relPosition[1];
        double top_z = cos_theta * cos_lat * relPosition[0] + cos_lat * sin_theta * relPosition[1] + sin_lat * relPosition[2];
        // atan covers only -90° to 90°, so a positive south component adds π and a negative result
        // adds 2π. North (s -1, e 0) gives 0°, south (s 1, e 0) gives 180°, and s -1, e 1 gives
        // 45°.
        double azi = Math.atan(-top_e / top_s);
        if(top_s > 0.0D)
            azi += Math.PI;
        if(azi < 0.0D)
            azi += 2 * Math.PI;
        double geometricElevation = Math.asin(top_z / relPosition[3]);
        azimuth = Math.toDegrees(azi);
        // Eight 45° sectors are centred on the compass points, and one-letter names are padded
        // with a space to two characters. An azimuth outside every range leaves direction at its
        // previous value.
        if((0.0D <= azimuth) && (azimuth < 22.5D))
            direction = "N ";
        else
        if((22.5D <= azimuth) && (azimuth < 67.5D))
            direction = "NE";
        else
        if((67.5D <= azimuth) && (azimuth < 112.5D))
            direction = "E ";
        else
        if((112.5D <= azimuth) && (azimuth < 157.5D))
            direction = "SE";
        else
        if((157.5D <= azimuth) && (azimuth < 202.5D))
            direction = "S ";
        else
        if((202.5D <= azimuth) && (azimuth < 247.5D))
            direction = "SW";
        else
        if((247.5D <= azimuth) && (azimuth < 292.5D))
            direction = "W ";
        else
        if((292.5D <= azimuth) && (azimuth < 337.5D))
            direction = "NW";
        else
        if((337.5D <= azimuth) && (azimuth < 360D))
            direction = "N ";
        elevation = geometricElevation;
        range = relPosition[3];
        // This projects the relative velocity on the line of sight, so it is positive while the
        // distance grows.
        rangeRate = MathUtil.Dot(relPosition, relVelocity) / relPosition[3];
        // atmospheric refraction correction
        double elevationDegrees = Math.toDegrees(elevation);
        // Refraction in arcminutes from the elevation in degrees, converted to radians. At 10°, 10
        // + 10.3/15.11 ≈ 10.68°, tan ≈ 0.1886, giving 5.41′ ≈ 0.090°. The formula holds down to
        // about -1° and diverges at -5.11°, so further below the horizon no correction is made.
        double refraction = elevationDegrees < -1D ? 0D : Math.toRadians(1.02D / Math.tan(Math.toRadians(elevationDegrees + 10.3D / (elevationDegrees + 5.11D))) / 60D);
        // If the refracted elevation is still below zero, the geometric value is kept, so only
        // targets at or above the horizon after correction carry the refraction.
        elevation += refraction;
        if(elevation < 0.0D)
            elevation = geometricElevation;
        // From here elevation is in degrees; visible and getLookAngles use this value.
        elevation = Math.toDegrees(elevation);
        // True when the Sun is below the dark-sky elevation at the observer. visible also requires
        // the satellite not to be eclipsed and the refracted elevation to be positive.
        observerInDark = observer.sunElevation < observer.darkSkySunElevation;
        visible = !eclipsed && observerInDark && elevation > 0.0D;
    }

    /**
     * The copy shares the arrays and sun with the original. Only date is replaced with a new
     * JulianDate, so propagate must have run first.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        ((Satellite)obj).date = new JulianDate(date.year, date.month, date.day, date.hour, date.minute, date.second, date.millisecond);
        return obj;
    }

    /**
     * Orders satellites by name only, so equal names compare as 0. A non-Satellite argument throws
     * ClassCastException from the cast.
     */
    public int compareTo(Object obj)
    {
        Satellite s = (Satellite)obj;
        return name.compareTo(s.name);
    }

    /**
     * date must be set by propagate before this is called.
     */
    public LookAngles getLookAngles()
    {
        LookAngles lookAngles = new LookAngles();
        lookAngles.azimuth = azimuth;
        lookAngles.elevation = elevation;
        lookAngles.range = range;
        lookAngles.direction = direction;
        lookAngles.date = new JulianDate(date.year, date.month, date.day, date.hour, date.minute, date.second, date.millisecond);
        return lookAngles;
    }

    public double time;
    /**
     * Components 0 to 2 hold the position in km after propagate, and index 3 holds its length.
     */
    public double posVector[];
    public double velVector[];
    public double relPosition[];
    public double relVelocity[];
    public double azimuth;
    public double elevation;
    public double range;
    public double rangeRate;
    public double latitude;
    /**
     * Degrees after propagate, with values of 180 or more shifted by -360.
     */
    public double longitude;
    public boolean visible;
    public String name;
    public double epochRaw;
    public double epochJulian;
    public double meanMotionDot;
    public double meanMotionDdot;
    public double bStar;
    public int meanMotionDdotExponent;
    public double inclination;
    public int dragExponent;
    public double raan;
    public double eccentricity;
    public double argPerigee;
    public double meanAnomaly;
    /**
     * After construction this is in radians per minute, and the element angles around it are in
     * radians.
     */
    public double meanMotion;
    public double altitude;
    /**
     * 1 when the estimated period is 255 minutes or more.
     */
    public int deepSpaceFlag;
    public boolean constantsPending;
    public JulianDate date;
    public PositionCache sun;
    public double initialSemiMajorAxis;
    public double a3OverK2;
    public double recoveredSemiMajorAxis;
    public double originalSemiMajorAxis;
    public double ayCoefficient;
    public double beta;
    public double betaSq;
    public double dragTermC1;
    public double dragTermC1Sq;
    public double dragTermC2;
    public double dragTermC3;
    public double dragTermC4;
    public double dragTermC5;
    public double dragCoef;
    public double dragCoefScaled;
    public double cosInclination;
    public double dragTermD2;
    public double dragTermD3;
    public double dragTermD4;
    public double deltaInitial;
    public double initialMeanAnomalyTerm;
    public double deltaRecovered;
    public double eccentricityEta;
    public double eccentricitySq;
    public double eta;
    public double etaSq;
    public double originalMeanMotion;
    public double perigeeCoefficient;
    public double perigeeRate;
    public double perigeeHeight;
    public double invSemiLatusRectumSq;
    public double psiSq;
    public double qomsFactor;
    public double sParameter;
    public double sinInclination;
    public double sinMeanAnomaly;
    public double timeCoef2;
    public double timeCoef3;
    public double timeCoef4;
    public double timeCoef5;
    public double cosInclinationSq;
    public double cosInclinationPow4;
    public double tsiFactor;
    public double oneMinusFiveCosSq;
    public double oneMinusCosSq;
    public double threeCosSqMinusOne;
    public double sevenCosSqMinusOne;
    public double nodeRateFirstOrder;
    public double meanLongitudeCoefficient;
    public double meanAnomalyCoefficient;
    public double meanAnomalyRate;
    public double nodeDragCoefficient;
    public double nodeRate;
    public int simpleModel;
    public JulianDate dateBuffer;
    public String direction;
    /**
     * The margin in radians from the eclipse test; with gama at least sigma, a non-negative value
     * means eclipsed.
     */
    public double eclipseAngle;
    public boolean eclipsed;
    public boolean observerInDark;
}
