/*
 * Computes the Sun's apparent longitude in degrees from a Julian date using only Decimal
 * arithmetic and Decimal.sin, then reduces it to one turn. solarHour turns a day number and
 * minutes into a Julian date, calls apparentLongitude, divides by 15 and floors. The coefficient
 * arrays are read by index, so each array's order is tied to the formula that uses it. All
 * constants are built once as the class loads, and the angle scales derive from Decimal.PI.
 */
package astro.math;

public class SolarPosition {
    public static final Decimal JULIAN_EPOCH_2000 = new Decimal(2451545);
    public static final Decimal DAYS_PER_CENTURY = new Decimal(36525);
    public static final Decimal DEG_TO_RAD = Decimal.PI.divideLong(180L);
    public static final Decimal TWO_DEG_TO_RAD = DEG_TO_RAD.multiplyLong(2);
    public static final Decimal THREE_DEG_TO_RAD = DEG_TO_RAD.multiplyLong(3);
    public static final Decimal FULL_CIRCLE_DEG = new Decimal(360);
    public static final Decimal DEG_PER_HOUR = new Decimal(15);
    public static final Decimal HALF = new Decimal("0.5");
    public static final Decimal[] MEAN_ANOMALY_COEFFS = { new Decimal("357.52910"), new Decimal("35999.05030"),
            new Decimal("0.0001559"), new Decimal("0.00000048") };
    public static final Decimal[] MEAN_LONGITUDE_COEFFS = { new Decimal("280.46645"), new Decimal("36000.76983"),
            new Decimal("0.0003032") };
    public static final Decimal[] EQUATION_OF_CENTER_COEFFS = { new Decimal("1.914600"), new Decimal("0.004817"),
            new Decimal("0.000014"), new Decimal("0.019993"), new Decimal("0.000101"), new Decimal("0.000290") };
    public static final Decimal[] NODE_COEFFS = { new Decimal("125.04"), new Decimal("1934.136") };
    public static final Decimal[] CORRECTION_COEFFS = { new Decimal("0.00569"), new Decimal("0.00478") };

    /**
     * Apparent solar longitude in degrees, reduced to [0, 360), for the given Julian date.
     */
    public Decimal apparentLongitude(Decimal julianDate) {
        // T is the number of Julian centuries since day 2451545. For example, day 2488070 is 36525
        // days later and gives T = 1.
        Decimal julianCentury = julianDate.subtract(JULIAN_EPOCH_2000).divide(DAYS_PER_CENTURY);
        Decimal julianCentury2 = julianCentury.multiply(julianCentury);

        // Mean anomaly in degrees is a cubic in T, with the square and cube terms subtracted.
        Decimal meanAnomaly = MEAN_ANOMALY_COEFFS[0]
                .add(julianCentury.multiply(MEAN_ANOMALY_COEFFS[1]))
                .subtract(julianCentury2.multiply(MEAN_ANOMALY_COEFFS[2]))
                .subtract(julianCentury2.multiply(julianCentury).multiply(MEAN_ANOMALY_COEFFS[3]));

        Decimal longitude = MEAN_LONGITUDE_COEFFS[0]
                .add(julianCentury.multiply(MEAN_LONGITUDE_COEFFS[1]))
                .add(julianCentury2.multiply(MEAN_LONGITUDE_COEFFS[2]));

        // Angles in degrees are multiplied by DEG_TO_RAD before sin. sin steps large angles into
        // [-PI, PI] itself, so the anomaly is not reduced here.
        Decimal equationOfCenter1 = Decimal.sin(DEG_TO_RAD.multiply(meanAnomaly))
                .multiply(EQUATION_OF_CENTER_COEFFS[0]
                        .subtract(julianCentury.multiply(EQUATION_OF_CENTER_COEFFS[1]))
                        .subtract(julianCentury2.multiply(EQUATION_OF_CENTER_COEFFS[2])));

        Decimal equationOfCenter2 = Decimal.sin(TWO_DEG_TO_RAD.multiply(meanAnomaly))
                .multiply(EQUATION_OF_CENTER_COEFFS[3]
                        .subtract(julianCentury.multiply(EQUATION_OF_CENTER_COEFFS[4])));

        Decimal equationOfCenter3 = Decimal.sin(THREE_DEG_TO_RAD.multiply(meanAnomaly))
                .multiply(EQUATION_OF_CENTER_COEFFS[5]);
        longitude = longitude.add(equationOfCenter1.add(equationOfCenter2).add(equationOfCenter3));

        Decimal node = NODE_COEFFS[0].subtract(julianCentury.multiply(NODE_COEFFS[1]));

        Decimal appLongitude = longitude.subtract(CORRECTION_COEFFS[0]);
        appLongitude = appLongitude.subtract(Decimal.sin(node.multiply(DEG_TO_RAD)).multiply(CORRECTION_COEFFS[1]));

        // The result is wrapped into one turn by subtracting whole turns. For example, 725.5 gives
        // floor 2 and 5.5, and -10 gives floor -1 and 350.
        Decimal noFullRotations = appLongitude.divide(FULL_CIRCLE_DEG).floor();
        appLongitude = appLongitude.subtract(noFullRotations.multiply(FULL_CIRCLE_DEG));

        return appLongitude;
    }

    public int solarHour(int julianDay, int gmtMinutes) {
        // The Julian date is julianDay - 0.5 - gmtMinutes / 1440. For example, 720 minutes
        // subtracts a further 0.5.
        Decimal jd = new Decimal(julianDay).subtract(HALF).subtract(new Decimal(gmtMinutes).divideLong(1440L));
        Decimal sh = this.apparentLongitude(jd).divide(DEG_PER_HOUR);
        // Each 15 degrees counts as one hour, so a longitude in [0, 360) gives 0 to 23.
        sh = sh.floor();
        return (int) sh.toLong();
    }
}
