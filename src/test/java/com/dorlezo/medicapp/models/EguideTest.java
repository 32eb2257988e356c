/*
 * Robolectric tests parse e-guide JSON with the app's Gson and check what the e-guide and
 * EguideManager derive from it: section and asset maps, a Section's round trip through a Parcel,
 * and which disclaimer the terms use. The JSON is assembled by small string builders and written
 * with unquoted keys and single-quoted values. No test shares state, so no setup is needed.
 */
package com.dorlezo.medicapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.eguide.EguideManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class EguideTest {

    private static Eguide eguide(String json) {
        return MedicApplication.getGson().fromJson(json, Eguide.class);
    }

    /**
     * assets and subs are inserted as they are, so an empty string gives an empty array.
     */
    private static String sec(String slug, String assets, String subs) {
        return "{slug:'" + slug + "',assets:[" + assets + "],sub_sections:[" + subs + "]}";
    }

    private static String disclaimer(String text, String platform) {
        // The platform's slug and name are both set to the platform string.
        return "{text:'" + text + "',platform:{slug:'" + platform + "',name:'" + platform + "'}}";
    }

    /** Sections at every depth and the information sections are mapped by slug; a repeated asset keeps both keywords. */
    @Test
    public void sectionAndAssetMaps() {
        // The same asset slug appears twice with different keywords, so the map must merge them
        // rather than keep only one.
        String img = "{slug:'media/a.png',keywords:'%s'}";
        // Section a holds the "fundal" asset and sub-section b, b holds c with the "height" asset,
        // and d holds the asset 't_d 1'. Information section i sits outside the section tree. That
        // gives five section keys and two distinct asset slugs.
        Eguide eguide = eguide("{sections:[" + sec("a", String.format(img, "fundal"), sec("b", "", sec("c", String.format(img, "height"), "")))
                + "," + sec("d", "{slug:'t_d 1'}", "") + "],information:[" + sec("i", "", "") + "]}");
        assertEquals(new TreeSet<>(Arrays.asList("a", "b", "c", "d", "i")), new TreeSet<>(eguide.getSectionMap().keySet()));
        assertEquals("c", eguide.getSectionMap().get("c").slug);
        Map<String, Asset> assets = eguide.getAssetMap();
        assertEquals(2, assets.size());
        String keywords = assets.get("media/a.png").keywords;
        assertTrue(keywords, keywords.contains("fundal") && keywords.contains("height"));
    }

    /** A section with an asset and an image comes back from a parcel with its own and its inherited fields. */
    @Test
    public void sectionSurvivesAParcel() {
        Section section = eguide("{sections:[{slug:'labour',name:'Labour',id:7,color:'#c2185b',assets:[{slug:'t_labour 1'}],"
                + "images:[{image:'/media/a.png'}],icon:{icon:'/media/i.png'},sub_sections:[]}]}").sections.get(0);
        // The heading is set after parsing, so the round trip also checks a field that the JSON
        // does not supply.
        section.heading = "Obstetrics";
        Parcel parcel = Parcel.obtain();
        section.writeToParcel(parcel, 0);
        // The position is rewound to 0 so createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        Section copy = Section.CREATOR.createFromParcel(parcel);
        // The fields are joined with '|' so a single assertion compares every field and names the
        // one that differs.
        assertEquals("labour|Labour|7|#c2185b|Obstetrics|t_labour 1|/media/i.png", copy.slug + "|" + copy.name + "|" + copy.id + "|"
                + copy.getColor() + "|" + copy.heading + "|" + copy.assets.get(0).slug + "|" + copy.icon.icon);
    }

    /** The terms show the android disclaimer, else the all-platform one, else any other, else nothing. */
    @Test
    public void disclaimerByPlatform() {
        EguideManager manager = new EguideManager();
        String ios = disclaimer("iOS", "ios"), all = disclaimer("All", "all"), android = disclaimer("Android", "android");
        // Each case pairs the expected text with the disclaimers given. Android wins even when
        // listed last. "All" wins over iOS. iOS is used when it is the only one, and an empty
        // array gives "".
        String[][] cases = {{"Android", ios + "," + all + "," + android}, {"All", all + "," + ios}, {"iOS", ios}, {"", ""}};
        for (String[] c : cases) {
            manager.eGuide = eguide("{sections:[],disclaimers:[" + c[1] + "]}");
            assertEquals(c[0], manager.getDisclaimerByPlatform());
        }
        // A guide with no disclaimers key at all also gives the empty string.
        manager.eGuide = eguide("{sections:[]}");
        assertEquals("", manager.getDisclaimerByPlatform());
    }
}
