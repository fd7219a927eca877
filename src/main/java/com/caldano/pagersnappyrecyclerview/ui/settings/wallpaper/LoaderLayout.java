/*
 * A RelativeLayout that inflates its own content and switches between a loading state (message
 * plus progress bar), an error state (message plus error image) and hidden. Each show or hide
 * method sets the layout's own visibility, the message text and the visibility of one child. The
 * hide methods also reset text or image, so the next show call starts from a known state.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tenstudio.launcher.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoaderLayout extends RelativeLayout {

    private TextView messageTextView;
    private MaterialProgressBar loadingProgressBar;
    private ImageView errorImageView;
    private RelativeLayout root;

    public LoaderLayout(Context context) {
        super(context);
        init();
    }

    public LoaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With a parent passed and attachToRoot set to true, inflate returns that parent, so root
        // is this layout itself and the cast to RelativeLayout holds.
        this.root = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.loader_layout_content, this, true);

        messageTextView = root.findViewById(R.id.loader_layout_content_text_view);
        errorImageView = root.findViewById(R.id.loader_layout_content_error_image);
        loadingProgressBar = root.findViewById(R.id.loader_layout_content_progress_bar);

        // hiding image view
        errorImageView.setVisibility(View.GONE);
        // The image is preset here, so showErrorMessage only has to flip its visibility.
        errorImageView.setImageResource(R.drawable.icon_settings);
    }

    public void hideErrorMessage() {
        this.setVisibility(View.GONE);
        this.messageTextView.setText(getContext().getResources().getString(R.string.error_loading_wallpaper));
        this.errorImageView.setImageResource(R.drawable.icon_settings);
        this.errorImageView.setVisibility(View.GONE);
    }

    public void hideLoadingMessage() {
        this.setVisibility(View.GONE);
        this.messageTextView.setText(getContext().getResources().getString(R.string.loading_wallpaper));
        this.loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Only hides the container and leaves the children as they are; the next show call sets the
     * ones it needs.
     */
    public void hideMessage() {
        this.setVisibility(View.GONE);
    }

    public void showErrorMessage() {
        this.setVisibility(View.VISIBLE);
        this.messageTextView.setText(getContext().getResources().getString(R.string.error_loading_wallpaper));
        this.loadingProgressBar.setVisibility(View.GONE);
        this.errorImageView.setVisibility(View.VISIBLE);
    }

    public void showLoadingMessage() {
        // hideErrorMessage hides this layout and the error image, and the next line makes the
        // layout visible again. The result is the message and progress bar shown with no error
        // image.
        this.hideErrorMessage();
        this.setVisibility(View.VISIBLE);
        this.messageTextView.setText(getContext().getResources().getString(R.string.loading_wallpaper));
        this.loadingProgressBar.setVisibility(View.VISIBLE);
    }
}
