/*
 * Holds the card, icon and name views of one ad_item row, looked up once when the holder is made
 * so that binding needs no further findViewById calls.
 */
package obdelio.birthdaysongmaker.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import obdelio.birthdaysongmaker.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public ImageView iconView;
    public TextView nameView;

    public AdViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        iconView = itemView.findViewById(R.id.appIcon);
        nameView = itemView.findViewById(R.id.appName);
    }
}
