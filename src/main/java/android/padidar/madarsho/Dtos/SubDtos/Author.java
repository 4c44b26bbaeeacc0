/*
 * Describes an author loaded remotely through RemoteData2: the id constructor stores the id and
 * then builds the request, and getKey appends that id so each author gets its own cache key.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Network.NetworkManager;

public class Author extends RemoteData2<Author> {
    public long id;

    public String fullName;

    public String image;

    public String description;

    public String link;

    public Author(Context context) {
        super(context);
    }

    public Author(Context context, long id) {
        super(context);
        this.id = id;
        // setCall reads id, so it must run after the assignment; the other two constructors build
        // no request.
        setCall();
    }

    public Author(Context context, String name, String image, String link , String description) {
        super(context);
        this.fullName = name;
        this.image = image;
        this.description = description;
        this.link = link;
    }

    @Override
    public void setCall() {
        // Passes 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, to SetCachingTime before the call
        // is built.
        SetCachingTime(24 * 60 * 60 * 1000L);
        mCall = NetworkManager.with(mContext).contentClient().GetAuthor(id);
    }

    @Override
    public String getKey() {
        // For id 7 this is the super key followed by "7".
        return super.getKey() + id;
    }
}
