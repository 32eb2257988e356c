/*
 * Shows one section as a list of its sub-sections, optionally topped by a WebView header that
 * renders the section's HTML text styled with its colour and the activity's text size. The section
 * is looked up through the hosting SectionActivity by the slug placed in the arguments by
 * newInstance. The activity also receives the section as header and, on each click, the parent
 * heading and colour. Tapping a sub-section opens a detail fragment for a leaf, or another list
 * fragment for a section with children.
 */
package com.dorlezo.medicapp.sections;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.section.SectionFragment;

import java.util.List;

public class SectionListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    Section section;
    protected String slug = null;
    private List<Section> subSections = null;
    private int positionOffset = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_section_list;
    }


    void setSubSections(List<Section> subSections){
        this.subSections = subSections;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lvSections = (ListView) findViewById(R.id.lvSections);

        Bundle extras = getArguments();
        // getArguments is null unless the fragment was built by newInstance or given arguments
        // some other way.
        slug = extras.getString("slug");

        // The cast requires the host to be a SectionActivity; any other activity throws
        // ClassCastException.
        SectionActivity activity = (SectionActivity)this.getActivity();
        
        section = activity.getSectionFromList(slug);
        
        activity.setSectionHeader(section);
        
        getMedicApplication().getAnalyticsManager().trackScreen("Section List View Screen "+section.name);


        if (!TextUtils.isEmpty(section.text)) {
            View header = View.inflate(activity, R.layout.header_layout, null);
            setupWebView(header);
            lvSections.addHeaderView(header);
        }
        // ListView click positions count header views, so this offset turns a clicked position
        // back into a subSections index. With the HTML header present the offset is 1, and
        // position 3 maps to subSections[2].
        positionOffset = lvSections.getHeaderViewsCount();

        subSections = section.sub_sections;
        setSubSections(subSections);
        
        lvSections.setAdapter(new SectionListAdapter(activity, subSections));
        lvSections.setOnItemClickListener(this);
    }



    private String getContent(){
        SectionActivity activity = (SectionActivity)getActivity();
        String content = section.text;
        // Each of the three %s placeholders receives the section colour. Body elements use the
        // activity text size minus 2, so a size of 17 gives 17px headings and 15px paragraphs.
        content += String.format("<style type='text/css' > " +
                ".td_border{background-color:" + section.getColor() + " !important;}" +
                ".table-btn{color:" + section.getColor() + " !important;font-size:" + activity.getTextSize()+"px !important;}" +
                " h2 {background-color: %s !important; font-size:" + activity.getTextSize() + "px !important;} " +
                "h3 { font-size:" + activity.getTextSize()+"px !important;} li, a, p, div, span { font-size:" + (activity.getTextSize()-2)+"px !important;} " +
                ".ui-accordion-header{background-color: %s !important;}  </style>", section.getColor(),section.getColor(),section.getColor());
        content += "<style type='text/css'>table{width: 96% !important;height: auto;margin:2% !important;}</style>";
        return content;
    }


    private void setupWebView(View header) {
        WebView wv = header.findViewById(R.id.wv_list_header);


        WebSettings webSettings = wv.getSettings();

        super.setupWebView(wv, getContent(), section,"",webSettings,null);

    }


    public static SectionListFragment newInstance(String slug) {
        SectionListFragment f = new SectionListFragment();

        Bundle args = new Bundle();
        args.putString("slug", slug);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionActivity activity = (SectionActivity)this.getActivity();
        // The current section's heading and colour are pushed onto the activity before navigating,
        // so they are already there when the child screen is shown.
        activity.pushParentHeadingText(section);
        activity.parentColor.push(section.getColor());
        String slug = subSections.get(position - positionOffset).slug;

        // A sub-section with an empty sub_sections list is a leaf and opens SectionFragment; any
        // other opens a nested list.
        if (subSections.get(position - positionOffset).sub_sections.size() == 0)
            showFragment(SectionFragment.newInstance(slug,null), true);
        else
            showFragment(SectionListFragment.newInstance(slug), true);
    }
}
