package bu.science.solar;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import net.e175.klaus.solarpositioning.SPA;
import net.e175.klaus.solarpositioning.SunriseResult;

/**
 * NREL's Solar Position Algorithm on a SolarPosition: reads its inputs and fills its outputs.
 * The astronomy is done by the solarpositioning library's SPA.
 */
public class SolarPositionAlgorithm {

	/** What spa_calculate computes besides zenith, azimuth and the Earth-Sun radius. */
	public enum CalculationMode {
		SPA_ZA, // zenith and azimuth
		SPA_ZA_INC, // plus incidence
		SPA_ZA_RTS, // plus sunrise, transit and sunset
		SPA_ALL // all of the above
	}

	/**
	 * Computes the solar position for sp.time, taken as local time at sp.timezone hours.
	 */
	public static void spa_calculate(SolarPosition sp) {
		ZoneOffset zone = ZoneOffset.ofTotalSeconds((int) Math.round(sp.timezone * 3600));
		ZonedDateTime date = ZonedDateTime.of(sp.time.year, sp.time.month, sp.time.day, sp.time.hour,
				sp.time.minute, sp.time.second, sp.time.millisecond * 1000000, zone);

		SPA.SpaTimeDependent parts = SPA.calculateSpaTimeDependentParts(date, sp.delta_t);
		net.e175.klaus.solarpositioning.SolarPosition pos = SPA.calculateSolarPositionWithTimeDependentParts(
				sp.latitude, sp.longitude, sp.elevation, sp.pressure, sp.temperature, parts);
		sp.zenith = pos.zenithAngle();
		sp.azimuth = pos.azimuth();
		sp.azimuth180 = sp.azimuth - 180;
		sp.earthSunRadius = parts.r();

		if (sp.function == CalculationMode.SPA_ZA_INC || sp.function == CalculationMode.SPA_ALL) {
			double zen = Math.toRadians(sp.zenith);
			double slope = Math.toRadians(sp.slope);
			sp.incidence = Math.toDegrees(Math.acos(Math.cos(zen) * Math.cos(slope)
					+ Math.sin(slope) * Math.sin(zen) * Math.cos(Math.toRadians(sp.azimuth180 - sp.azm_rotation))));
		}

		if (sp.function == CalculationMode.SPA_ZA_RTS || sp.function == CalculationMode.SPA_ALL) {
			SunriseResult rts = SPA.calculateSunriseTransitSet(date, sp.latitude, sp.longitude, sp.delta_t);
			sp.suntransit = localHours(rts.transit(), zone);
			// NREL's mark for a day with no sunrise or sunset
			sp.sunrise = -99999;
			sp.sunset = -99999;
			if (rts instanceof SunriseResult.RegularDay day) {
				sp.sunrise = localHours(day.sunrise(), zone);
				sp.sunset = localHours(day.sunset(), zone);
			}
			SPA.SpaTimeDependent noon = SPA.calculateSpaTimeDependentParts(rts.transit(), sp.delta_t);
			sp.zenithnoon = SPA.calculateSolarPositionWithTimeDependentParts(sp.latitude, sp.longitude,
					sp.elevation, sp.pressure, sp.temperature, noon).zenithAngle();
		}
	}

	/** Fractional hours of a moment, in local time at the given offset. */
	private static double localHours(ZonedDateTime t, ZoneOffset zone) {
		ZonedDateTime local = t.withZoneSameInstant(zone);
		return local.getHour() + local.getMinute() / 60.0 + (local.getSecond() + local.getNano() / 1e9) / 3600.0;
	}
}
