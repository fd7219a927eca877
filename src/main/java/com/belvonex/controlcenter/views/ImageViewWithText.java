/*
 * Compound view pairing a name label with a RoundCornersThumbnailView. It inflates its layout into
 * itself at construction and looks up both children. Its setters forward the image, as a drawable
 * or a URI, and the text to those children.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvonex.controlcenter.LayoutIds;

public class ImageViewWithText extends FrameLayout {

	private TextView nameView;
	private RoundCornersThumbnailView imageView;

	public ImageViewWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// Inflation must come before the lookups below, which find the children inside this
		// layout.
		inflate(getContext(), LayoutIds.v_fav_contact, this);
		nameView = findViewById(R.id.v_fav_contact_name);
		imageView = findViewById(R.id.v_fav_contact_image);
	}

	public void setImageDrawable(Drawable contactThumbnail) {
		imageView.setImageDrawable(contactThumbnail);
	}

	public void setImageText(String name) {
		nameView.setText(name);
	}

	public void setImageUri(Uri uri) {
		imageView.setImageURI(uri);
	}
}
