/*
 * Builds a gray gradient title bar as a horizontally scrolling row, with a bold title on the left
 * and a progress image on the right that may be joined by a right title or a right button. The
 * constructor picks one of three layouts: a right title takes precedence, then a right button
 * (with the left icon beside the title when one is given), and otherwise only the progress image.
 * The progress image stays invisible until startInProgress shows and animates it, and
 * stopInProgress hides it again. Title changes call scrollRight so the right end of the row stays
 * in view when the content is wider than the bar.
 */
package com.cysanex.common.view.topbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.common.R;
import com.cysanex.common.UtilsLayout;

public class TopBar
    extends HorizontalScrollView
{
    private static final int TOPBAR_TITLE_TEXT_COLOR = Color.WHITE;
    private static final int TOPBAR_TITLE_SHADOW_COLOR = Color.BLACK;
    
    public static final int TOPBAR_HEIGHT_DPI = 40;
    

    private TextView titleTextView;
    private TextView rightTitleTextView;
    private ImageView progressImageView;
    private Animation progressAnimation;
    private LinearLayout rightButtonLayout;
    
    /**
     * leftIcon is used only when rightButton is given and rightTitle is null, and rightButton is
     * ignored whenever rightTitle is given.
     */
    public TopBar(Context context, Bitmap progressIcon, String title, String rightTitle, ImageView leftIcon, ImageView rightButton)
    {
        super(context);
        
        setHorizontalScrollBarEnabled(false);
        setBackgroundDrawable(null); // Use the background of the container instead.
        
        // Stretches the content to the viewport width, so the right-aligned part reaches the edge
        // when the content is narrower than the bar.
        setFillViewport(true);
        
        titleTextView = renderTextView(context, title, View.NO_ID);
        
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // 5 dp horizontal and 2 dp vertical padding, shared by the title, the right title and the
        // progress image.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        int paddingTB = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        
        titleTextView.setPadding(padding, paddingTB, padding, paddingTB);
        titleTextView.setTextSize(16);
        if (rightTitle != null)
        {
            rightTitleTextView = renderTextView(context, rightTitle, View.NO_ID);
            rightTitleTextView.setTextSize(15);
            rightTitleTextView.setPadding(padding, paddingTB, padding, paddingTB);
        }
        
        // Vertical gradient from medium gray at the top to near black at the bottom; it is set on
        // the content row rather than on this view.
        GradientDrawable bkg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.rgb(100, 100, 100), Color.rgb(30, 30, 30) });

        LinearLayout main = null;
        progressImageView = new ImageView(context);
        progressImageView.setImageBitmap(progressIcon);
        
        // Loaded once here and attached only while progress is shown.
        progressAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely);
        progressImageView.setPadding(padding, paddingTB, padding, paddingTB);
        progressImageView.setVisibility(View.INVISIBLE);
        
        if (rightTitleTextView != null)
        {
            LinearLayout centered = UtilsLayout.renderLinearHorizontalCentered(context, progressImageView, rightTitleTextView);
            main = UtilsLayout.renderLinearHorizontalExpandLastRightAlign(context, titleTextView, centered);
        }
        else if (rightButton != null)
        {
            // The progress image sits at index 0 of this layout and the button at index 1, the
            // order that setRightButton relies on.
            rightButtonLayout = UtilsLayout.renderLinearHorizontalCentered(context, progressImageView, rightButton);
            if (leftIcon == null)
            {
                main = UtilsLayout.renderLinearHorizontalExpandLastRightAlign(context, titleTextView, rightButtonLayout);
            }
            else
            {
                LinearLayout centered = UtilsLayout.renderLinearHorizontalCentered(context, leftIcon, titleTextView);
                main = UtilsLayout.renderLinearHorizontalExpandLastRightAlign(context, centered, rightButtonLayout);
            }
        }
        else
        {
            main = UtilsLayout.renderLinearHorizontalExpandLastRightAlign(context, titleTextView, progressImageView);
        }
        
        main.setBackgroundDrawable(bkg);
        
        addView(main);
        
        scrollRight();
    }
    
    /**
     * A null title is ignored rather than clearing the text.
     */
    public void setTitle(String title)
    {
        if (title != null)
        {
            titleTextView.setText(title);
            
            scrollRight();
        }
    }
    
    public void setProgressIcon(Bitmap progressIcon)
    {
        progressImageView.setImageBitmap(progressIcon);
    }
    
    /**
     * Works only when a right title was passed to the constructor, since rightTitleTextView is
     * created only then; a null value is ignored.
     */
    public void setRightTitle(String rightTitle)
    {
        if (rightTitle != null)
        {
            rightTitleTextView.setText(rightTitle);
            
            scrollRight();
        }
    }
    
    /**
     * Replaces the button at index 1 of the right-button layout and leaves the progress image at
     * index 0; this needs the constructor's right-button layout.
     */
    public void setRightButton(ImageView rightButton)
    {
        rightButtonLayout.removeViewAt(1);
        rightButtonLayout.addView(rightButton, 1);
    }
    
    /**
     * Shows the progress image and attaches the rotation loaded from rotate_indefinitely.
     */
    public void startInProgress()
    {
        progressImageView.setVisibility(View.VISIBLE);
        progressImageView.setAnimation(progressAnimation);
    }
    
    /**
     * Detaches the animation and hides the image; INVISIBLE keeps its space, so the row does not
     * shift.
     */
    public void stopInProgress()
    {
        progressImageView.setAnimation(null);
        progressImageView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * INVISIBLE keeps each view's space, so hiding a title does not move the rest of the row. A
     * right title from the constructor is required.
     */
    public void setVisibility(boolean titleVisible, boolean rightTitleVisible)
    {
        if (titleVisible)
        {
            titleTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            titleTextView.setVisibility(View.INVISIBLE);
        }
        if (rightTitleVisible)
        {
            rightTitleTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            rightTitleTextView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Posting defers fullScroll until the view's queued work has run, such as the layout a text
     * change requests, so the scroll uses the updated content width.
     */
    private void scrollRight() 
    { 
        post(new Runnable() 
        { 
            @Override 
            public void run() 
            { 
                fullScroll(View.FOCUS_RIGHT);
            } 
        }); 
    }

    /**
     * Shared text style for the bar: white bold sans-serif text on a transparent background, kept
     * to a single line ending in an ellipsis, with a black shadow whose radius and offsets are 1
     * raw pixel rather than 1 dp. A negative id such as View.NO_ID leaves the id unset.
     */
    public static final TextView renderTextView(Context context, String title, int id)
    {
        TextView titleTextView = new TextView(context);
        if (id >= 0)
        {
            titleTextView.setId(id);
        }
        
        titleTextView.setText(title);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleTextView.setTextColor(TOPBAR_TITLE_TEXT_COLOR);
        titleTextView.setShadowLayer(1, 1, 1, TOPBAR_TITLE_SHADOW_COLOR);
        titleTextView.setBackgroundColor(Color.TRANSPARENT);
        
        return titleTextView;
    }
}
