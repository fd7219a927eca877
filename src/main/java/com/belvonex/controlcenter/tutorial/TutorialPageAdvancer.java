/*
 * Runnable posted by TutorialActivity that, when run, moves the activity's pager forward one page
 * with animation.
 */
package com.belvonex.controlcenter.tutorial;

class TutorialPageAdvancer implements Runnable {

	final TutorialActivity activity;

	TutorialPageAdvancer(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1, true);
	}

}
