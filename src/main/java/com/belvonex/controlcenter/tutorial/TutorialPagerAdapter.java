/*
 * Supplies one inflated page per TutorialStep to a ViewPager, filling in the step number, title,
 * description, icon and button text. Every page's button uses this adapter as its click listener
 * and forwards to OnTutorialClickListener, so the listener works out which step was clicked from
 * the pager position.
 */
package com.belvonex.controlcenter.tutorial;

import com.tenstudio.launcher.R;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonex.controlcenter.LayoutIds;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter implements View.OnClickListener {
	ArrayList<TutorialStep> steps;
	private OnTutorialClickListener listener;
	/**
	 * Overwritten on each instantiateItem call, so it holds the last page bound, which need not be
	 * the page on screen because the pager also builds neighbouring pages.
	 */
	private TutorialStep currentStep;

	public TutorialPagerAdapter(ArrayList<TutorialStep> steps, OnTutorialClickListener listener) {
		this.listener = listener;
		this.steps = steps;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup layout = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(LayoutIds.v_tutorial_page, container, false);
		// The page is added to the container here and returned as its own key, which is why
		// isViewFromObject compares by identity and destroyItem casts the key back to a View.
		container.addView(layout);
		ImageView image = layout.findViewById(R.id.tutorial_image);
		TextView stepText = layout.findViewById(R.id.stepNumber);
		TextView title = layout.findViewById(R.id.title);
		TextView subTitle = layout.findViewById(R.id.subtitle);
		TextView button = layout.findViewById(R.id.button);
		currentStep = steps.get(position);
		// Numbering is one-based: position 0 shows "Step 1".
		stepText.setText("Step " + (position + 1));
		title.setText(currentStep.getTitle());
		subTitle.setText(currentStep.getDescription());
		image.setImageResource(currentStep.getIconRes());
		button.setText(currentStep.getButtonText());
		button.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onClick(View v) {
		listener.onTutorialClick();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public interface OnTutorialClickListener {
		void onTutorialClick();
	}
}
