/*
 * Turns a content HTML page into the markup shown in the WebView and collects its images and
 * tables as Asset records. Callers set the path and content, reset the asset list when needed,
 * then call setWebViewStringContent, which adds local styles and scripts, wraps the body in an
 * accordion div, and rewrites each image and table into a clickable link or wrapper. Assets and
 * their running count live on the instance, so they build up across pages until createNewAssetList
 * is called. AddSpanTags works on a separate HTML string and highlights matches of a search term.
 */
package com.dorlezo.medicapp.parsers;

import android.text.TextUtils;

import com.dorlezo.medicapp.models.Asset;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupParser {

	private Document doc;
	/**
	 * Builds up across setWebViewStringContent calls until createNewAssetList; assetCount numbers
	 * the default asset names.
	 */
	private List<Asset> assets = new ArrayList<Asset>();
	private int assetCount = 0;
	private String name, color, slug;
	private String path;

	public void setPath(String path) {
		this.path = path;
	}

	public void setContent(String color, String name, String cleanHtml,
			String contentSlug) {
		this.color = color;
		this.name = name;
		this.slug = contentSlug;
		doc = Jsoup.parse(cleanHtml);
	}

	public void createNewAssetList() {
		assetCount = 0;
		assets = new ArrayList<Asset>();
	}

	/**
	 * Images are handled before tables, so they are counted first; for example, with two images
	 * and one unnamed table, the table is named "Table-3 in " plus the page name.
	 */
	public String setWebViewStringContent() {
		addScriptsAndDivTags();
		Elements images = doc.select("img[src]");
		parseImages(images);
		Elements tableTags = doc.select("table");
		parseTables(tableTags);
		return doc.toString();
	}

	private void addScriptsAndDivTags() {
		String wvContentString = "<link href='file:///android_asset/jquery-ui-1.8.9.custom/jquery-ui-1.8.9.custom.css' type='text/css' media='all' rel='stylesheet'/>"
				+"<link href='file:///android_asset/style.css' type='text/css' media='all' rel='stylesheet'/>"
				+"<script type='text/javascript' src='file:///android_asset/js/jquery-1.4.3.min.js'></script>"
				+"<script type='text/javascript' src='file:///android_asset/js/jquery-ui-1.8.13.custom.min.js'></script>"
				+"<script type='text/javascript' src='file:///android_asset/js/jquery.multi-open-accordion-1.5.3.min.js'></script>"
				+"<script type='text/javascript' src='file:///android_asset/js/javaScript.js'></script>";
		Element bodyReference = doc.select("body").first();
		Element headReference = doc.select("head").first();
		// Jsoup.parse always creates head and body, so both lookups find an element.
		headReference.append(wvContentString);
		Element new_body = doc.createElement("body");
		// The original body is renamed to div#accordion and moved into a new body placed after
		// head, which makes all page content a single accordion container.
		bodyReference.tagName("div");
		bodyReference.attr("id", "accordion");
		new_body.appendChild(bodyReference);
		headReference.after(new_body);
	}

	private void parseTables(Elements tableTags) {
		if (tableTags == null) {
			// do nothing for now
		} else {
			int index = 1;
			for (Element table : tableTags) {
				Asset item = new Asset();
				item.setContent(table.toString() + "<br/><br/><br/><br/>");
				item.setColor(color);
				// Math.random() is below 1, so the ceiling gives an id from 0 to 10000.
				item.id = (int) Math.ceil(Math.random() * 10000);
				item.isAsset = Asset.ASSET_TYPE_TABLE;
				item.keywords = table.attr("keywords");
				String linkHref = table.attr("table_name");
				// The index restarts at 1 on each call; for example, content slug "intro" gives
				// "t_intro 1" for the first table.
				item.slug = "t_" + slug + " " + index;

				if (!TextUtils.isEmpty(linkHref)) {
					item.name = linkHref;
				} else {
					item.name = "Table-" + (assetCount + 1) + " in " + name;
				}
				String inline = table.attr("inline");

				// jsString escapes the slug for the single-quoted JS string, then htmlEncode
				// escapes it for the double-quoted onClick attribute built by hand.
				String button = "<p><table class = table-btn  onClick=\"window.location='table://" + TextUtils.htmlEncode(jsString(item.slug))
						+ "';\"><tr><td style = 'padding-left: 10px !important'>" + TextUtils.htmlEncode(item.name)
						+ "</td><td class = 'td_border'><img src ='file:///android_asset/tableicon.png' class = 'table-img'/> </td></tr></table></p>";

				// A missing inline attribute or "false" turns the table into a button; any other
				// value keeps the table inside a clickable wrapper div.
				if ((!TextUtils.isEmpty(inline) && inline.contentEquals("false"))
						|| TextUtils.isEmpty(inline)) {
					table.replaceWith(new DataNode(button, ""));
				} else {
					Element div = doc.createElement("div");
					div.attr("class", "inlineTableWrapper");
					// Here the value is set through attr, and jsoup escapes attribute values when
					// the document is written out.
					div.attr("onclick", "window.location ='table://" + jsString(item.slug)
							+ "';");
					table.replaceWith(div);
					div.appendChild(table);
				}
				assets.add(item);
				assetCount++;
				index++;
			}
		}
	}

	private void parseImages(Elements images) {
		for (Element image : images) {
			Asset item = new Asset();
			String slug = image.attr("src");
			// Only the last path segment is kept; for example, "/media/img/heart.png" becomes path
			// + "/images/heart.png", while the slug stays "media/img/heart.png".
			if (slug.charAt(0) == '/')
				slug = slug.substring(1, slug.length());
			image.attr("src", path + "/images/"
					+ slug.substring(slug.lastIndexOf("/") + 1, slug.length()));
			image.attr("style", "px; border:1px solid #000000;");
			String image_name = image.attr("image_name");

			if (!TextUtils.isEmpty(image_name)) {
				item.name = image_name;
			} else {
				item.name = "Image " + (assetCount + 1) + " in " + name;
			}

			String inline = image.attr("inline");
			String button = "<table class = table-btn onClick=\"window.location='img://" + TextUtils.htmlEncode(jsString(slug))
					+ "';\"><tr><td style = 'padding-left: 10px !important';>" + TextUtils.htmlEncode(item.name)
					+ "</td><td class = 'td_border'><img src ='file:///android_asset/imageicon.png' class = 'table-img'/> </td></tr></table>";
			// The stored content already has the rewritten src and style, and it is taken before
			// any button replaces the image.
			item.setContent(image.toString() + "<br/><br/><br/><br/>");
			// Unlike tables, only an explicit "false" makes a button; with no inline attribute the
			// image stays in place with an onclick added.
			if (!TextUtils.isEmpty(inline) && inline.contentEquals("false")) {
				image.replaceWith(new DataNode(button, ""));
			} else {
				image.attr("onclick", "window.location ='img://" + jsString(slug)
						+ "';");
			}
			item.keywords = image.attr("keywords");
			item.setColor(color);
			item.id = (int) Math.ceil(Math.random() * 10000);
			item.slug = slug;
			item.isAsset = Asset.ASSET_TYPE_IMAGE;
			assets.add(item);
			assetCount++;

		}
	}

	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public List<Asset> getAssets() {
		return assets;
	}

	/**
	 * Parses its own copy of the HTML and returns it with matches wrapped in highlight spans; the
	 * doc field is left untouched.
	 */
	public String AddSpanTags(String html, String searchString) {
		ArrayList<Integer> h2cntlst = new ArrayList<Integer>();

		Document docu = Jsoup.parse(html);
		Elements elem = docu.body().getAllElements();

		for (Element parent : elem) {
			if (!parent.tag().toString().equals("body")) {
				if (parent.childNodes().size() > 0) {
					for (Element child : parent.children()) {
						String text = child.text();
						if (!child.tag().toString().equals("img")
								&& !child.tag().toString().equals("table")) {
							// The (?i) flag ignores case, Pattern.quote makes the term match
							// literally, the lookbehind skips text already inside a highlight
							// span, and (?![^<]*>) skips text inside a tag; $1 keeps the original
							// casing, so "ecg" with term "ECG" becomes a span around "ecg".
							if (text.toLowerCase().contains(
									searchString.toLowerCase())) {
								// Not inside a tag, nor an occurrence that is already highlighted
								child.html(child
										.html()
										.replaceAll(
												("(?i)(?<!#fbaf5d;\">)(" + Pattern.quote(searchString) + ")(?![^<]*>)"),
												"<span id = 'first' style ='background-color:#fbaf5d;'>$1</span>"));
							}
						}
					}

				} else {
					if (!parent.tag().toString().equals("img")
							&& !parent.tag().toString().equals("table")) {

						String text = parent.text();

						if (text.toLowerCase().contains(
								searchString.toLowerCase())) {
							// Elements with no child nodes get every case-insensitive match
							// wrapped, without the lookaround guards.
							parent.html(parent
									.html()
									.replaceAll(
											("(?i)(" + Pattern.quote(searchString) + ")"),
											"<span id = 'first' style ='background-color:#fbaf5d;'>$1</span>"));
						}
					}
				}
			}

		}
		// Counts h2 headings from the third element of the list on, and for each non-h2 element
		// whose text contains the term (case-sensitive here) records how many headings came before
		// it, each count only once.
		int contCount = 0;

		for (int i = 2; i < elem.size(); i++) {

			if (elem.get(i).tagName().equals("h2"))
				contCount++;

			if (elem.get(i).text().contains(searchString)) {
				if (!elem.get(i).tagName().equals("h2")) {

					if (!h2cntlst.contains(contCount))
						h2cntlst.add(contCount);

				}

			}

		}

		return docu.toString();

	}

}
