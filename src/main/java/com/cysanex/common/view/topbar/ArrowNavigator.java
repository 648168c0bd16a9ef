/*
 * Keeps an ascending list of keys paired with display strings and shows the selected entry as a
 * centred title between left and right arrow images. Arrow clicks and horizontal flings call
 * moveLeft or moveRight, which shift the position, redraw through refresh and post the new key to
 * the callback. keyList and displayValueList are parallel lists that every mutator keeps
 * index-aligned, and position indexes both. The add, remove and set methods recompute position so
 * the same key stays selected wherever it still exists. getState and resumeState turn the lists
 * and the position into a string array through the key factory, so the view can be rebuilt later.
 */
package com.cysanex.common.view.topbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.common.R;
import com.cysanex.common.S11BitmapFactory;
import com.cysanex.common.view.IViewCallBack;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Component that provides a UI to navigate between values in a
 * list in an intuitive manner.
 * <p>
 * Traverses an array of values and provides callback functionality
 * to the class injected at construction time
 * when the value change. Provides UI to switch to the
 * value before and after the current value. If the current value is the
 * start of the list, then the UI allows to navigate to the next value.
 * If the current value is the end of the list, then the
 * UI allows to navigate to the value before.
 * 
 * Contract on the keyList is that the elements must implement
 * Comparable#compareTo and the keyList must be in an ascending order.
 *
 * @param <T> The objects.
 */
public class ArrowNavigator<T extends Comparable<T>> extends RelativeLayout
{
    /**
     * split() takes a regular expression, so the pipe must be escaped here; SEPARATOR is the
     * literal pipe used when writing state.
     */
    private static final String SPLIT_SEPARATOR = "\\|"; // Required to escape the pipe. 
    private static final String SEPARATOR = "|";
    

    /**
     * Colour of the title's shadow; renderTitle swaps it with TEXT_COLOR when colours are
     * inverted.
     */
    private static final int SHADOW_COLOR = Color.WHITE;  
    private static final int TEXT_COLOR = Color.BLACK;
    
    /**
     * Fling thresholds in density-independent pixels, which the constructor converts to pixels; at
     * density 2.0 they become 200 px and 800 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE_DPI = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY_DPI = 400;
    
    private final int swipe_min_distance; 
    private final int swipe_threshold_velocity; 
    
    private IArrowNavigatorKeyFactory<T> keyFactory;
    private IViewCallBack<T> callBack;
    
    private View.OnTouchListener swipeListener;
    
    /**
     * Parallel lists in which index i of displayValueList is the label of key i; keyList stays
     * sorted ascending so binarySearch and the arrow logic hold.
     */
    private ArrayList<T> keyList;
    private ArrayList<String> displayValueList;
    
    /**
     * Index of the selected entry in both lists; it is only meaningful while the lists are
     * non-empty.
     */
    private int position;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView title;
    
    
    /**
     * Builds the view with both arrows invisible and an empty title. The background bitmap's
     * height becomes the minimum height, and the final refresh sets the arrows and title from the
     * still empty list.
     */
    public ArrowNavigator(Context context, S11BitmapFactory bitmapFactory, IViewCallBack<T> callBack, IArrowNavigatorKeyFactory<T> keyFactory) 
    {
        super(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        swipe_min_distance = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_MIN_DISTANCE_DPI, displayMetrics);
        swipe_threshold_velocity = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_THRESHOLD_VELOCITY_DPI, displayMetrics);
        
        this.keyList = new ArrayList<T>();
        this.displayValueList = new ArrayList<String>();
        this.position = 0;
        
        this.callBack = callBack;
        this.keyFactory = keyFactory;
        
