/*
 * Adapts a list of rules to rows showing a picture, a name, a rating bar and a vote count.
 * Recycled row views are reused, and each rule is matched to its rating by id through a linear
 * search of Util.ratings. Item ids are simply positions.
 */
package simon.jeu.Generations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per rule: its picture, its name, and its average rating and vote count from
 * Util.ratings (0 when not fetched or not rated).
 */
public class ImageAdapterRules extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<Rule> rules;

	public ImageAdapterRules(Context context, ArrayList<Rule> rules) {
		inflater = LayoutInflater.from(context);
		this.rules = rules;
	}

	@Override
	public int getCount() {
		return rules.size();
	}

	@Override
	public Object getItem(int position) {
		return rules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field is set again below, so nothing from its
		// previous rule remains.
		if (convertView == null) convertView = inflater.inflate(R.layout.affichageitem, parent, false);
		Rule rule = rules.get(position);
		((ImageView) convertView.findViewById(R.id.img)).setImageResource(rule.image);
		((TextView) convertView.findViewById(R.id.titre)).setText(rule.name);
		Rating r = findRating(rule.id);
		((RatingBar) convertView.findViewById(R.id.rating)).setRating(r == null ? 0 : r.rating);
		((TextView) convertView.findViewById(R.id.number)).setText(String.valueOf(r == null ? 0 : r.number));
		return convertView;
	}

	/**
	 * Returns the first rating whose id_pattern equals the rule's id, or null when the list is
	 * absent or has no match; getView then shows 0 stars and 0 votes.
	 */
	private static Rating findRating(int id) {
		// Read once: a worker thread may replace the list.
		ArrayList<Rating> ratings = Util.ratings;
		if (ratings == null) return null;
		for (Rating r : ratings)
			if (r.id_pattern == id) return r;
		return null;
	}
}
