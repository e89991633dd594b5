/*
 * Backs a grid of filter categories, one cell per string in the item array, each showing its label
 * and an icon chosen by position, selection and gender. Selection is held in the public
 * selectedArray, one flag per label. getView reads that array on every call, so a cell's green or
 * white look changes only when the grid is redrawn. getResourceId maps the fixed positions 0 to 9
 * to pairs of icon drawables, and positions 1, 2 and 7 are also split by gender.
 */
package ch.brilanix.brilanix.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;

public class FilterAdapter extends BaseAdapter{
        private Context mContext;
        private String[] mDataSource;
        private LayoutInflater mInflater;
        /**
         * One flag per entry of mDataSource, all false at start, where index i marks cell i as
         * selected. It is public so callers can toggle entries directly, and getView and
         * getResourceId both read it.
         */
        public boolean[] selectedArray;
        /**
         * Compared with "m" in getResourceId, and any other value picks the second icon set. It
         * must not be null whenever position 1, 2 or 7 is drawn, because equals is called on it
         * there.
         */
        private String gender;

        public FilterAdapter(Context context, String[] items, String gender) {
            mContext = context;
            mDataSource = items;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Sized to the item array so that each grid position has its own selection flag.
            selectedArray = new boolean[mDataSource.length];
            this.gender = gender;
        }

        @Override
        public int getCount() {
            return mDataSource.length;
        }

        @Override
        public Object getItem(int position) {
            return mDataSource[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused, so every call inflates a fresh cell and no look carries
            // over from a recycled cell.
            View rowView = mInflater.inflate(R.layout.filter_grid_item, parent, false);
            // getResourceId reads the same selectedArray flag as the branch below, so the icon
            // colour always matches the background.
            int image = getResourceId(position);
            String text = mDataSource[position];
            ImageView iconImageView = (ImageView) rowView.findViewById(R.id.filterItemImageView);
            TextView textTextView = (TextView) rowView.findViewById(R.id.filterItemTextView);

            // Selected cells get a green background with white text, and unselected cells get the
            // reverse: a white background with green text.
            if ( selectedArray[position] ){
                // Context.getDrawable exists only from Lollipop (API 21) on, so older devices use
                // Resources.getDrawable instead.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    rowView.setBackground(mContext.getDrawable(R.drawable.rounded_green_background));
                } else {
                    rowView.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_green_background));
                }
                textTextView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            } else {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    rowView.setBackground(mContext.getDrawable(R.drawable.rounded_white_background));
                } else {
                    rowView.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_white_background));
                }
                textTextView.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            }

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                iconImageView.setImageDrawable(mContext.getDrawable(image));
            } else {
                iconImageView.setImageDrawable(mContext.getResources().getDrawable(image));
            }

            textTextView.setText(text);

            return rowView;
        }


        /**
         * Returns the drawable for a cell: a white icon when the cell is selected and its
         * background is green, otherwise a green icon. For example, position 2 with gender "m",
         * not selected, gives beautymgreen. Positions outside 0 to 9 match no case and return 0.
         */
        public int getResourceId(int position){
            boolean selected = selectedArray[position];
            int imageResourceId = 0;
            switch (position) {
                case 0:
                    imageResourceId = (selected) ? R.drawable.fashionwhite : R.drawable.fashiongreen;
                    break;
                case 1:
                    // Nested ternary: the gender test picks the m or w pair, then the selection
                    // flag picks white or green within that pair.
                    imageResourceId = (gender.equals("m")) ?
                            (selected) ? R.drawable.accessoiresmwhite : R.drawable.accessoiresmgreen :
                            (selected) ? R.drawable.accessoireswwhite : R.drawable.accessoireswgreen;
                    break;
                case 2:
                    imageResourceId = (gender.equals("m")) ?
                            (selected) ? R.drawable.beautymwhite : R.drawable.beautymgreen :
                            (selected) ? R.drawable.beautywwhite : R.drawable.beautywgreen;
                    break;
                case 3:
                    imageResourceId = (selected) ? R.drawable.foodwhite : R.drawable.foodgreen;
                    break;
                case 4:
                    imageResourceId = (selected) ? R.drawable.livingwhite : R.drawable.livinggreen;
                    break;
                case 5:
                    imageResourceId = (selected) ? R.drawable.kidswhite : R.drawable.kidsgreen;
                    break;
                case 6:
                    imageResourceId = (selected) ? R.drawable.electronicswhite : R.drawable.electronicsgreen;
                    break;
                case 7:
                    imageResourceId = (gender.equals("m")) ? (selected) ? R.drawable.sportsmwhite : R.drawable.sportsmgreen :
                            (selected) ? R.drawable.sportswwhite : R.drawable.sportswgreen;
                    break;
                case 8:
                    imageResourceId = (selected) ? R.drawable.lifestylewhite : R.drawable.lifestylegreen;
                    break;
                case 9:
                    imageResourceId = (selected) ? R.drawable.serviceswhite : R.drawable.servicesgreen;
                    break;
            }
            return imageResourceId;
        }
    }
