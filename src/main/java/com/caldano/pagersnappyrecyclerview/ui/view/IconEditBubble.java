/*
 * Shows a copy of a grid icon's bitmap at the icon's own screen position, with a text bubble
 * placed above or below it according to the icon's grid cell. Clicking the text starts
 * ChangeIconActivity for a result, passing the icon id, package and activity name. A click on the
 * root or the text removes the bubble from its parent.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconData;
import com.caldano.pagersnappyrecyclerview.ui.settings.editicons.ChangeIconActivity;
import com.tenstudio.launcher.R;

public class IconEditBubble extends FrameLayout implements View.OnClickListener {
	private RecyclerGridParams gridParams;

	/**
	 * Source grid item, used both for its icon bitmap and for its adapter position in the grid.
	 */
	private IconData.IconViewHolder holder;
	private long iconId;
	private String packageName;
	private String activityName;

	private ConstraintLayout bubbleRoot;

	private android.support.constraint.ConstraintSet constraintSet;
	private int gravity = Gravity.LEFT|Gravity.TOP;

	private View bubbleText;
	private BitmapImageView icon;

	private IconEditBubbleListener bubbleListener;

	public IconEditBubble(Context context,
	                      IconData.IconViewHolder holder,
	                      RecyclerGridParams gridParams,
	                      long iconId, String packageName, String activityName) {

		super(context);
		this.constraintSet = new android.support.constraint.ConstraintSet();
		this.packageName = packageName;
		this.activityName = activityName;

		this.holder = holder;
		this.gridParams = gridParams;
		this.iconId = iconId;
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.v_bubble_icon, this);
		bubbleRoot = findViewById(R.id.v_bubble_root);
		bubbleRoot.setOnClickListener(this);
		icon = findViewById(R.id.recyclerview_item_icon);
		findViewById(R.id.v_bubble_text).setOnClickListener(this);
		BitmapImageView recyclerViewIcon = holder.itemView.findViewById(R.id.recyclerview_item_icon);

		bubbleText = findViewById(R.id.v_bubble_text);
		bubbleText.setOnClickListener(this);

		// Caps the copy at the source icon's measured size so both draw alike.
		icon.setMaxWidth(recyclerViewIcon.getMeasuredWidth());
		icon.setMaxHeight(recyclerViewIcon.getMeasuredHeight());
		icon.copyBitmapFrom(recyclerViewIcon);

		int[] location = new int[2];
		holder.itemView.getLocationOnScreen(location);
		ViewGroup.MarginLayoutParams iconLayoutParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
		// Margins are the item's screen location plus the icon's offset inside the item, so the
		// copy lands over the source icon when this layout starts at the screen's top-left.
		iconLayoutParams.setMargins(location[0] + recyclerViewIcon.getLeft(), location[1] + recyclerViewIcon.getTop(), 0, 0);
		icon.setLayoutParams(iconLayoutParams);
		icon.requestLayout();

		// Cloning first keeps the constraints from the inflated layout; only the bubble's links to
		// the icon are added before applying them back.
		constraintSet.clone(bubbleRoot);
		applyConstraints();
		constraintSet.applyTo(bubbleRoot);
	}

	private void applyConstraints() {
		// Each value getEditBubblePosition returns matches one case: the LEFT cases align the
		// bubble's start with the icon's start, the RIGHT cases align their ends.
		switch (getEditBubblePosition()) {
			case Gravity.TOP | Gravity.LEFT:
				constraintSet.connect(R.id.v_bubble_text, ConstraintSet.START, R.id.recyclerview_item_icon, ConstraintSet.START);
				// Puts the bubble's bottom 20 px above the icon's top; the BOTTOM cases instead
				// put its top 20 px below the icon.
				constraintSet.connect(R.id.v_bubble_text, ConstraintSet.BOTTOM, R.id.recyclerview_item_icon, ConstraintSet.TOP, 20);
				break;
			case Gravity.TOP | Gravity.RIGHT:
				constraintSet.connect(R.id.v_bubble_text, ConstraintSet.END, R.id.recyclerview_item_icon, ConstraintSet.END);
				constraintSet.connect(R.id.v_bubble_text, ConstraintSet.BOTTOM, R.id.recyclerview_item_icon, ConstraintSet.TOP, 20);
				break;
			case Gravity.BOTTOM | Gravity.LEFT:
				constraintSet.connect(R.id.v_bubble_text, ConstraintSet.START, R.id.recyclerview_item_icon, ConstraintSet.START);
				constraintSet.connect(R.id.v_bubble_text, ConstraintSet.TOP, R.id.recyclerview_item_icon, ConstraintSet.BOTTOM, 20);
				break;
			case Gravity.BOTTOM | Gravity.RIGHT:
				constraintSet.connect(R.id.v_bubble_text, ConstraintSet.END, R.id.recyclerview_item_icon, ConstraintSet.END);
				constraintSet.connect(R.id.v_bubble_text, ConstraintSet.TOP, R.id.recyclerview_item_icon, ConstraintSet.BOTTOM, 20);
				break;
		}
	}

	/**
	 * Columns 0 and 1 give LEFT, later columns RIGHT. The grid loaded from app_bottom_params
	 * always gets TOP, so the bubble sits above the icon. Otherwise rows 0 to 2 get BOTTOM (bubble
	 * below the icon) and later rows TOP. For example, a non-bottom grid item in column 3, row 1
	 * gives RIGHT | BOTTOM: the bubble sits below the icon, aligned with its right edge.
	 */
	public int getEditBubblePosition() {
		int row = gridParams.rowOf(holder.getAdapterPosition());
		int position;
		if (gridParams.columnOf(holder.getAdapterPosition()) <= 1) {
			position = Gravity.LEFT;
		} else {
			position = Gravity.RIGHT;
		}
		if (gridParams.getResId() == R.array.app_bottom_params) {
			return position | Gravity.TOP;
		}
		if (row < 3) {
			// top half
			return position | Gravity.BOTTOM;
		} else {
			// bottom half
			return position | Gravity.TOP;
		}
	}

	/**
	 * Clicking the text launches the activity before the bubble removes itself. Clicking the root
	 * only removes the bubble.
	 */
	@Override
	public void onClick(View v) {
		if (v == bubbleRoot) {

		} else if (v == bubbleText) {
			Intent changeIconIntent = new Intent(getContext(), ChangeIconActivity.class);
			changeIconIntent.putExtra("app_icon_id", iconId);
			changeIconIntent.putExtra("app_icon_pkg", packageName);
			changeIconIntent.putExtra("app_icon_aa", activityName);
			((android.support.v7.app.AppCompatActivity) getContext()).startActivityForResult(changeIconIntent, 7452);
		}
		((ViewGroup) getParent()).removeView(this);
	}

	public void setIconEditBubbleListener(IconEditBubbleListener bubbleListener) {

		this.bubbleListener = bubbleListener;
	}

	public interface IconEditBubbleListener {

	}
}
