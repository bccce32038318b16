/*
 * Gives the level grid one text tile per level, numbered from 1. The tile count comes from Config.
 * maxlevel, the highest unlocked zero-based position, decides which tiles are drawn locked and
 * disabled, and LevelChooser checks that enabled flag on click.
 */
package com.lorderen.amtalee.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorderen.amtalee.util.Config;

class ImageAdapter extends BaseAdapter {
	
    private Context context;
    /**
     * Highest zero-based position drawn unlocked; the one-argument constructor sets 0, which
     * leaves only the first tile open.
     */
    private int maxlevel;
    
    public ImageAdapter(Context c) {
        context = c;
        maxlevel = 0;
    }

    public ImageAdapter(Context c, int maxlevel) {
		context = c;
		this.maxlevel = maxlevel;
	}

	public int getCount() {
		return Config.getLevelsQty();
    }

	public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // builds (or reuses) the level tile; levels above maxlevel are shown locked
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView mTextView;

        if (convertView == null)
        {
                mTextView = new TextView(context);
                mTextView.setLayoutParams(new AbsListView.LayoutParams(150, 100));
                mTextView.setPadding(1, 1, 1, 1);
        }
        else 
        {
                mTextView = (TextView) convertView;
                
        }
        // Example: with maxlevel 2, positions 0 to 2 (levels 1 to 3) are open and position 3 is
        // locked unless debug mode is on. Both branches set the enabled flag, so a reused view
        // never keeps the state of its old position.
        if (position > maxlevel && !Config.DEBUG_MODE)
        {
        	mTextView.setBackgroundResource(R.drawable.level1dis);
        	mTextView.setEnabled(false);
        }
        else
        {
	        // Config.getLevelNo is treated as 1-based here, so 1 is subtracted to index thumbIds.
	        mTextView.setBackgroundResource(Config.thumbIds[Config.getLevelNo(position)-1]);
	        mTextView.setEnabled(true);
        }
        // Shows the 1-based level number, so position 0 reads as 1.
        mTextView.setText(" "+(position+1));
        mTextView.setTextColor(Color.LTGRAY);
        mTextView.setTypeface(Typeface.DEFAULT_BOLD , Typeface.BOLD);
        mTextView.setTextSize(20);

        return mTextView;
    }
}
