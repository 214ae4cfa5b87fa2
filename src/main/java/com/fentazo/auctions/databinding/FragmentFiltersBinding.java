/*
 * Binds the filters screen and hands its ColorManager down to the child binding of the view-mode
 * bar. Setting the manager marks bit 0 and requests a rebind. executeBindings then passes the
 * current manager to the child and runs the child's pending bindings in the same pass.
 * invalidateAll and hasPendingBindings also cover the child, so a full refresh of this binding
 * refreshes the bar too.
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
import android.widget.LinearLayout;

import com.fentazo.auctions.BR;
import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.ColorManager;

/**
 * Binding of the filters screen. The view-mode bar is an included bound layout (index 1, a direct
 * child of the root) and receives colorManager from here. The screen finds its other views by id.
 */
public class FragmentFiltersBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    static {
        // Sized for the two mapped views; entry 0 says the root holds one include, the
        // view_filter_viewmode layout, at binding index 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0,
            new String[] {"view_filter_viewmode"},
            new int[] {1},
            new int[] {R.layout.view_filter_viewmode});
    }
    // views
    @NonNull
    public final ViewFilterViewmodeBinding filterViewMode;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 0 means colorManager changed and bit 1 means a full refresh; the value is -1 until the
     * constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;

    public FragmentFiltersBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.filterViewMode = (ViewFilterViewmodeBinding) bindings[1];
        // Registering the child makes a rebind the child requests go to this binding, so the
        // child's work runs through executeBindingsOn below.
        setContainedBinding(this.filterViewMode);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated as well, so its views are rewritten even when colorManager is
        // unchanged.
        filterViewMode.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, even when this binding's own bits are
        // clear.
        return filterViewMode.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.colorManager == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized(this) {
            // Bit 0 makes the next pass push the new manager into the child.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;

        // 0x3 matches either a new manager or a full refresh. For example, right after
        // construction the flags are 0x2, so the child gets the current manager, which is null if
        // none was set.
        if ((dirtyFlags & 0x3L) != 0) {
            this.filterViewMode.setColorManager(colorManager);
        }
        // Runs after the hand-off so the child binds with the manager it was just given; it runs
        // on every pass, even when no bit here was set.
        executeBindingsOn(filterViewMode);
    }
    @NonNull
    public static FragmentFiltersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentFiltersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentFiltersBinding)DataBindingUtil.<FragmentFiltersBinding>inflate(inflater, R.layout.fragment_filters, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentFiltersBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentFiltersBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for fragment_filters can be bound; any other view throws before a
        // binding is built.
        if (!"layout/fragment_filters_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentFiltersBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