        // The fling listener decides which way to move; the touch listener only feeds every event
        // to it.
        final GestureDetector flingDetector = new GestureDetector(context, new FlingDetector()); 
        this.swipeListener = new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                return flingDetector.onTouchEvent(event);
            }
        };
        
        setOnTouchListener(swipeListener);
        
        Bitmap bkg = bitmapFactory.getBitmapFromResource(getResources(), R.drawable.arrow_navigator_bkg);
        setMinimumHeight(bkg.getHeight());
        
        BitmapDrawable bkgDrawable = new BitmapDrawable(getResources(), bkg);
        setBackgroundDrawable(bkgDrawable);
                
        leftArrow = new ImageView(context);
        leftArrow.setImageResource(R.drawable.arrow_navigator_left_selector);
        leftArrow.setVisibility(View.INVISIBLE);
        
        leftArrow.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                moveLeft();
            }
        });
        
        rightArrow = new ImageView(context);
        rightArrow.setImageResource(R.drawable.arrow_navigator_right_selector);
        rightArrow.setVisibility(View.INVISIBLE);
        rightArrow.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                moveRight();
            }
        });
        
        RelativeLayout.LayoutParams prms = null;
        prms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        prms.addRule(RelativeLayout.CENTER_VERTICAL);
        // A 5 dp margin shared by both arrows, converted to pixels for the current density.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        prms.leftMargin = margin;
        addView(leftArrow, prms);
        
        prms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        prms.addRule(RelativeLayout.CENTER_VERTICAL);
        prms.rightMargin = margin;
        addView(rightArrow, prms);
        
        this.title = renderTitle(context, "", View.NO_ID);
        
        prms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prms.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(this.title, prms);
         
        refresh();
    }
    
    /**
     * Returns the same listener that is set on this view, so a caller can also attach it to other
     * views.
     */
    public OnTouchListener getOnTouchListener()
    {
    	return swipeListener;
    }
    
    /**
     * Inserts a new key in sorted order or, for a key already present, replaces only its label,
     * and keeps the previously selected key selected. It never calls refresh, so the caller must
     * refresh for the change to show. Example: keys 10, 20, 30 with 20 selected (position 1);
     * adding 15 sorts the keys to 10, 15, 20, 30, inserts the label at index 1 and moves position
     * to 2.
     */
    public synchronized void addItem(T key, String displayValue)
    {
        // The first key needs no sorting, and position 0 is already correct.
        if (keyList.size() == 0)
        {
            keyList.add(key);
            displayValueList.add(displayValue);
        }
        else if (keyList.contains(key))
        {
            displayValueList.set(keyList.indexOf(key), displayValue);
        }
        else
        {
            T currentKey = keyList.get(position);
            
            keyList.add(key);
            // Sorting first gives the index at which the label must be inserted to keep both lists
            // aligned.
            Collections.sort(keyList);
            displayValueList.add(keyList.indexOf(key), displayValue);
            
            position = keyList.indexOf(currentKey);
        }
    }
    
    /**
     * Removes a key and its label; keys not in the list are ignored and nothing is called back. If
     * the selected key is removed, the entry that slides into its index becomes selected, or the
     * previous one when it was last, and only then does the view refresh. Otherwise position is
     * found again by binary search, which relies on ascending order. Example: keys 10, 20, 30 with
     * 30 selected; removing 30 selects 20 at position 1.
     */
    public synchronized void removeItem(T keyToRemove)
    {
        if (keyList.size() == 0)
        {
            return;
        }
        
        T currentKey = keyList.get(position);
        
        if (keyList.contains(keyToRemove))
        {
            int indexToRemove = keyList.indexOf(keyToRemove);
            if (currentKey.equals(keyToRemove))
            {
                if (indexToRemove == keyList.size() - 1)
                {
                    keyList.remove(indexToRemove);
                    displayValueList.remove(indexToRemove);
                    // Math.max keeps position at 0 when the only entry is removed.
                    position = Math.max(indexToRemove - 1, 0);
                }
                else
                {
                    keyList.remove(indexToRemove);
                    displayValueList.remove(indexToRemove);
                    position = indexToRemove;
                }
                refresh();
            }
            else
            {
                keyList.remove(indexToRemove);
                displayValueList.remove(indexToRemove);
                position = Collections.binarySearch(keyList, currentKey);
            }
        }
    }
    
    /**
     * Does not call back.
     * Keeps the currently selected item selected, or selects the first item if it was removed.
     */
    public synchronized void removeItemsLessThan(T keyToCompare)
    {
        if (keyList.size() > 0)
        {
	        T currentKey = keyList.get(position);
	
	        int i = 0;
	        int size = keyList.size();
	        // Because the list is ascending, all keys below keyToCompare sit at the front; i
	        // counts them. Example: keys 10, 20, 30 with 25 drop the first two and leave 30.
	        while (i < size && keyList.get(i).compareTo(keyToCompare) < 0)
	        {
	            i++;
	        }
	        
	        // subList returns a view, so it is copied into new lists; this replaces the list
	        // object that getKeyList may already have handed out.
	        keyList = new ArrayList<T>(keyList.subList(i, size));
	        displayValueList = new ArrayList<String>(displayValueList.subList(i, size));
	        
	        // A negative result means the selected key was dropped, so the first remaining key is
	        // selected.
	        position = Collections.binarySearch(keyList, currentKey);
	        if (position < 0)
	        {
	            position = 0;
	        }
	        refresh();
        }
    }
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<T> getKeyList()
    {
        return keyList;
    }
    
    /**
     * Empties both lists; reset then hides both arrows and blanks the title.
     */
    public void clear()
    {
        keyList.clear();
        displayValueList.clear();
        reset();
    }
    
    /**
     * Selects the first entry and redraws without calling back.
     */
    public void reset()
    {
        position = 0;
        refresh();
    }
    
    /**
     * Steps one entry back unless already at the start. The callback is posted with zero delay, so
     * it runs after the current click or touch event has been handled, and it receives the key
     * captured at the time of the move.
     */
    public void moveLeft() 
    {
        if (position > 0) 
        {
            position--;
            final T key = refresh();
            if (callBack != null)
            {
	            postDelayed(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                    callBack.process(key);
	                }
	            }, 0);
            }
        }
    }
    
    /**
     * Works like moveLeft but steps one entry forward unless at the last index; this also covers
     * the empty list, where size - 1 is -1.
     */
    public void moveRight() 
    {
        int size = keyList.size();
        if (position < size - 1) 
        {
            position++;
            final T key = refresh();
            if (callBack != null)
            {
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callBack.process(key);
                    }
                }, 0);
            }
        }
    }
    
    /**
     * Returns null when the list is empty.
     */
    public T getCurrentKey()
    {
        return (keyList.size() == 0) ? null : keyList.get(position);
    }
    
    /**
     * Selects the given key by binary search, which needs ascending order; a missing or null key
     * selects the first entry. It redraws without calling back.
     */
    public void setCurrentKey(T currentKey)
    {
        if (currentKey != null)
        {
            position = Collections.binarySearch(keyList, currentKey);
            if (position < 0)
            {
                position = 0;
            }
        }
        else
        {
            position = 0;
        }
        
        refresh();
    }
    
    /**
     * Encodes each entry as the key factory's string, a pipe, then the label, and appends the
     * position as the last element. Example: two keys saved as 1000 and 2000 with labels A and B,
     * with the second selected, give {"1000|A", "2000|B", "1"}. The key's string must not contain
     * a pipe.
     */
    public String[] getState()
    {
        int size = keyList.size();
        
        String[] state = new String[size + 1];
        int i = 0;
        // Store all the keys with their display values.
        for (i = 0; i < size; i++)
        {
            T key = keyList.get(i);
            String value = displayValueList.get(i);
            
            state[i] = keyFactory.getState(key) + SEPARATOR + value;
        }
        
        // Store the current position.
        state[i] = Integer.toString(position);
        
        return state;
    }
    
    /**
     * Rebuilds both lists from an array in getState's format and restores the saved position
     * without calling back.
     */
    public void resumeState(String[] state)
    {
        keyList.clear();
        displayValueList.clear();
        
        // Only loop to state.length - 1 since the last entry is the position and not a key / value pair.
        for (int i = 0, size = state.length - 1; i < size; i++)
        {
            // The limit of 2 splits only at the first pipe, so labels may themselves contain
            // pipes.
            String[] keyValueAsString = state[i].split(SPLIT_SEPARATOR, 2);
            keyList.add(keyFactory.newKey(keyValueAsString[0]));
            displayValueList.add(keyValueAsString[1]);
        }

        position = Integer.valueOf(state[state.length - 1]);
        
        refresh();
    }
    
    /**
     * Shows the selected entry: the title gets its label, the left arrow shows unless at the first
     * entry and the right arrow unless at the last, and both hide for zero or one entry. Returns
     * the selected key, or null for an empty list.
     */
    public final T refresh()
    {
        T key = null;
        
        int size = keyList.size();
        if (size == 0)
        {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
            title.setText("");
        }
        else
        {
            if (size == 1)
            {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
            else if (position == 0)
            {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
            else if (position == size - 1)
            {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
            else
            {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
            title.setText(displayValueList.get(position));
            key = keyList.get(position);
        }
        
        return key;
    }
    
    /**
     * Same as the four-argument form with normal colours.
     */
    public final TextView renderTitle(Context context, String text, int id) 
    {
    	return renderTitle(context, text, id, false);
    }

    /**
     * @param invertColors if true then invert the text color and the shadow color. Typically for a dimmed effect.
     */
    public final TextView renderTitle(Context context, String text, int id, boolean invertColors) 
    {
        TextView titleTextView = new TextView(context);
        
        // A negative id such as View.NO_ID leaves the view without an id.
        if (id >= 0)
        {
            titleTextView.setId(id);
        }
        titleTextView.setText(text);
        titleTextView.setBackgroundDrawable(null);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        if (invertColors)
        {
        	titleTextView.setTextColor(SHADOW_COLOR);
        }
        else
        {
            titleTextView.setTextColor(TEXT_COLOR);
        }
        titleTextView.setTextSize(16);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The shadow's blur and both offsets are 1 dp, so the shadow scales with screen density.
        int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        if (invertColors)
        {
        	titleTextView.setShadowLayer(pixels, pixels, pixels, TEXT_COLOR);
        }
        else
        {
        	titleTextView.setShadowLayer(pixels, pixels, pixels, SHADOW_COLOR);
        }
        
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        titleTextView.setPadding(padding, 0, padding, 0);
        
        return titleTextView;
    }
    
    /**
     * Turns horizontal flings into navigation: dragging left far and fast enough moves right to
     * the next value, and dragging right moves left.
     */
    class FlingDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning false here would make the touch listener decline the down event, and the
            // view would then receive none of the later events that make up a fling.
            return true; // Necessary to take the touch.
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
        {
            boolean taken = true;
            
            // Only horizontal distance and velocity count. Example at density 1: a start x of 300,
            // an end x of 150 and vx of -600 pass both thresholds of 100 px and 400 px/s, so the
            // view moves right.
            if (e1.getX() - e2.getX() > swipe_min_distance && Math.abs(vx) > swipe_threshold_velocity)
            {
                moveRight();
            }
            else if (e2.getX() - e1.getX() > swipe_min_distance && Math.abs(vx) > swipe_threshold_velocity)
            {
                moveLeft();
            }
            else
            {
                // Returning false leaves short or slow gestures unhandled.
                taken = false;
            }
            
            return taken;
        }
    }
}
