/*
 * A FloatingActionMenu that reports each open and close call to one optional listener. The
 * listener runs after the library's open or close method has returned.
 */
package android.padidar.madarsho.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionMenu;

public class MyFloatingActionMenu extends FloatingActionMenu {
    /**
     * Only one listener is held: setting a new one replaces the old, and null turns callbacks off.
     */
    private onOpenCloseListener mOnOpenCloseListener;

    public interface onOpenCloseListener{
        void onOpen();
        void onClose();
    }

    public MyFloatingActionMenu(Context context) {
        super(context);
    }

    public MyFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnOpenCloseListener(onOpenCloseListener onOpenCloseListener)
    {
        mOnOpenCloseListener = onOpenCloseListener;
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        // onOpen fires on every open call, whether or not the menu was already open.
        if(mOnOpenCloseListener != null)
            mOnOpenCloseListener.onOpen();
    }

    @Override
    public void close(boolean animate) {
        super.close(animate);
        // onClose likewise fires on every close call.
        if(mOnOpenCloseListener != null)
            mOnOpenCloseListener.onClose();
    }

}
