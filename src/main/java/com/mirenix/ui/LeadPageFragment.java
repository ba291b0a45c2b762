/*
 * Shows one page of the introductory pager: a background image plus up to three text lines chosen
 * by the page index. newInstance sets the index, onSaveInstanceState stores it and onCreate
 * restores it, so a re-created page shows the same content. The root view is inflated once and
 * kept. Later onCreateView calls look up the same child views again and re-apply the image and
 * texts.
 */
package com.mirenix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 引导页的页面内容Fragment
 *
 */
public class LeadPageFragment extends Fragment {
	
	public static LeadPageFragment newInstance(int pageIndex) {
        LeadPageFragment pageFragment = new LeadPageFragment();
        pageFragment.pageIndex = pageIndex;
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates gets its index back from the saved state.
        if (savedInstanceState != null) pageIndex = savedInstanceState.getInt("pageIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated without a parent, so the kept view can be returned again from later
    	// onCreateView calls.
    	if (rootView == null) rootView = inflater.inflate(R.layout.fragment_lead, null);
    	
    	bgImage = (ImageView) rootView.findViewById(R.id.bg);
    	numView = (TextView) rootView.findViewById(R.id.num);
    	titleView = (TextView) rootView.findViewById(R.id.title);
    	contentView = (TextView) rootView.findViewById(R.id.content);
    	// The index wraps around the four images; for example, index 5 uses 5 % 4 = 1, the second
    	// image.
    	bgImage.setBackgroundResource(introImages[pageIndex % introImages.length]);
    	

		// Page 0 shows only a title and hides the number and content. Pages 1 to 3 fill all three
		// lines. Any other index keeps whatever text the layout holds.
		if (pageIndex == 0) {
			numView.setVisibility(View.INVISIBLE);
			contentView.setVisibility(View.INVISIBLE);
			titleView.setText(getActivity().getResources().getString(
					R.string.lead_1_title));
		} else if (pageIndex == 1) {
			numView.setText(getActivity().getResources().getString(
					R.string.lead_2_num));
			titleView.setText(getActivity().getResources().getString(
					R.string.lead_2_title));
			contentView.setText(getActivity().getResources().getString(R.string.lead_2_content));
		} else if (pageIndex == 2) {
			numView.setText(getActivity().getResources().getString(
					R.string.lead_3_num));
			titleView.setText(getActivity().getResources().getString(
					R.string.lead_3_title));
			contentView.setText(getActivity().getResources().getString(R.string.lead_3_content));
		} else if (pageIndex == 3) {
			numView.setText(getActivity().getResources()
					.getString(R.string.lead_4_num));
			titleView.setText(getActivity().getResources().getString(
					R.string.lead_4_title));
			contentView.setText(getActivity().getResources().getString(R.string.lead_4_content));
		}
    	return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("pageIndex", pageIndex);
    }

    /**
     * Stays at the first page when neither newInstance nor saved state supplies an index.
     */
    private int pageIndex = 0;
    private View rootView;
    private ImageView bgImage;
    private TextView numView;
    private TextView titleView;
    private TextView contentView;
    
    /**
     * One background per page, picked by pageIndex modulo the array length.
     */
    protected static final int[] introImages = {
		R.drawable.intro_1,
		R.drawable.intro_2,
		R.drawable.intro_3,
		R.drawable.intro_4,
	};	
 
}
