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
		// Unseen content sorts before seen; returns 0 when both have the same seen state.
		return Boolean.compare(isSeen, o.isSeen);
	}

}
