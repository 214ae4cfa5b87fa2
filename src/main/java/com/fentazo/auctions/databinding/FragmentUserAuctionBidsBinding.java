/*
 * Binds the user-bids layout: the constructor takes the root LinearLayout and two buttons from
 * mapBindings, and executeBindings gives both buttons the ColorManager's button text color and
 * themed background. Setting a color manager, or calling invalidateAll, marks dirty bits under the
 * object's lock and requests a rebind. executeBindings then takes and clears those bits together
 * before it applies anything. The static inflate and bind methods are how callers obtain an
 * instance, and bind refuses any view that does not carry this layout's root tag.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fentazo.auctions.BR;
import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.adapter.ColorBindingAdapter;

/**
 * Binding of the user's bids screen. colorManager colors the spending limit Edit and Save
 * buttons; the screen finds its other views by id.
 */
public class FragmentUserAuctionBidsBinding extends ViewDataBinding {
    /**
     * There are no included layouts and no views bound only by id, so mapBindings gets null for
     * both and returns just the three tagged views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final Button btnEdit;
    @NonNull
    public final Button btnSave;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 0x1 marks a new colorManager and bit 0x2 a full invalidation; the initial -1 sets every
     * bit, and the constructor then narrows it to 0x2 through invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentUserAuctionBidsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count of 3 matches the three casts below: index 0 is the root, 1 is btnEdit and 2 is
        // btnSave.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.btnEdit = (Button) bindings[1];
        // Clears the tag the layout used to mark this view for binding, once the view has been
        // mapped.
        this.btnEdit.setTag(null);
        this.btnSave = (Button) bindings[2];
        this.btnSave.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to color both buttons even if no color manager is ever
        // set; in that case the text color applied is 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, so it replaces a pending 0x1 bit; both bits fall
                // inside the 0x3 mask, so executeBindings still runs the same block.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any setter or invalidation until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false, which tells the caller that the variable is not
        // part of this layout.
        if (BR.colorManager == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // Stores the manager before raising bit 0x1, so the rebind that requestRebind schedules
        // reads the new value.
        this.mColorManager = ColorManager;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The binding is itself Observable, so listeners on colorManager hear of the change before
        // the views are rebound.
        notifyPropertyChanged(BR.colorManager);
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor declared 0 observed local fields, so no field change ever needs handling
        // and this always reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and zeroes the flags inside one lock, so a setter that runs during the rebind
            // raises fresh bits and triggers its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null manager the color stays 0, which as an Android ARGB int is fully
        // transparent.
        int colorManagerBtnTextColor = 0;
        ColorManager colorManager = mColorManager;

        // The 0x3 mask covers both flags, so either a new manager or invalidateAll recolors the
        // buttons.
        if ((dirtyFlags & 0x3L) != 0) {
                if (colorManager != null) {
                    // read colorManager.getBtnTextColor()
                    colorManagerBtnTextColor = colorManager.getBtnTextColor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.btnEdit.setTextColor(colorManagerBtnTextColor);
            // The adapter receives the manager as it is, null included, for both buttons.
            ColorBindingAdapter.setThemedBackground(this.btnEdit, colorManager);
            this.btnSave.setTextColor(colorManagerBtnTextColor);
            ColorBindingAdapter.setThemedBackground(this.btnSave, colorManager);
        }
    }
    @NonNull
    public static FragmentUserAuctionBidsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentUserAuctionBidsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the fragment_user_auction_bids layout and creates its binding;
        // the cast narrows the result to this class.
        return (FragmentUserAuctionBidsBinding)DataBindingUtil.<FragmentUserAuctionBidsBinding>inflate(inflater, R.layout.fragment_user_auction_bids, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentUserAuctionBidsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentUserAuctionBidsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root of this layout carries this exact tag; any other view, or a view with a null
        // tag, fails the equals check and throws.
        if (!"layout/fragment_user_auction_bids_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentUserAuctionBidsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
