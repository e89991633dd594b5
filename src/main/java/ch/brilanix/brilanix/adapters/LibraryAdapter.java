/*
 * Backs a grid of flyer entries held in a JSON array, one cell per entry. Each cell shows a title,
 * a text, a bit count and, when present, a short end date. It also loads the flyer image and logo
 * with Picasso from fixed URL prefixes combined with each entry's name and file-ending fields.
 */
package ch.brilanix.brilanix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.brilanix.brilanix.R;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryAdapter extends BaseAdapter{
    /**
     * Logo and flyer URLs are built as prefix, then name, then ending. For example, logo "a" with
     * ending ".png" gives this prefix followed by "a.png".
     */
    private String baseLogoImageURL = "http://api.sample-host.example/assets/logo/";
    private String baseFlyerImageURL = "http://api.sample-host.example/assets/flyer/";

    private Context mContext;
    private JSONArray mDataSource;
    private LayoutInflater mInflater;

    public LibraryAdapter(Context context, JSONArray items) {
        mContext = context;
        mDataSource = items;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataSource.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            object = mDataSource.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new cell.
        View rowView = mInflater.inflate(R.layout.library_grid_item, parent, false);

        ImageView logoImageView = (ImageView) rowView.findViewById(R.id.libraryItemLogoImageView);
        ImageView flyerImageView = (ImageView) rowView.findViewById(R.id.libraryItemFlyerImageView);
        TextView titleTextView = (TextView) rowView.findViewById(R.id.libraryItemTitleTextView);
        TextView descriptionTextView = (TextView) rowView.findViewById(R.id.libraryItemDescriptionTextView);
        TextView dateTextView = (TextView) rowView.findViewById(R.id.libraryItemDateTextView);
        TextView bitsTextView = (TextView) rowView.findViewById(R.id.libraryItemBitsTextView);

        // Starts as an empty object, so if the entry cannot be read, every field below keeps its
        // default.
        JSONObject jsonFlyer = new JSONObject();
        try {
            jsonFlyer = mDataSource.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String title = "";
        String text = "";
        String date = "";
        String image = "";
        String imageEnding = "";
        String logo = "";
        String logoEnding = "";
        int bits = 0;

        try {
            // optString yields an empty string for a missing field, so only getInt for bits can
            // throw. It runs last, so the strings are already read when it does, and bits stays 0.
            title = jsonFlyer.optString("title");
            text = jsonFlyer.optString("text");
            date = jsonFlyer.optString("end");
            image = jsonFlyer.optString("image");
            imageEnding = jsonFlyer.optString("imageEnding");
            logo = jsonFlyer.optString("logo");
            logoEnding = jsonFlyer.optString("logoEnding");
            bits = jsonFlyer.getInt("bits");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When both name and ending are missing, the URL is just the prefix.
        String logoURL = baseLogoImageURL + logo + logoEnding;
        String imageURL = baseFlyerImageURL + image + imageEnding;

        Picasso.with(mContext).load(imageURL).into(flyerImageView);
        Picasso.with(mContext).load(logoURL).into(logoImageView);

        // an item without an end date shows none
        String dateString = "";
        // Expects a date in the form YYYY-MM-DD at the start of the string: characters 5 to 7 are
        // the month and 8 to 10 the day, which gives "bis am DD.MM". The length check also keeps
        // shorter strings from throwing in substring.
        if (date.length() >= 10) {
            String month = date.substring(5,7);
            String day = date.substring(8,10);
            dateString = "bis am " + day + "." + month;
        }

        titleTextView.setText(title);
        descriptionTextView.setText(text);
        dateTextView.setText(dateString);
        // Bits is an int and is shown as its decimal text, 0 when the field was missing.
        bitsTextView.setText(String.valueOf(bits));

        return rowView;
    }


}
