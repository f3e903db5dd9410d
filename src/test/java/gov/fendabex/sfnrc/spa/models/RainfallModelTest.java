/*
 * Checks the lp_solve result of RainfallModel: every three consecutive monthly values sum to the
 * window forecast, clamped into what the months' bounds can reach, and the second month is
 * bounded by its estimates from the windows starting at the first and second month (indexes 1
 * and 2), not by the one from the window starting a month earlier. RsmRainfallModel gives up
 * on a one-month window that no widening can solve, and counts it as unsolved.
 */
package gov.fendabex.sfnrc.spa.models;

import gov.fendabex.sfnrc.spa.SpaTestInputs;
import gov.fendabex.sfnrc.spa.constants.Month;
import gov.fendabex.sfnrc.spa.models.interfaces.IHydroPAModel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.LocalDate;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Class to test the RainfallModel class.
 */
public class RainfallModelTest
{
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();

    @Test
    public void testGetFinalForecast() throws Exception
    {
        final File rain = SpaTestInputs.writeRainfall(m_Folder.newFile("rain.csv"), new LocalDate(2001, 1, 1),
            new LocalDate(2002, 12, 31));
        // The MJJ window is well above normal and JJA below, so June's estimate from the window
        // starting in May (index 1) is larger than the one from the window starting in June (2).
        final Map<Month, Double> shifts = everyMonth(0.0);
        final Map<Month, Double> forecasts = everyMonth(10.0);
        shifts.put(Month.MAY, 3.0);
        shifts.put(Month.JUNE, -1.0);

        // The monthly estimates do not depend on the window forecasts: read them from a first model.
        final RainfallModel estimates = model(rain, shifts, forecasts);
        final List<Double> june = new ArrayList<>(estimates.getRainForecastMap(Month.JUNE).values());
        Assert.assertTrue(june.get(1) > june.get(2));
        final double juneMax = Math.max(june.get(1), june.get(2));
        final double julyMax = Collections.max(estimates.getRainForecastMap(Month.JULY).values());
        final List<Double> august = new ArrayList<>(estimates.getRainForecastMap(Month.AUGUST).values());
        final double augustMid = (august.get(0) + august.get(1)) / 2;

        // MJJ is out of reach and is clamped to the sum of the upper bounds (90% of itself for May),
        // which pins May, June and July there; JJA and JAS are within reach and taken as they are.
        forecasts.put(Month.MAY, 1000.0);
        forecasts.put(Month.JUNE, juneMax + julyMax + augustMid);
        forecasts.put(Month.JULY, 2 * (julyMax + augustMid));
        final RainfallModel model = model(rain, shifts, forecasts);
        final double may = model.getFinalForecast(Month.MAY);
        final double jun = model.getFinalForecast(Month.JUNE);
        final double jul = model.getFinalForecast(Month.JULY);
        final double aug = model.getFinalForecast(Month.AUGUST);

        Assert.assertEquals(900 + juneMax + julyMax, may + jun + jul, 1e-6);
        Assert.assertEquals(forecasts.get(Month.JUNE), jun + jul + aug, 1e-6);
        Assert.assertEquals(juneMax, jun, 1e-6);
    }

    @Test(timeout = 60000)
    public void testRsmUnsolvableOneMonth() throws Exception
    {
        final File rain = SpaTestInputs.writeRainfall(m_Folder.newFile("rain.csv"), new LocalDate(2001, 1, 1),
            new LocalDate(2002, 12, 31));
        final Map<Month, Double> shifts = everyMonth(0.0);
        final Map<Month, Double> forecasts = everyMonth(10.0);
        // Shifts below the normals of the windows starting in May and June put both of June's
        // estimates below zero, and June's lower bound is raised to zero, so no solve succeeds.
        // The lower estimate is far below the upper one, so widening never crosses the bounds.
        final RsmRainfallModel normals = new RsmRainfallModel(rain.getPath(), shifts, forecasts, 2024, Month.MAY, 1,
            null);
        shifts.put(Month.MAY, -windowNormal(normals, Month.MAY) - 100);
        shifts.put(Month.JUNE, -windowNormal(normals, Month.JUNE) - 1);
        // Nothing implements this interface, so a proxy counts the calls the model makes.
        final AtomicInteger unsolved = new AtomicInteger();
        final IHydroPAModel hydroModel = (IHydroPAModel) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IHydroPAModel.class}, (p_Proxy, p_Method, p_Args) -> {
                Assert.assertEquals("incrementUnsolvedModelCount", p_Method.getName());
                unsolved.incrementAndGet();
                return null;
            });

        new RsmRainfallModel(rain.getPath(), shifts, forecasts, 2024, Month.MAY, 1, hydroModel);

        Assert.assertEquals(1, unsolved.get());
    }

    private static Map<Month, Double> everyMonth(double p_Value)
    {
        final Map<Month, Double> map = new EnumMap<>(Month.class);
        for (Month month : Month.values())
        {
            map.put(month, p_Value);
        }
        return map;
    }

    private static double windowNormal(RsmRainfallModel p_Model, Month p_Month)
    {
        return p_Model.getNormal(p_Month) + p_Model.getNormal(p_Month.next()) + p_Model.getNormal(p_Month.next().next());
    }

    private static RainfallModel model(File p_Rain, Map<Month, Double> p_Shifts, Map<Month, Double> p_Forecasts)
        throws Exception
    {
        return new RainfallModel(p_Rain.getPath(), p_Shifts, p_Forecasts, 2024, Month.MAY, 3, HydroPAModels.create());
    }
}
