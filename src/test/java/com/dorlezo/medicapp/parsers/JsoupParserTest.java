package com.dorlezo.medicapp.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsoupParserTest {

    private static Section parsed(String html) {
        Section section = MedicApplication.getGson().fromJson("{slug:'labour',name:'Labour',color:'#c2185b',heading:'Obstetrics'}", Section.class);
        section.text = html;
        JsoupParser parser = new JsoupParser();
        // With path /cache, an image src /media/a.png is expected to become /cache/images/a.png.
        parser.setPath("/cache");
        parser.createNewAssetList();
        parser.setContent(section.getColor(), section.name, section.text, section.slug);
        section.parseSection(parser);
        return section;
    }

    /** A table becomes a table asset: a table:// button by default, kept in place when inline. */
    @Test
    public void tablesBecomeAssets() {
        Section section = parsed("<table table_name='Bloods' keywords='haemoglobin'><tr><td>Hb</td></tr></table>"
                + "<table inline='true'><tr><td>Kept</td></tr></table>");
        Asset button = section.assets.get(0), inline = section.assets.get(1);
        // Table slugs are "t_" + section slug + " " + a count from 1. isAsset is 1 for tables and
        // 2 for images.
        assertEquals("t_labour 1|Bloods|haemoglobin|1|Obstetrics|#c2185b",
                button.slug + "|" + button.name + "|" + button.keywords + "|" + button.isAsset + "|" + button.heading + "|" + button.getColor());
        assertTrue(button.content.contains("Hb"));
        // An unnamed table is named from its count and the section name: "Table-2 in Labour".
        assertEquals("t_labour 2|Table-2 in Labour", inline.slug + "|" + inline.name);
        assertTrue(section.text.contains("table://t_labour 1"));
        assertFalse(section.text.contains("Hb"));
        // (?s) lets .* match across line breaks in the generated HTML.
        assertTrue(section.text.matches("(?s).*class=\"inlineTableWrapper\" onclick=\"window.location ='table://t_labour 2';\">\\s*<table inline.*Kept.*"));
    }

    /** An image becomes an image asset: an img:// button when inline is false, else kept with an img:// click. */
    @Test
    public void imagesBecomeAssets() {
        Section section = parsed("<img src='/media/a.png' image_name='Partogram' keywords='labour' inline='false'>"
                + "<img src='/media/b.png'>");
        Asset button = section.assets.get(0), inline = section.assets.get(1);
        // The asset slug drops the leading slash of the src: /media/a.png gives media/a.png.
        assertEquals("media/a.png|Partogram|labour|2", button.slug + "|" + button.name + "|" + button.keywords + "|" + button.isAsset);
        assertTrue(button.content.contains("src=\"/cache/images/a.png\""));
        // An unnamed image is named from its count, so the second image is "Image 2 in Labour".
        assertEquals("media/b.png|Image 2 in Labour", inline.slug + "|" + inline.name);
        assertTrue(section.text.contains("img://media/a.png"));
        assertFalse(section.text.contains("/cache/images/a.png"));
        assertTrue(section.text.contains("src=\"/cache/images/b.png\""));
        assertTrue(section.text.contains("onclick=\"window.location ='img://media/b.png';\""));
    }
}
