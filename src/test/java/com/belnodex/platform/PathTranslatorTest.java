/*
 * Robolectric tests of path handling. The first loads a one-entry index into DocumentStore and
 * checks how PathTranslator maps three kinds of path. The second parses a section and checks the
 * HTML file name ProductionStorage derives for its page.
 */
package com.belnodex.platform;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belnodex.platform.model.dto.structure.IndexPdeipDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.util.XmlModelParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Page paths of the structure are pdeip:// identifiers that the index turns into URLs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PathTranslatorTest {

    @Test
    public void indexedIdentifiersBecomeUrlsAndOthersLoseOnlyTheScheme() throws Exception {
        DocumentStore.getInstance().setIndex(XmlModelParser.parse(IndexPdeipDto.class,
                "<index><entry key='pages/a.xml'>http://host/a.xml</entry></index>"));

        // Indexed key: after the pdeip scheme is stripped, "pages/a.xml" is found and its stored
        // URL is returned.
        assertEquals("http://host/a.xml", PathTranslator.getInstance().translatePath("pdeip://pages/a.xml"));
        assertEquals("pages/b.xml", PathTranslator.getInstance().translatePath("pdeip://pages/b.xml"));
        // Paths with any other scheme pass through unchanged.
        assertEquals("http://host/c.html", PathTranslator.getInstance().translatePath("http://host/c.html"));
    }

    @Test
    public void aTemplateHashWithoutADotNamesThePageFileWhole() throws Exception {
        SectionDto section = XmlModelParser.parse(SectionDto.class, "<section id='s' groupId='g'><pages>"
                + "<page id='p' type='template_basic'><content path='pdeip://pages/p.xml'/><template path='pdeip://templates/basic' hash='basic'/></page></pages></section>");

        // The template hash "basic" has no dot, and the expected file name is that hash with
        // ".htm" appended.
        assertEquals("basic.htm", new ProductionStorage(RuntimeEnvironment.getApplication())
                .getHtmlFile(section, section.getPages().get(0)).getName());
    }
}
