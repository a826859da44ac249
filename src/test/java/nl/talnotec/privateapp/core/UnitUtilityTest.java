/*
 * Boundary checks for UnitUtility's wind and number formatting: Beaufort numbers from m/s, Dutch
 * compass sectors in short and full form, and values scaled by thousands with Dutch grouping and
 * decimal commas.
 */
package nl.talnotec.privateapp.core;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import org.junit.Test;

import java.util.Locale;

import nl.talnotec.privateapp.AppTestBase;

public class UnitUtilityTest extends AppTestBase {

    @Test
    public void beaufortScaleBoundaries() {
        // Each pair sits just below and at a boundary: 0.3 m/s starts force 1, 8.0 starts force 5,
        // and 40 m/s is force 12.
        assertEquals(0, UnitUtility.getBeaufortScale(0.29f));
        assertEquals(1, UnitUtility.getBeaufortScale(0.3f));
        assertEquals(4, UnitUtility.getBeaufortScale(7.99f));
        assertEquals(5, UnitUtility.getBeaufortScale(8.0f));
        assertEquals(11, UnitUtility.getBeaufortScale(32.69f));
        assertEquals(12, UnitUtility.getBeaufortScale(40f));
    }

    @Test
    public void compassSectors() {
        // Sectors are 45 degrees wide and centred on each point, so 22.5 is the first NO value.
        // 359 wraps back to N, -45 maps to NW, and 720 maps to Noord.
        assertEquals("N", UnitUtility.degToCompass(22.4f));
        assertEquals("NO", UnitUtility.degToCompass(22.5f));
        assertEquals("N", UnitUtility.degToCompass(359f));
        assertEquals("NW", UnitUtility.degToCompass(-45f));
        assertEquals("Zuidwest", UnitUtility.degToCompassFull(225f));
        assertEquals("Noord", UnitUtility.degToCompassFull(720f));
    }

    @Test
    public void valuesScaleByThousands() {
        Locale.setDefault(new Locale("nl"));
        // With scaling on, 12345000 Wh is divided by 1000 twice to 12.345 and shown with one
        // decimal as 12,3 MWh. 999 stays under 1000 and keeps Wh. With scaling off, the raw number
        // is grouped with dots.
        assertEquals(new Pair<>("12,3", "MWh"), UnitUtility.getValueAndUnit(12345000L, 1, "Wh", true));
        assertEquals(new Pair<>("999", "Wh"), UnitUtility.getValueAndUnit(999L, 1, "Wh", true));
        assertEquals(new Pair<>("12.345.000", "Wh"), UnitUtility.getValueAndUnit(12345000L, 1, "Wh", false));
        assertEquals("7,5 m/s", UnitUtility.getValueWithUnit(7.46f, 1, "m/s"));
    }
}
