/*
 * Tests SectionUtils against structures parsed from inline XML fragments. removeHiddenSections
 * filters sections by their device attribute, and the screen qualifiers Robolectric applies decide
 * which device sections survive. isWithinSchedule is checked at values on and around each bound,
 * for sections with both dates, only a start date or none.
 */
package com.belnodex.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the sync and the menu apply to the structure's sections. */
@RunWith(RobolectricTestRunner.class)
public class SectionUtilsTest {

    private static StructureDto parse(String sections) throws Exception {
        // Wraps the given section elements in the structure and sections tags so that each test
        // only writes the sections.
        return XmlModelParser.parse(StructureDto.class, "<structure><sections>" + sections + "</sections></structure>");
    }

    private static List<String> keptAfterRemovingHidden() throws Exception {
        // Three sections: one without a device attribute, one for smartphone and one for tablet.
        StructureDto structure = parse("<section id='all'><pages/></section>"
                + "<section id='phone' device='smartphone'><pages/></section>"
                + "<section id='tablet' device='tablet'><pages/></section>");
        // Removes sections from the structure in place; the ids left are then read in their
        // original order.
        SectionUtils.removeHiddenSections(structure);
        List<String> ids = new ArrayList<>();
        for (SectionDto section : structure.getSections()) ids.add(section.getSectionId());
        return ids;
    }

    @Test
    public void phonesDropTabletSections() throws Exception {
        // Under Robolectric's default qualifiers the tablet section is removed and the unmarked
        // section stays.
        assertEquals(Arrays.asList("all", "phone"), keptAfterRemovingHidden());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletsDropPhoneSections() throws Exception {
        // With the "large" qualifier the phone section goes instead, and the unmarked one still
        // stays.
        assertEquals(Arrays.asList("all", "tablet"), keptAfterRemovingHidden());
    }

    @Test
    public void scheduleBoundsAreInclusiveAndZeroMeansUnbounded() throws Exception {
        // window runs from 100 to 200, from has only a start of 100, and always has no dates.
        List<SectionDto> sections = parse("<section id='window' startDate='100' endDate='200'><pages/></section>"
                + "<section id='from' startDate='100'><pages/></section>"
                + "<section id='always'><pages/></section>").getSections();
        SectionDto window = sections.get(0), from = sections.get(1), always = sections.get(2);

        // 99 and 201 fall outside while 100 and 200 are inside, so both bounds count as within.
        assertFalse(SectionUtils.isWithinSchedule(window, 99));
        assertTrue(SectionUtils.isWithinSchedule(window, 100));
        assertTrue(SectionUtils.isWithinSchedule(window, 200));
        assertFalse(SectionUtils.isWithinSchedule(window, 201));
        // Without an end date only the start bounds the schedule, so even Long.MAX_VALUE is within
        // it.
        assertFalse(SectionUtils.isWithinSchedule(from, 99));
        assertTrue(SectionUtils.isWithinSchedule(from, Long.MAX_VALUE));
        // A section with no dates is within its schedule even at time 1.
        assertTrue(SectionUtils.isWithinSchedule(always, 1));
    }
}
