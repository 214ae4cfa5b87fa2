/*
 * Holds typed references to the views of the row_lot_item_live_view layout and themes its four bid
 * buttons and its time-left label from a ColorManager. A static factory inflates or wraps a view,
 * the constructor maps its children into fields and marks everything dirty, and setColorManager
 * stores a new manager and flags a rebind. executeBindings later takes the dirty bits under the
 * instance lock and pushes the manager's button text colour, themed background and join-auction
 * colour onto those views. The dirty-bit word is the only state shared between the setter and the
 * binding pass.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentazo.auctions.BR;
import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.adapter.ColorBindingAdapter;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;

public class RowLotItemLiveViewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views without binding expressions are found by id and placed at slots 6 to 14 of the
     * bindings array; slots 0 to 5 are the root and the five views whose lookup tags the
     * constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.lblNextLot, 6);
        sViewsWithIds.put(R.id.imgThumbnail, 7);
        sViewsWithIds.put(R.id.recyclerView, 8);
        sViewsWithIds.put(R.id.lblLotNumber, 9);
        sViewsWithIds.put(R.id.lblTitle, 10);
        sViewsWithIds.put(R.id.overlayThumbnail, 11);
        sViewsWithIds.put(R.id.lblEstimate, 12);
        sViewsWithIds.put(R.id.lblBid, 13);
        sViewsWithIds.put(R.id.lblSocketDisconnectedError, 14);
    }
    // views
    @NonNull
    public final Button btnPlaceBid;
    @NonNull
    public final Button btnQuickBidBottom;
    @NonNull
    public final Button btnQuickBidMiddle;
    @NonNull
    public final Button btnQuickBidTop;
    @NonNull
    public final NetworkImageView imgThumbnail;
    @NonNull
    public final TextView lblBid;
    @NonNull
    public final TextView lblEstimate;
    @NonNull
    public final TextView lblLotNumber;
    @NonNull
    public final TextView lblNextLot;
    @NonNull
    public final TextView lblSocketDisconnectedError;
    @NonNull
    public final TextView lblTimeLeft;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    private final CardView mboundView0;
    @NonNull
    public final OverlayView overlayThumbnail;
    @NonNull
    public final RecyclerView recyclerView;
    // variables
    @Nullable
    private ColorManager mColorManager;
    /**
     * Starts with all bits set so hasPendingBindings reports true before the first pass; bit 0x1
     * means the colour manager changed and bit 0x2 means a full invalidate.
     */
    private long mDirtyFlags = -1L;

    public RowLotItemLiveViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fifteen is the slot count, one past the highest index used (14); each slot is cast
        // below, so a layout whose view types differ fails here with ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.btnPlaceBid = (Button) bindings[5];
        // The lookup tag is cleared once mapping is done, leaving the view's tag free.
        this.btnPlaceBid.setTag(null);
        this.btnQuickBidBottom = (Button) bindings[4];
        this.btnQuickBidBottom.setTag(null);
        this.btnQuickBidMiddle = (Button) bindings[3];
        this.btnQuickBidMiddle.setTag(null);
        this.btnQuickBidTop = (Button) bindings[2];
        this.btnQuickBidTop.setTag(null);
        this.imgThumbnail = (NetworkImageView) bindings[7];
        this.lblBid = (TextView) bindings[13];
        this.lblEstimate = (TextView) bindings[12];
        this.lblLotNumber = (TextView) bindings[9];
        this.lblNextLot = (TextView) bindings[6];
        this.lblSocketDisconnectedError = (TextView) bindings[14];
        this.lblTimeLeft = (TextView) bindings[1];
        this.lblTimeLeft.setTag(null);
        this.lblTitle = (TextView) bindings[10];
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.overlayThumbnail = (OverlayView) bindings[11];
        this.recyclerView = (RecyclerView) bindings[8];
        // Stores this binding on the root so DataBindingUtil can find it from the view later.
        setRootTag(root);
        // Forces a first pass that applies colours even if setColorManager is never called; with a
        // null manager those colours resolve to 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags rather than ORing them, but bit 0x2 alone passes the 0x3
                // mask in executeBindings, so every themed view is rebound.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false so the caller knows this layout has no such variable; a value
        // that is not a ColorManager throws ClassCastException in the cast.
        if (BR.colorManager == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // The field is written before the dirty bit is set under the lock, so the pass scheduled
        // by requestRebind reads the new manager.
        this.mColorManager = ColorManager;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.colorManager);
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs after this point sets a
            // fresh bit and schedules another pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorManagerJoinAuctionColor = 0;
        int colorManagerBtnTextColor = 0;
        ColorManager colorManager = mColorManager;

        // Example: after invalidateAll the flags are 0x2, and 0x2 & 0x3 = 2, so the colours are
        // read again; after setColorManager alone the flags are 0x1 and the same path runs.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no manager both colours stay 0, which is fully transparent in ARGB, and
                // setThemedBackground below receives null.
                if (colorManager != null) {
                    // read colorManager.getJoinAuctionColor()
                    colorManagerJoinAuctionColor = colorManager.getJoinAuctionColor();
                    // read colorManager.getBtnTextColor()
                    colorManagerBtnTextColor = colorManager.getBtnTextColor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.btnPlaceBid.setTextColor(colorManagerBtnTextColor);
            ColorBindingAdapter.setThemedBackground(this.btnPlaceBid, colorManager);
            this.btnQuickBidBottom.setTextColor(colorManagerBtnTextColor);
            ColorBindingAdapter.setThemedBackground(this.btnQuickBidBottom, colorManager);
            this.btnQuickBidMiddle.setTextColor(colorManagerBtnTextColor);
            ColorBindingAdapter.setThemedBackground(this.btnQuickBidMiddle, colorManager);
            this.btnQuickBidTop.setTextColor(colorManagerBtnTextColor);
            ColorBindingAdapter.setThemedBackground(this.btnQuickBidTop, colorManager);
            this.lblTimeLeft.setTextColor(colorManagerJoinAuctionColor);
        }
    }
    @NonNull
    public static RowLotItemLiveViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemLiveViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Going through DataBindingUtil lets the parent's layout params apply when a root is
        // given.
        return (RowLotItemLiveViewBinding)DataBindingUtil.<RowLotItemLiveViewBinding>inflate(inflater, R.layout.row_lot_item_live_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RowLotItemLiveViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemLiveViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with a null parent, so the view gets no layout params from a container before
        // bind wraps it.
        return bind(inflater.inflate(R.layout.row_lot_item_live_view, null, false), bindingComponent);
    }
    @NonNull
    public static RowLotItemLiveViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemLiveViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker, such as a view from another
        // layout or one whose tag was changed.
        if (!"layout/row_lot_item_live_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RowLotItemLiveViewBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
