/*
 * Builds the information menu when the guide is in memory. Rows are added in this order:
 * Introduction if its text is non-empty, Terms and Conditions, the intro sections sorted by order,
 * Feedback if enabled, About and Settings. A tap is resolved by the row's label: fixed labels open
 * fragments, the terms activity or an email chooser, and any other label is treated as an intro
 * section. onResume removes this fragment if the guide is no longer in memory.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.information.settings.SettingsFragment;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.InfoMenuItem;
import com.dorlezo.medicapp.models.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InformationListFragment extends BaseFragment {

	/**
	 * Menu rows in display order; a list position indexes straight into this list.
	 */
	private List<InfoMenuItem> values;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView lvInformation = (ListView) this.findViewById(R.id.lvInformation);
		InformationFragmentActivity infoActivity = (InformationFragmentActivity) getActivity();

		// If the guide is not in memory, the list gets no adapter and no click handling.
		if (infoActivity.isEguideInMemory()) {
			List<Section> introSections;
			this.values = new ArrayList<InfoMenuItem>();


			String introString = this.medicApplication.getFromEguide(EguideManager.INTRODUCTION);
			if (!introString.isEmpty())
				this.values.add(new InfoMenuItem("Introduction", 0));

			this.values.add(new InfoMenuItem("Terms and Conditions", 0));

			// Add the intro sections
			introSections = infoActivity.getIntroSectionsFromEguide();
			if (introSections != null && !introSections.isEmpty()) {

				// Sorts the returned list in place, so the captured list used by the click handler
				// has the same order as the rows.
				Collections.sort(introSections, new Comparator<Section>() {
					@Override
					public int compare(Section sec1, Section sec2) {

						// Sorts by order, ascending: orders 3, 1, 2 become 1, 2, 3, and
						// Collections.sort keeps equal orders in their original relative order.
						return (sec1.order == sec2.order) ? 0 : ((sec1.order < sec2.order) ? -1 : 1);

					}
				});

				// The id is the index in the sorted sections, not the row position: with
				// Introduction shown, the first section sits at row 2 but has id 0.
				int index = 0;
				for (Section sec : introSections) {
					this.values.add(new InfoMenuItem(sec.name, index));
					index++;
				}
			}
			if (getResources().getBoolean(R.bool.customFeedback)) {
				this.values.add(new InfoMenuItem("Feedback", 0));
			}

			this.values.add(new InfoMenuItem("About", 0));
            this.values.add(new InfoMenuItem("Settings", 0));
			this.analyse();
			InformationListAdapter adapter = new InformationListAdapter(
			        getActivity(), this.values);
			lvInformation.setAdapter(adapter);

			lvInformation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Passes the same sorted list that the ids were assigned against.
                    InformationListFragment.this.LoadListFragment(position,
                            introSections);
                }

			});
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        this.checkConnection();
    }

    /**
     * Removes this fragment if the guide has left memory while it was paused.
     */
    private void checkConnection() {
        InformationFragmentActivity activity = (InformationFragmentActivity) getActivity();
        if (!activity.isEguideInMemory()) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    private void LoadListFragment(int position, List<Section> introSections) {
        Intent nextIntent = null;
        // Matching is by label text, so a section whose name equals a fixed label is handled as
        // that fixed item.
        String infoName = this.values.get(position).text;

        this.getMedicApplication().getAnalyticsManager().trackEvent("information", "info_section", "item_selected", infoName);

        if (infoName.equals("Introduction")) {
            this.showFragment(IntroductionFragment.newInstance(),true);
        } else if (infoName.equals("Terms and Conditions")) {
            ((InformationFragmentActivity) this.getActivity()).startTCSectionActivity();
        }else if (infoName.equals("Feedback") && getActivity().getResources().getBoolean(R.bool.feedback)) {
            String to = "feedback@mail.example";
            String subject = getString(R.string.feedback_title);
            String message = "Enter your feedback here.";

             Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, message);

            //need this to prompts email client only
            email.setType("message/rfc822");

            // The chooser shows the user the available email apps, with the recipient, subject and
            // text already filled in.
            startActivity(Intent.createChooser(email, "Choose an Email client :"));
        } else if (infoName.equals("About")) {
            this.showFragment(AboutFragment.newInstance(), true);
        }else if(infoName.equals("Settings")){
            this.showFragment(SettingsFragment.newInstance(), true);
        }else if(infoName.equals("Switch Eguide")){
            InformationFragmentActivity activity = (InformationFragmentActivity) getActivity();
            nextIntent = new Intent(activity.getApplicationContext(), InstitutionGroupActivity.class);
            nextIntent.putExtra("switch_eguide", true);
            startActivity(nextIntent);
            activity.finish();
        }
        else {
            // Looks up the tapped section by its id, which indexes into the sorted section list.
            int index = this.values.get(position).id;
            if (introSections != null && !introSections.isEmpty()) {
                ((InformationFragmentActivity) this.getActivity()).startInfoSectionActivity(introSections.get(index));
            }
        }
    }

    void analyse() {
        this.getMedicApplication().getAnalyticsManager().trackScreen("Information List");
    }

    @Override
	protected int getLayoutRes() {
        return R.layout.fragment_information_list;
    }

    /**
     * Stores the slug in the arguments under "slug".
     */
    public static InformationListFragment newInstance(String slug) {
        InformationListFragment fragment = new InformationListFragment();
        Bundle args = new Bundle();
        args.putString("slug", slug);
        fragment.setArguments(args);
        return fragment;
    }
}
