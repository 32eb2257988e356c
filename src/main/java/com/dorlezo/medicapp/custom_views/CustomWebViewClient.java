package com.dorlezo.medicapp.custom_views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.AssetFragment;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.section.SectionFragment;
import com.dorlezo.medicapp.sections.SectionListFragment;
import com.dorlezo.medicapp.util.WebViewFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/*
 * This is the Custom WebviewClient that sets the parent activity and overrides the shouldOverrideUrlLoading method
 * to control the behaviour of links clicked in the webview.
 */
public class CustomWebViewClient extends WebViewClient {
	public static final CharSequence MEDIA_PREFIX = "/media/sectionimages/";
	private boolean isUrl;
	private SectionActivity activity = null;
	private ProgressDialog dialog = null;
	private boolean locked = false;
	private final Section section;
	private final boolean isSectionList;
	String anchor, searchTerm;

	public CustomWebViewClient(Section section, SectionActivity activity,
			Boolean isSectionList, String anchor, String searchTerm) {
		this.section = section;
		this.activity = activity;
		this.isSectionList = isSectionList;
		this.anchor = anchor;
		this.searchTerm = searchTerm;
	}

	/**
	 * This always returns true, so the WebView never loads a clicked URL itself and every link is
	 * routed below. While locked, clicks are dropped.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(!locked) {
			/*
	         * if url is email then launch email intent
	         */
			if (url.startsWith("mailto:")) {
	            launchEmailIntent(url);
	        } else {

	        	// The URL is decoded before matching, so percent-encoded markers are matched too.
	        	String s = decodeUrl(url);
	        	// The checks use contains, so a URL carrying several markers takes the first
	        	// matching branch. Keep this order when adding cases.
	        	if(s.contains("newtab:")){
					/*
	        		 * Links marked for a new tab are opened in an external viewer
	        		 */
					handleNewTab(s);
				} else if (s.contains("accordionHit")) {
	        		/*
	        		 * do nothing
	        		 */
		        	
		        } else if(s.contains("section://")) {
		        	/*
		        	 * handle links to sections
		        	 */
					handleSectionLink(s);

		        } else if (s.contains("table://")) {
		        	/*
		        	 * if is a table asset, push table name and color to parent stack and open asset fragment
		        	 */
		        	handleTableLink(s);
		        	
		        }  else if (s.contains("img://")) {
		        	/*
		        	 * extract image filename and open, push related info to the stack
		        	 */
		        	handleImageLink(s);
		        } else if(isPDFLink(s)) {
					handlePdf(s);
				} else {
					handleWebViewLink(s);
	    	    }
	        }
		}

		return true;
	}

	/*
	 * Url decoding on intent links
	 */
	private String decodeUrl(String url) {
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * section assets are inserted into webview, on click of asset push current section name on to parent stack
	 */
	private void handleWebViewLink(String url) {
		activity.pushParentHeadingText(section);
        activity.parentColor.push(section.getColor());
        activity.showFragment(WebViewFragment.newInstance(url), true);
	}

	private void handleSectionLink(String url) {
		String anchor = "";
		String slug;
		if(url.contains("/#")) {
			anchor = url.substring(url.indexOf("/#") + 1, url.length());
			slug = prepSectionUrl(url);
			slug = slug.substring(0, slug.indexOf("#"));
		} else {
			slug = prepSectionUrl(url);
		}

		Section section = activity.getSectionFromList(slug);
		// If the slug is unknown, nothing is pushed and the click has no effect.
		if(section != null) {
			activity.pushParentHeadingText(this.section);
			activity.parentColor.push(this.section.getColor());
			// Further clicks are ignored until onPageStarted or onPageFinished clears the lock.
			locked = true;
			// A section with sub-sections opens as a list; any other section opens as content at
			// the anchor.
			if(section.sub_sections.size() > 0) {
				activity.showFragment(SectionListFragment.newInstance(slug), true);
			} else {
				activity.showFragment(SectionFragment.newInstance(slug, anchor), true);
			}
		}
	}

	private void handleNewTab(String url) {
		// Everything after the first ':' in the URL becomes the target, so "newtab:" is expected
		// to be the first colon.
		String data = url.substring(url.indexOf(':') + 1, url.length());
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		activity.startActivity(i);
	}

	/**
	 * Start Asset fragment on table click
	 */
	private void handleTableLink(String url) {
		String s = prepUrl(url);
		activity.pushParentHeadingText(section);
		activity.parentColor.push(section.getColor());
		activity.showFragment(AssetFragment.newInstance(s, searchTerm), true);
	}

	/**
	 * Start asset fragment on image click
	 */
	private void handleImageLink(String url) {
		String s = prepImageUrl(url);
		activity.pushParentHeadingText(section);
		activity.parentColor.push(section.getColor());
		activity.showFragment(AssetFragment.newInstance(s, null), true);
	}

	/*
	 * Checks whether the url points to a pdf.
	 */
	private boolean isPDFLink(String url) {
		// Only the last four characters are checked. "a.pdf" matches, but "a.pdf?v=2" ends in
		// "?v=2" and does not.
		return url.substring(url.length() - 4, url.length()).contains("pdf");
	}

	/**
	 * Opens the pdf in an external viewer, if available,
	 * removing the query part attached to the pdf url.
	 */
	private boolean handlePdf(String url) {
		// For example, "a.pdf?x=1" becomes "a.pdf".
		if(url.contains("?")) url = url.substring(0, url.indexOf("?"));

		try {
			Uri uriUrl = Uri.parse(url);
			Intent intentUrl = new Intent(Intent.ACTION_VIEW, uriUrl);
			activity.startActivity(intentUrl);
			return true;
		} catch (Exception e) {
			Toast.makeText(activity, "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	//cleans supplier urls
	private String prepSectionUrl(String url) {
		return url.substring(url.indexOf("//") + 2, url.length()).replace("/","");
	}

	//cleans supplier image urls
	private String prepImageUrl(String url) {
		if(url.contains("//")) url = url.substring(url.indexOf("//")+2, url.length());

		return url;
	}

	/*
         * Opens Email client with the recipients, subject and body taken from the url.
         */

	private void launchEmailIntent(String url) {
		MailTo mail = MailTo.parse(url);
		Intent email = new Intent(android.content.Intent.ACTION_SEND);

		// Spaces become commas, but the whole recipient list stays a single array element.
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mail.getTo().replace(" ", ",")});
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, mail.getSubject());
		email.putExtra(android.content.Intent.EXTRA_TEXT, mail.getBody());
		// The message/rfc822 type limits the chooser to apps that handle email.
		email.setType("message/rfc822");
		activity.startActivity(Intent.createChooser(email,
				"Choose an Email client :"));
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// A new load clears the lock set by handleSectionLink.
		locked = false;
		if (isUrl) {
			dialog = ProgressDialog.show(activity, "",
					"Loading. Please wait...", true);
			dialog.setCancelable(true);
		}
	}

	@Override
	public void onPageFinished(WebView view, final String url) {
		super.onPageFinished(view, url);

		locked = false;

		if (dialog != null && dialog.isShowing())
			dialog.cancel();

		//resize images
		view.loadUrl("javascript:resizeInline()");

		//create accordian
		if (isSectionList && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// List pages get the accordion only from KitKat (API 19) up. Other pages always get
			// it.
			view.loadUrl("javascript:makeAccordion()");
		} else if(!isSectionList) {
			view.loadUrl("javascript:makeAccordion()");
		}

		//auto scroll
		if(!TextUtils.isEmpty(anchor)) view.loadUrl("javascript:HiAnchor('"+anchor+"')");

		isUrl = false;
	}

	String prepUrl(String url) {
		//cleans supplier urls

		if(url.contains("https://content.example")) {
			url = url.replace("https://content.example", "");
		}

		if(url.contains(MEDIA_PREFIX)) {
			url = url.replace(MEDIA_PREFIX, "");
		}

		if(url.contains("//")) url = url.substring(url.indexOf("//") + 2, url.length());

		return url;
	}

}
