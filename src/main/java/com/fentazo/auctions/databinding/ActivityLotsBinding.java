/*
 * Binds the lots screen layout, whose only mapped view is the root, and stores a ColorManager and
 * an IconManager passed in through setVariable or the setters. Neither setter marks anything dirty
 * or asks for a rebind. executeBindings only clears the pending bits, so setting a manager changes
 * no view state. inflate and bind create it from the activity_lots layout.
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

import com.fentazo.auctions.BR;
import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;

/**
 * Binding of the lots screen. Only the root is tagged; colorManager and iconManager are held, but
 * no view reads them.
 */
public class ActivityLotsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final View mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private IconManager mIconManager;
    /**
     * Starts at -1 so bindings count as pending; the constructor's invalidateAll narrows it to
     * 0x4, the full-refresh bit.
     */
    private long mDirtyFlags = -1L;

    public ActivityLotsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, so nothing here listens to either manager for property
        // changes.
        super(bindingComponent, root, 0);
        // Only one view is mapped, the root at index 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        if (BR.colorManager == variableId) {
            setColorManager((ColorManager) variable);
        }
        else if (BR.iconManager == variableId) {
            setIconManager((IconManager) variable);
        }
        else {
            // Ids other than the two managers return false and change nothing.
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // Only stores the value; unlike FragmentFiltersBinding, it sets no bit and requests no
        // rebind.
        this.mColorManager = ColorManager;
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }
    public void setIconManager(@Nullable IconManager IconManager) {
        this.mIconManager = IconManager;
    }
    @Nullable
    public IconManager getIconManager() {
        return mIconManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the bits is the whole pass, so hasPendingBindings reports false
            // until invalidateAll sets 0x4 again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityLotsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLotsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityLotsBinding)DataBindingUtil.<ActivityLotsBinding>inflate(inflater, R.layout.activity_lots, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityLotsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLotsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for activity_lots can be bound; any other view throws before a
        // binding is built.
        if (!"layout/activity_lots_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLotsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): iconManager
        flag 2 (0x4L): null
    flag mapping end*/
}
