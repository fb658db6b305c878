/*
 * Binds CollegeHeadline items to rows showing title, time and content, caching each row's child
 * views in a ViewHolder on the row's tag. Odd positions are shaded with a fixed color. setItems
 * swaps the backing list on the UI thread and redraws, and getCount and getView both read that
 * list.
 */
package com.BravoTor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.college.Objects.CollegeHeadline;
import com.college.ScoreBoard.R;

import java.util.ArrayList;

public class HeadlinesAdapter extends ArrayAdapter<CollegeHeadline>
{
    private static final String CLASS_TAG = "HeadlinesAdapter";
    private final Context mContext;
    private final int mResId;
    /**
     * Background for odd positions only; even positions get no background.
     */
    private final int mPrimaryColor = 0x44000007;
    /**
     * Replaced by setItems and read by getCount and getView, so it, not the list given to the
     * superclass, sets what is shown.
     */
    private ArrayList<CollegeHeadline> mHeadlines;

    /**
     * HeadlinesAdapter constructor.
     *
     * @param context
     * @param textViewResourceId
     * @param items
     */
    public HeadlinesAdapter(Context context, int textViewResourceId, ArrayList<CollegeHeadline> items)
    {
        super(context, textViewResourceId, items);
        mContext = context;
        mHeadlines = items;
        mResId = textViewResourceId;
    }

    public View getView(int pos, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder holder;

        // No row to recycle: inflate one, look up its children once and keep them on the tag.
        if (v == null)
        {
            LayoutInflater lInflater = LayoutInflater.from(mContext);
            v = lInflater.inflate(mResId, null);
            holder = new ViewHolder();
            holder.rowLayout = (LinearLayout) v.findViewById(R.id.lineLayout);
            holder.title = (TextView) v.findViewById(R.id.news_title);
            holder.time = (TextView) v.findViewById(R.id.news_time);
            holder.content = (TextView) v.findViewById(R.id.news_content);
        	/* associate the holder with the view; for later reuse */
            v.setTag(holder);
        } else
        {
            holder = (ViewHolder) v.getTag();
        }
        // A position past the end returns the row unchanged, so a recycled row keeps its old text.
        if (mHeadlines != null && mHeadlines.size() > pos)
        {
            CollegeHeadline headline = mHeadlines.get(pos);
            if (headline != null)
            {
                clearHolder(holder);
                holder.title.setText(headline.title);
                holder.content.setText(headline.content);
                holder.time.setText(headline.timeString);
                // set background for every-other row
                if (pos % 2 == 0)
                {
                    v.setBackgroundDrawable(null);
                } else
                {
                    v.setBackgroundColor(mPrimaryColor);
                }
            }
        }
        return v;
    }

    public int getCount()
    {
        // Follows the list most recently passed to setItems.
        return mHeadlines.size();
    }

    /**
     * Replaces the items in the data set backing the Adapter, and makes sure the contents are
     * refreshed on the UI thread.
     * <p/>
     * The Activity must be passed in order provide access to runOnUiThread.
     *
     * @param activity
     * @param headlines
     */
    public void setItems(Activity activity, final ArrayList<CollegeHeadline> headlines)
    {
        // A null activity or list is ignored, and the current headlines remain.
        if (activity == null || headlines == null)
        {
            return;
        }
        // The swap and notifyDataSetChanged run on the UI thread, so the list view never sees the
        // list change mid-layout.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                mHeadlines = headlines;
                notifyDataSetChanged();
            }
        });
    }

    private void clearHolder(ViewHolder holder)
    {
        holder.content.setText("");
        holder.time.setText("");
        holder.title.setText("");
    }


    static class ViewHolder
    {
        LinearLayout rowLayout;
        TextView title;
        TextView time;
        TextView content;
    }

}
