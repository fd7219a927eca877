/*
 * Pairs a widget item with its provider's info, icon, label and lazily loaded preview, plus editor
 * flags for removed and expanded. The same class also serves as a section header, built from a
 * label alone. The nested view holders draw the editor list. The editable holder shows icon, label
 * and an add/remove button, and when expanded a preview with width and height pickers. It routes
 * clicks, touches and size changes to the adapter. The section holder shows a header that flattens
 * when its section is empty.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tenstudio.launcher.R;

class WidgetProviderItem extends WidgetItem {
	private AppWidgetProviderInfo providerInfo;
	private boolean removed = false;
	private Drawable icon;
	private String label;
	private boolean expanded = false;
	private Drawable previewImage;


	WidgetProviderItem(int widgetId, int column, int row, Context context, AppWidgetProviderInfo
			providerInfo) {
		// Using the id-only constructor keeps the item mutable, so the setColumn and setRow calls
		// below do not throw.
		super(widgetId);
		this.providerInfo = providerInfo;
		// From Lollipop the provider info loads its own icon and label. Earlier, the icon is read
		// from the provider app's resources, falling back to the app icon if that resource is
		// missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			icon = providerInfo.loadIcon(context, 0);
			label = providerInfo.loadLabel(context.getPackageManager());
		} else {
			try {
				String pkgName = providerInfo.provider.getPackageName();
				Resources resourcesForApplication = context.getPackageManager().getResourcesForApplication(pkgName);
				try {
					icon = resourcesForApplication.getDrawable(providerInfo.icon);
				} catch (Resources.NotFoundException rn) {
					PackageManager packageManager = context.getPackageManager();
					Drawable appIcon = packageManager.getApplicationIcon(pkgName);
					icon = appIcon;
				}
				this.label = providerInfo.label;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		setColumn(column);
		setRow(row);
	}

	AppWidgetProviderInfo getProviderInfo() {
		return providerInfo;
	}

	void collapse() {
		expanded = false;
	}

	boolean isInstalled() {
		// Installed means holding a bound id and not marked removed, so a removed item keeps its
		// id while counting as not installed until restore or a new id clears the mark.
		return isBound() && !removed;
	}

	void restore() {
		removed = false;
	}

	void markRemoved() {
		removed = true;
	}

	boolean toggleExpanded() {
		expanded = !expanded;
		return expanded;
	}

	@Override public String toString() {
		return String.valueOf(getWidgetId());
	}

	void assignWidgetId(int newWidgetId) {
		setWidgetId(newWidgetId);
		// Assigning a new id also clears the removed mark, so the item counts as installed
		// whenever the new id is bound.
		removed = false;
	}

	String getLabel() {
		return label;
	}

	/**
	 * Header items carry only a label and an unbound id; providerInfo and icon stay null, so
	 * getProviderInfo returns null for them.
	 */
	WidgetProviderItem(String header) {
		super(-1);
		label = header;
	}

	/**
	 * Overrides view lookup and turns off clicks, dragging and size handling, so the editable
	 * holder's own view fields stay null for headers.
	 */
	static class WidgetSectionViewHolder extends WidgetEditableViewHolder {

		private TextView headerText;
		private TextView subtextView;

		public WidgetSectionViewHolder(View itemView) {
			super(itemView);
		}

		@Override void bindViews(View view) {
			headerText = view.findViewById(R.id.recyclerview_widget_section_header);
			subtextView = view.findViewById(R.id.recyclerview_widget_section_subtext);
		}

		@Override void bind(WidgetEditorAdapter adapter, WidgetProviderItem item) {
			headerText.setText(item.label);
			// The available header drops its subtext and is shown start-aligned at 14sp.
			if (item.getLabel().equals(headerText.getContext().getString(R.string.widgets_available))) {
				subtextView.setVisibility(View.GONE);
				headerText.setGravity(Gravity.START);
				headerText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
				headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			// A header whose section list is empty is flattened with scaleY 0. && binds tighter
			// than ||, so each label is paired with its own list.
			if (item.label.equals(headerText.getContext().getString(R.string.widgets_installed)) && adapter.installedWidgets.isEmpty() ||
					item.label.equals(headerText.getContext().getString(R.string.widgets_available)) && adapter.availableWidgets.isEmpty()) {
				headerText.setScaleY(0);
			} else {
				headerText.setScaleY(1);
			}
		}

		@Override void updateDetails(Context context, WidgetProviderItem item, WidgetEditorAdapter.Payload payload) {

		}

		@Override void updateInstallState(WidgetProviderItem item, WidgetEditorAdapter.Payload payload) {
			// Install changes animate the header back to full height, or flatten it for any other
			// payload.
			if (payload == WidgetEditorAdapter.Payload.INSTALLED) {
				headerText.animate().scaleY(1);
			} else {
				headerText.animate().scaleY(0);
			}
		}

		@Override void unbind() {

		}

		@Override public void onClick(View v) {
			//nothing happens on click
		}

		@Override public boolean onTouch(View v, MotionEvent event) {
			//no dragging
			return false;
		}
	}

	/**
	 * Binds one provider row. adapter is set in bind and cleared in unbind, and the click, touch
	 * and size callbacks check it, so they do nothing on an unbound holder.
	 */
	static class WidgetEditableViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, WidgetSizePicker.SizePickerCallback {
		private WidgetHeightPicker heightPicker;
		private WidgetWidthPicker widthPicker;
		private WidgetEditorAdapter adapter;
		private ImageView iconView;
		private TextView labelView;
		private ImageView removeButton;
		private ViewGroup settingsLayout;
		private ImageView previewView;
		private TextView previewErrorText;

		WidgetEditableViewHolder(View view) {
			super(view);
			// Calling the overridable bindViews here lets the section holder look up its own views
			// instead of the row views.
			bindViews(view);
		}
		/**
		 * Binds the view holder to the the widget
		 *  @param adapter the adapter that is used
		 * @param item    the widget that should be bound to this holder
		 */
		void bind(WidgetEditorAdapter adapter, WidgetProviderItem item) {
			this.adapter = adapter;
			labelView.setText(item.label);
			iconView.setImageDrawable(item.icon);
			// A running button animation is cancelled so that the fixed rotation set below is not
			// overridden on a recycled holder.
			removeButton.animate().cancel();
			heightPicker.canFitWidget(item);
			widthPicker.canFitWidget(item);
			removeButton.getContext();
			// Installed rows show the remove color at 0 degrees; others show the add color rotated
			// 405 degrees, which rests at the same angle as 45.
			if (item.isInstalled()) {
				removeButton.setColorFilter(adapter.removedColor);
				removeButton.setRotation(0);
			} else {

				removeButton.setColorFilter(adapter.installedColor);
				removeButton.setRotation(405);
			}
			if (item.expanded) {
				settingsLayout.setVisibility(View.VISIBLE);
				// A preview that exists but is not loaded yet only logs a warning; the error text
				// stays visible until updateDetails loads the image.
				if (item.providerInfo.previewImage != 0 && item.previewImage == null) {
					Log.w("WidgetViewHolder", "bind: expanding item that has no preview image loaded");
				}
				if (item.previewImage == null) {
					previewErrorText.setVisibility(View.VISIBLE);
				} else {
					previewErrorText.setVisibility(View.GONE);
				}
				previewView.setImageDrawable(item.previewImage);
				applySize(item);
			} else {
				// Collapsed rows drop the preview drawable, so a recycled holder does not keep
				// another item's image.
				settingsLayout.setVisibility(View.GONE);
				previewView.setImageDrawable(null);
			}
		}

		/**
		 * Binds the views to this Holder so that they can be accessed without inflation every time
		 *
		 * @param view the main view of the view holder
		 */
		void bindViews(View view) {
			iconView = view.findViewById(R.id.recyclerview_widget_icon);
			labelView = view.findViewById(R.id.recyclerview_widget_text);
			removeButton = view.findViewById(R.id.recyclerView_widget_remove);
			removeButton.setOnClickListener(this);
			view.setOnClickListener(this);
			settingsLayout = view.findViewById(R.id.recyclerview_widget_settings_layout);
			previewView = view.findViewById(R.id.recyclerview_widget_preview);
			previewErrorText = view.findViewById(R.id.recyclerview_widget_preview_error_text);
			widthPicker = view.findViewById(R.id.recyclerview_widget_width_settings);
			heightPicker = view.findViewById(R.id.recyclerview_widget_height_settings);
			widthPicker.setCallback(this);
			heightPicker.setCallback(this);
			view.setOnLongClickListener(this);
		}

		/**
		 * Handles clicks on the remove button and on the item itself
		 *
		 * @param view the view that was clicked
		 */
		@Override public void onClick(View view) {
			if (adapter != null) {
				// The remove button is passed to onItemSelected; a click anywhere else on the row
				// toggles its details.
				if (view == removeButton) {
					adapter.onItemSelected(this);
				} else {
					adapter.toggleDetails(this);
				}
			}
		}

		@Override public boolean onLongClick(View v) {
			if (adapter != null) {
				// A long press collapses this row's details, and false leaves the long click
				// unconsumed.
				adapter.collapseDetails(getAdapterPosition());
			}
			return false;
		}

		/**
		 * Handles the touch for dragging elements
		 *
		 * @param v     the view that was touched
		 * @param event the MotionEvent with information about the touch
		 * @return true if event was consumed, otherwise false
		 */
		@Override public boolean onTouch(View v, MotionEvent event) {
			// On touch down the adapter is asked to start a drag; false lets the touch go on to
			// other listeners.
			if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
				if (adapter != null) {
					adapter.startDrag(this);
				}
			}
			return false;
		}

		/**
		 * this is called when this holder is unbound
		 */
		void unbind() {
			adapter = null;
		}

		/**
		 * Updates the remove button for the given install state
		 *
		 * @param item    the item (this item) to update
		 * @param payload the status payload
		 */
		void updateInstallState(WidgetProviderItem item, WidgetEditorAdapter.Payload payload) {
			removeButton.getContext();
			// Uses the same colors and angles as bind, but animated, and then refreshes the size
			// pickers for the item.
			if (payload == WidgetEditorAdapter.Payload.INSTALLED) {
				removeButton.setColorFilter(adapter.removedColor);
				removeButton.animate().rotation(0);
			} else {

				removeButton.setColorFilter(adapter.installedColor);
				removeButton.animate().rotation(405);
			}
			applySize(item);
		}

		/**
		 * Shows or hides the details, loading the preview image if needed
		 *
		 * @param context the context that is used for the widget
		 * @param payload the status payload
		 * @param item    the item (this item) to update
		 */
		void updateDetails(Context context, WidgetProviderItem item, WidgetEditorAdapter.Payload payload) {
			if (payload == WidgetEditorAdapter.Payload.DETAILS_SHOW) {
				settingsLayout.setVisibility(View.VISIBLE);
				// The preview is loaded once per item and cached on it. From Lollipop the provider
				// info loads it; before that it is read from the provider app's resources only if
				// a preview resource id is set.
				if (item.previewImage == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						item.previewImage = item.providerInfo.loadPreviewImage(context, 0);
					} else if (item.providerInfo.previewImage != 0) {
						try {
							String pkgName = item.providerInfo.provider.getPackageName();
							PackageManager packageManager = context.getPackageManager();
							Resources resourcesForApplication = packageManager.getResourcesForApplication(pkgName);
							item.previewImage = resourcesForApplication
									.getDrawable(item.providerInfo.previewImage);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				previewView.setImageDrawable(item.previewImage);
				applySize(item);
				// A preview that is absent or failed to load shows the error text instead.
				if (item.previewImage == null) {
					previewErrorText.setVisibility(View.VISIBLE);
				} else {
					previewErrorText.setVisibility(View.GONE);
				}
			} else {
				settingsLayout.setVisibility(View.GONE);
			}
		}

		private void applySize(WidgetProviderItem item) {
			heightPicker.bindWidget(item);
			widthPicker.bindWidget(item);
		}

		@Override
		public int getAvailableCells(WidgetSizePicker caller) {
			// The width picker gets the adapter's span count and the height picker its maximum
			// span count; with no adapter each is limited to 1 cell.
			if (adapter != null) {
				if (caller == widthPicker) {
					return adapter.getSpanCount();
				}
				return adapter.getMaxSpanCount();
			}
			return 1;
		}

		@Override public void onSizeChanged(WidgetSizePicker caller, int span) {
			if (adapter != null) {
				// The width picker reports a horizontal change and the height picker a vertical
				// one, passed with the new span to the adapter.
				int orientation = caller == widthPicker ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
				adapter.applyChange(this, orientation, span);
			}
		}
	}
}
