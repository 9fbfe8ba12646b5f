/*
 * Backs a list view with level packs kept in the order they were added. Each row is a plain
 * TextView with the name, the author and, when the level count is above zero, a progress line.
 * addPack and removePack do not notify the list, so a caller that changes packs after the list is
 * shown calls notifyDataSetChanged itself, as the download handler does.
 */
package labyrinth.screen.level;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists level packs with their name, author and, for packs on the device, the levels done.
 */
public final class LevelPackAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<LevelPack> packs = new ArrayList<LevelPack>();

	public LevelPackAdapter(Activity activity) {
		this.activity = activity;
	}

	public void addPack(LevelPack pack) {
		packs.add(pack);
	}

	public void removePack(LevelPack pack) {
		// LevelPack does not override equals, so only the very same instance is removed; a pack
		// that is not listed leaves the list as it was.
		packs.remove(pack);
	}

	@Override
	public int getCount() {
		return packs.size();
	}

	@Override
	public Object getItem(int position) {
		return packs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is a TextView; otherwise a new one is made.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		LevelPack pack = packs.get(position);
		String line = pack.getName() + "\nby " + pack.getAuthor();
		// A count of zero or less drops the progress line; with 1 done of 3 the row reads "First
		// Steps\nby Labyrinth\n1 of 3 levels done".
		if (pack.getLevelCount() > 0)
			line += "\n" + pack.getCompleted() + " of " + pack.getLevelCount() + " levels done";
		text.setText(line);
		text.setPadding(16, 16, 16, 16);
		return text;
	}
}
