/*
 * Shows a list of entries from a JSON object as cards, each with a name and an icon loaded by
 * Glide, and opens a link for the entry when its card is tapped. The object's "list" array
 * supplies the rows, and its "url" string is the prefix for each icon path. refresh swaps in a new
 * object of the same shape. Rows are bound through AdViewHolder and the ad_item layout.
 */
package obdelio.birthdaysongmaker.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolder> {
    /**
     * Rows to show. This is never null after construction, because a read failure leaves an empty
     * array.
     */
    public JSONArray items;
    public Context context;
    public LayoutInflater inflater;
    public String url;
    public String shareLink;

    public AdViewAdapter(Context context , JSONObject object) {
        this.context= context;
        inflater = LayoutInflater.from(context);
        // If either key is missing, the catch leaves an empty list, so getItemCount returns 0
        // instead of failing.
        try {
            items = object.getJSONArray("list");
            url = object.getString("url");
        } catch (JSONException ignored) {
            items = new JSONArray();
        }
        shareLink = context.getString(R.string.menu_share_link);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public void refresh(JSONObject data){
        // notifyDataSetChanged runs only after both keys are read. On a JSONException the
        // exception is only printed.
        try {
            items = data.getJSONArray("list");
            url = data.getString("url");
            this.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        // A missing key stops binding at that point, and the exception is only printed.
        try {
            JSONObject item = items.getJSONObject(position);
            // Icon and link are built by plain concatenation. With url "base/" and "ic" "a.png",
            // Glide loads "base/a.png". The link is the menu_share_link string resource followed
            // by the row's "id".
            String iconUrl = url + item.getString("ic");
            String link = shareLink + item.getString("id");
            holder.nameView.setText(item.getString("nm"));
            Glide.with(context).load(iconUrl).apply(Const.albumoption).into(holder.iconView);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                                        context.startActivity(app);
                                                    }
                                                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ad_item, parent, false);
        return new AdViewHolder(view);
    }
}
