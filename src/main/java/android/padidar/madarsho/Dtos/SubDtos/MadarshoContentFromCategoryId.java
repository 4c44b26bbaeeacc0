/*
 * Builds and caches one page of category content through RemoteData2. Constructors and setters
 * store the paging parameters and then call setCall, which picks one of four endpoints. On success
 * the parameters are copied onto the response body, so its key matches this request.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * One page of category content. The category, isRandom, mCount, the last loaded id and the
 * emptyBody flag shape both the request and the cache key.
 */
public class MadarshoContentFromCategoryId extends RemoteData2<MadarshoContentFromCategoryId> {

    private boolean isRandom;

    public long mCategoryId;

    public long mLastLoadedContentId;

    /**
     * The page size defaults to 20 until setCount changes it.
     */
    private int mCount = 20;

    public ArrayList<MadarshoMegaItem> contents;

    private boolean emptyBody;

    public MadarshoContentFromCategoryId(Context context, long categoryId, boolean isRandom, boolean emptyBody) {
        super(context);
        this.emptyBody = emptyBody;
        mCategoryId = categoryId;
        this.isRandom = isRandom;
        // setCall reads every field set above, so it has to come last.
        setCall();
    }

    public MadarshoContentFromCategoryId(Context context, long categoryId, boolean isRandom, long lastLoadedContentId, boolean emptyBody) {
        super(context);
        this.emptyBody = emptyBody;
        mCategoryId = categoryId;
        this.isRandom = isRandom;
        mLastLoadedContentId = lastLoadedContentId;
        setCall();
    }

    /**
     * Rebuilds the call right away, so the new count is used by the next request and appears in
     * the key.
     */
    public void setCount(int count) {
        mCount = count;
        setCall();
    }

    @Override
    public void setCall() {
        // isRandom picks the random or the ordered endpoint, and emptyBody picks the V2 form of
        // each, giving four choices.
        if (isRandom) {
            if(emptyBody) {
                mCall = NetworkManager.with(mContext).contentClient().GetRandomContentFromCategoryIdV2(mCategoryId, mLastLoadedContentId, mCount);
            } else {
                mCall = NetworkManager.with(mContext).contentClient().GetRandomContentFromCategoryId(mCategoryId, mLastLoadedContentId, mCount);
            }
        } else {
            if(emptyBody) {
                mCall = NetworkManager.with(mContext).contentClient().GetContentFromCategoryIdV2(mCategoryId, mLastLoadedContentId, mCount);
            } else {
                mCall = NetworkManager.with(mContext).contentClient().GetContentFromCategoryId(mCategoryId, mLastLoadedContentId, mCount);
            }
       }
    }

    /**
     * Returns false on a null body. Otherwise the body gets this request's category, count, last
     * id and flags, so its getKey and any later setCall match this request.
     */
    @Override
    public Boolean onSuccessfullReq(Response<MadarshoContentFromCategoryId> response) {
        if(response.body() == null)
            return false;
        response.body().emptyBody = emptyBody;
        response.body().isRandom = isRandom;
        response.body().mCategoryId = mCategoryId;
        response.body().mCount = mCount;
        response.body().mLastLoadedContentId = mLastLoadedContentId;
        return true;
    }

    /**
     * Moving to the next page means setting the last id; the call is rebuilt so the next request
     * continues after it.
     */
    public void setmLastLoadedContentId(long lastLoadedContentId) {
        mLastLoadedContentId = lastLoadedContentId;
        setCall();
    }

    @Override
    public String getKey() {
        // Example: category 5, count 20, last id 0, emptyBody false, ordered gives the super key
        // followed by "5_20_0_f_o".
        String emptySign = "f";
        // "e" marks emptyBody requests and "f" the others, so V2 and non-V2 pages are cached
        // apart.
        if(emptyBody)
            emptySign = "e";
        String randomSign = isRandom ? "r" : "o";
        return super.getKey() + mCategoryId + "_" + mCount + "_" + mLastLoadedContentId + "_" + emptySign + "_" + randomSign;
    }
}
