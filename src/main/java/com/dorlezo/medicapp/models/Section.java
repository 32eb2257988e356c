/*
 * Node of a guide's content tree: a section with nested subsections, images, assets and an icon,
 * mapped by Gson and passable through a Parcel. Recursive walkers count or collect nodes
 * depth-first from this node down. propagateSectionHeadingAndColors copies a top section's name
 * and colour to every descendant. parseSection replaces the text and assets with what a
 * JsoupParser returns and tags the assets with the current heading. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.dorlezo.medicapp.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dorlezo.medicapp.parsers.JsoupParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Section extends Asset implements Parcelable {

    @SerializedName("level")
    public int level;
    @SerializedName("text")
    public String text;
    @SerializedName("created")
    public String created;
    @SerializedName("publish")
    public boolean publish;
    @SerializedName("order")
    public int order;
    @SerializedName("sub_sections")
    public List<Section> sub_sections;
    @SerializedName("images")
    private List<Image> images;
    @SerializedName("icon")
    public Icon icon;
    @SerializedName("assets")
    public List<Asset> assets;

    public Section(String slug, String name, int id, String color, String content, String keywords, String heading, int level, String text, String created, boolean publish, int order, List<Section> sub_sections, List<Image> images, Icon icon, List<Asset> assets) {
        //Calls the super constructor in the Asset class.
        super(slug, name, id, color, content, keywords, heading, ASSET_TYPE_NONE);

        this.level = level;
        this.text = text;
        this.created = created;
        this.publish = publish;
        this.order = order;
        this.sub_sections = sub_sections;
        this.images = images;
        this.icon = icon;
        this.assets = assets;
    }

    public Section() {
    }

    public void propagateSectionHeadingAndColors() {
        // The heading becomes the section's own name, and getColor resolves an empty colour to
        // "#555555" before that colour is pushed down.
        heading = name;
        propagate(getColor(), heading);
    }

    public int countAllSubsections() {
        // Counts direct children plus all their descendants, but not the section itself; for
        // example, two children with one child each give 2 + 1 + 1 = 4.
        int sum = sub_sections.size();
        for (Section subSection : sub_sections) {
            sum += subSection.countAllSubsections();
        }
        return sum;
    }

    public int countAllImages() {
        int sum = images.size();
        for (Section subSection : sub_sections) {
            sum += subSection.countAllImages();
        }
        return sum;
    }

    public int countAllAssets() {
        int sum = (assets == null) ? 0 : assets.size();
        for (Section subSection : sub_sections) {
            sum += subSection.countAllAssets();
        }
        return sum;
    }

    /**
     * The parameter shadows the field, hence this.assets for the section's own list; assets are
     * appended in pre-order.
     */
    void getAllAssets(Collection<Asset> assets) {
        if (this.assets != null) {
            assets.addAll(this.assets);
        }
        for (Section sec : sub_sections) {
            sec.getAllAssets(assets);
        }
    }

    public void addAssetsToMap(Map<String, Asset> assetMap) {
        if (assets != null) {
            for (Asset asset : assets) {
                asset.addAssetToMap(assetMap);
            }
        }
        if (sub_sections != null) {
            for (Section sec : sub_sections) {
                sec.addAssetsToMap(assetMap);
            }
        }
    }

    public void getAllImages(Collection<Image> images) {
        images.addAll(this.images);
        for (Section sec : sub_sections) {
            sec.getAllImages(images);
        }
    }

    public void getAllSubSections(Collection<Section> sections) {
        // All direct children are added before any grandchild, so for children A and B the list
        // starts A, B, then A's descendants, then B's; this section itself is left out.
        sections.addAll(sub_sections);
        for (Section subSection : sub_sections) {
            subSection.getAllSubSections(sections);
        }
    }

    public void addSectionsToMap(Map<String, Section> sectionMap) {
        // The section is put before its children, so a descendant with the same slug replaces this
        // entry.
        sectionMap.put(slug, this);
        if (sub_sections != null) {
            for (Section sec : sub_sections) {
                sec.addSectionsToMap(sectionMap);
            }
        }
    }

    private void propagate(String propagatedColor, String heading) {
        // Every descendant gets the same colour and heading; for example, a top section named
        // "Dosage" with no colour leaves all its subsections with heading "Dosage" and colour
        // "#555555".
        setColor(propagatedColor);
        for (Section sub : sub_sections) {
            sub.heading = heading;
            sub.propagate(propagatedColor, sub.heading);
        }
    }

    public void parseSection(JsoupParser parser) {
        // Sections with null or empty text keep their text and assets untouched.
        if (!TextUtils.isEmpty(text)) {
            text = parser.setWebViewStringContent();
            assets = parser.getAssets();
            for (Asset asset  : this.assets) {
                // Assets take whatever heading the section holds at this point, so propagation
                // must run first for them to carry the top section's name.
                asset.heading = this.heading;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.slug);
        dest.writeString(this.name);
        dest.writeInt(this.id);
        // Writes the resolved colour, so after a round trip an unset colour reads back as
        // "#555555".
        dest.writeString(this.getColor());
        dest.writeString(this.content);
        dest.writeString(this.keywords);
        dest.writeString(this.heading);
        dest.writeInt(this.isAsset);
        dest.writeInt(this.level);
        dest.writeString(this.text);
        dest.writeString(this.created);
        dest.writeByte(this.publish ? (byte) 1 : (byte) 0);
        dest.writeInt(this.order);
        // Subsections are written with writeTypedList and read back through CREATOR; images and
        // assets go through writeList as Serializable values.
        dest.writeTypedList(this.sub_sections);
        dest.writeList(this.images);
        dest.writeParcelable(this.icon, flags);
        dest.writeList(this.assets);
    }

    protected Section(Parcel in) {
        // Reads must follow the exact order of writeToParcel, since moving one field shifts every
        // later value.
        this.slug = in.readString();
        this.name = in.readString();
        this.id = in.readInt();
        this.setColor(in.readString());
        this.content = in.readString();
        this.keywords = in.readString();
        this.heading = in.readString();
        this.isAsset = in.readInt();
        this.level = in.readInt();
        this.text = in.readString();
        this.created = in.readString();
        this.publish = in.readByte() != 0;
        this.order = in.readInt();
        this.sub_sections = in.createTypedArrayList(Section.CREATOR);
        // New lists are created before readList fills them, so images and assets are never null
        // after unparcelling.
        this.images = new ArrayList<Image>();
        in.readList(this.images, Image.class.getClassLoader());
        this.icon = in.readParcelable(Icon.class.getClassLoader());
        this.assets = new ArrayList<Asset>();
        in.readList(this.assets, Asset.class.getClassLoader());
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
