/*
 * Backs an expandable list where each FilterActivity.Section is a group and its items are the
 * child rows. Group headers show the section name with an icon picked by group index. Child rows
 * show an item label plus a selected or unselected mark. The mark is read from the User
 * singleton's filter JSON on every getChildView call, using the section's key and the child's
 * entry in keys, so a change to that filter appears once the list redraws.
 */
package ch.brilanix.brilanix.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.activities.FilterActivity;
import ch.brilanix.brilanix.singletons.User;

import org.json.JSONException;

public class FilterExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Carries both a group index and a child index, and is returned by getChild as the child
     * object.
     */
    public class IndexPath {
        int groupIndex;
        int childIndex;

        public IndexPath(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }
    }

    private Context mContext;
    private FilterActivity.Section[] mDataSource;
    private LayoutInflater mInflater;

    public FilterExpandableAdapter(Context context, FilterActivity.Section[] items) {
        mContext = context;
        mDataSource = items;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getGroupCount() {
        return mDataSource.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from items, but getChildView also indexes keys by the same child
        // position, so keys must hold at least as many entries as items.
        return mDataSource[groupPosition].items.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is just its index, boxed as an Integer.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A new IndexPath is built on every call, so two calls for the same child return distinct
        // objects.
        IndexPath indexPath = new IndexPath(groupPosition, childPosition);
        return indexPath;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 1, child 3 gives (1 + 1) * 3 = 6.
        return (groupPosition + 1) * (childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh header is inflated on each call, and neither convertView nor isExpanded is used,
        // so expanded and collapsed headers look the same.
        View rowView = mInflater.inflate(R.layout.filter_list_header, parent, false);
        ImageView sectionImageView = (ImageView) rowView.findViewById(R.id.filterHeaderImageView);
        TextView sectionTextView = (TextView) rowView.findViewById(R.id.filterHeaderTextView);

        int imageResourceId = getGroupImageResourceId(groupPosition);
        String heading = mDataSource[groupPosition].name;

        // Context.getDrawable exists only from Lollipop (API 21) on, so older devices use
        // Resources.getDrawable instead.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            sectionImageView.setImageDrawable(mContext.getDrawable(imageResourceId));
        } else {
            sectionImageView.setImageDrawable(mContext.getResources().getDrawable(imageResourceId));
        }
        sectionTextView.setText(heading);

        return rowView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.filter_list_item, parent, false);
        ImageView selectedImageView = (ImageView) rowView.findViewById(R.id.filterRowImageView);
        TextView rowTextView = (TextView) rowView.findViewById(R.id.filterRowTextView);

        String key = mDataSource[groupPosition].key;
        // key names the section's object inside the filter JSON, and childKey names the boolean
        // within it. childKey is taken from keys at the same index as the label taken from items.
        String childKey = mDataSource[groupPosition].keys[childPosition];
        boolean selected = false;
        try {
            // A missing section object or child entry throws JSONException. It is caught and
            // leaves selected false, so such a row shows as not selected.
            selected = User.getInstance().getFilter(mContext.getApplicationContext()).getJSONObject(key).getBoolean(childKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (selected){
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                selectedImageView.setImageDrawable(mContext.getDrawable(R.drawable.selected));
            } else {
                selectedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selected));
            }
        } else {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                selectedImageView.setImageDrawable(mContext.getDrawable(R.drawable.not_selected));
            } else {
                selectedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.not_selected));
            }
        }

        // The label comes from items while the selection key came from keys, so the two arrays
        // must stay in the same order.
        String text = mDataSource[groupPosition].items[childPosition];
        rowTextView.setText(text);
        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive clicks.
        return true;
    }

    /**
     * Maps a group index to its header icon. Indices 0 to 8 each have their own drawable, and
     * every other index, 9 included, falls to the default services icon, so an icon id is always
     * set.
     */
    public int getGroupImageResourceId(int section) {
        int imageResourceId;
        switch (section) {
            case 0:
                imageResourceId = R.drawable.fashion;
                break;

            case 1:
                imageResourceId = R.drawable.accessoires;
                break;

            case 2:
                imageResourceId = R.drawable.beauty;
                break;

            case 3:
                imageResourceId = R.drawable.food;
                break;

            case 4:
                imageResourceId = R.drawable.living;
                break;

            case 5:
                imageResourceId = R.drawable.kids;
                break;

            case 6:
                imageResourceId = R.drawable.electronics;
                break;

            case 7:
                imageResourceId = R.drawable.sports;
                break;

            case 8:
                imageResourceId = R.drawable.lifestyle;
                break;

            default:
                imageResourceId = R.drawable.services;
                break;
        }
        return imageResourceId;
    }
}
