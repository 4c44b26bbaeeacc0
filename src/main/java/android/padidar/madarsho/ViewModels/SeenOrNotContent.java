package android.padidar.madarsho.ViewModels;

import android.padidar.madarsho.Dtos.SubDtos.Content;

public class SeenOrNotContent extends Content implements Comparable<SeenOrNotContent> {


	public final boolean isSeen;

	public SeenOrNotContent(Content c, boolean seen) {
		super(c);
		isSeen = seen;
	}

	@Override
	public int compareTo(SeenOrNotContent o) {
		// Unseen content sorts before seen; never returns 0, even for two equal items.
		if (!isSeen && o.isSeen)
			return -1;
		return 1;
	}

}
