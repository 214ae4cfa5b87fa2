/*
 * Holds typed references to the view-mode switcher layout: list and grid image buttons, a
 * live-view button and two dividers under a LinearLayout root. The factories inflate or wrap a
 * view, and the constructor maps its children into fields and then requests a first pass. A
 * ColorManager can be stored and read back, but setColorManager sets no dirty bit and requests no
 * rebind, and executeBindings only clears the dirty flags, so the stored manager changes no view
 * here.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fentazo.auctions.BR;
import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.ColorManager;

public class ViewFilterViewmodeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Five children are found by id into slots 1 to 5; slot 0 is the root, the only view found
     * through its tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.btnViewModeList, 1);
        sViewsWithIds.put(R.id.dividerView, 2);
        sViewsWithIds.put(R.id.btnViewModeGrid, 3);
        sViewsWithIds.put(R.id.dividerViewLiveMode, 4);
        sViewsWithIds.put(R.id.btnViewModeLiveView, 5);
    }
    // views
    @NonNull
    public final ImageButton btnViewModeGrid;
    @NonNull
    public final ImageButton btnViewModeList;
    @NonNull
    public final Button btnViewModeLiveView;
    @NonNull
    public final View dividerView;
    @NonNull
    public final View dividerViewLiveMode;
    @NonNull
    public final LinearLayout layoutViewMode;
    // variables
    @Nullable
    private ColorManager mColorManager;
    /**
     * All bits are set at the start so hasPendingBindings is true until the first pass clears
     * them.
     */
    private long mDirtyFlags = -1L;

    public ViewFilterViewmodeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots hold the root plus the five children mapped by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.btnViewModeGrid = (ImageButton) bindings[3];
        this.btnViewModeList = (ImageButton) bindings[1];
        this.btnViewModeLiveView = (Button) bindings[5];
        this.dividerView = (View) bindings[2];
        this.dividerViewLiveMode = (View) bindings[4];
        this.layoutViewMode = (LinearLayout) bindings[0];
        // Clears the root's layout tag before setRootTag stores this binding on it.
        this.layoutViewMode.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x2; this makes hasPendingBindings true and schedules a pass, which
                // updates no view.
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
        // Returns false for any other id; a value that is not a ColorManager throws
        // ClassCastException.
        if (BR.colorManager == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // Only stores the field, with no dirty bit, no notifyPropertyChanged and no requestRebind,
        // unlike the live-view row binding.
        this.mColorManager = ColorManager;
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
            // The flags are read and zeroed under the lock, so hasPendingBindings reports false
            // after this pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ViewFilterViewmodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewFilterViewmodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ViewFilterViewmodeBinding)DataBindingUtil.<ViewFilterViewmodeBinding>inflate(inflater, R.layout.view_filter_viewmode, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewFilterViewmodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewFilterViewmodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no container layout params are applied before bind checks
        // the tag.
        return bind(inflater.inflate(R.layout.view_filter_viewmode, null, false), bindingComponent);
    }
    @NonNull
    public static ViewFilterViewmodeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewFilterViewmodeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws for any view whose tag is not this layout's marker, naming the tag it found.
        if (!"layout/view_filter_viewmode_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewFilterViewmodeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
