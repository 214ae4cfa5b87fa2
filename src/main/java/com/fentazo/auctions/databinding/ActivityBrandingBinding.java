/*
 * Keeps the start-up screen's progress bar, info label and reload button in step with a
 * BrandingViewModel. It records which parts changed as bits, requests a rebind, and
 * executeBindings later reads and clears those bits and writes only the views they touch. The
 * model's getters are read during executeBindings, not at the moment a change is reported. A null
 * model hides the progress bar and the button, clears the text and removes the click handler.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentazo.auctions.BR;
import com.fentazo.auctions.R;
import com.fentazo.auctions.ui.BrandingActivity;

/**
 * Binds the start-up screen to its BrandingViewModel: progress visibility, info text, and the
 * reload button's visibility and click. It observes the model and rebinds on its changes.
 */
public class ActivityBrandingBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final ProgressBar brandingProgress;
    @NonNull
    public final Button btnReload;
    @NonNull
    public final TextView lblInfo;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private BrandingActivity.BrandingViewModel mBrandingViewModel;
    // listeners
    private OnClickListenerImpl mBrandingViewModelOnReloadAndroidViewViewOnClickListener;
    /**
     * Pending work as bits: bit 0 means the model was replaced, bits 1 to 3 each mean one property
     * changed, and bit 4 means a full refresh. It starts at -1, and the constructor's
     * invalidateAll narrows it to bit 4.
     */
    private long mDirtyFlags = -1L;

    public ActivityBrandingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observed local field, slot 0, which setBrandingViewModel fills.
        super(bindingComponent, root, 1);
        // Four views are collected by binding index: the root is 0, the progress bar 1, the label
        // 2 and the button 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.brandingProgress = (ProgressBar) bindings[1];
        this.brandingProgress.setTag(null);
        this.btnReload = (Button) bindings[3];
        this.btnReload.setTag(null);
        this.lblInfo = (TextView) bindings[2];
        this.lblInfo.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 on its own matches every mask in executeBindings, so the next pass rewrites
                // all four view properties.
                mDirtyFlags = 0x10L;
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
        if (BR.brandingViewModel == variableId) {
            setBrandingViewModel((BrandingActivity.BrandingViewModel) variable);
        }
        else {
            // Any other variable id changes nothing and returns false.
            variableSet = false;
        }
            return variableSet;
    }

    public void setBrandingViewModel(@Nullable BrandingActivity.BrandingViewModel BrandingViewModel) {
        // Local field 0 observes the model, so its notifyPropertyChanged calls reach onFieldChange.
        updateRegistration(0, BrandingViewModel);
        this.mBrandingViewModel = BrandingViewModel;
        synchronized(this) {
            // Bit 0 makes every view be recomputed from the new model, even when the same instance
            // is set again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.brandingViewModel);
        super.requestRebind();
    }
    @Nullable
    public BrandingActivity.BrandingViewModel getBrandingViewModel() {
        return mBrandingViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBrandingViewModel((BrandingActivity.BrandingViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBrandingViewModel(BrandingActivity.BrandingViewModel BrandingViewModel, int fieldId) {
        // _all arrives from a notifyChange on the model and is treated like replacing the model,
        // so every view refreshes.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.progressVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.info) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.buttonVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so a change that arrives during this
        // pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int progressVisibility = 0;
        String info = null;
        int buttonVisibility = 0;
        OnClickListenerImpl onReloadListener = null;
        BrandingActivity.BrandingViewModel brandingViewModel = mBrandingViewModel;

        // Each mask is bit 0, bit 4 and that view's own property bit. For example, a lone info
        // change gives 0x4, which only 0x15 matches, so only setText runs.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x13L) != 0) {
                // A null model counts as not visible, which gives GONE instead of an error.
                boolean progressVisible = brandingViewModel != null && brandingViewModel.isProgressVisible();
                progressVisibility = progressVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x15L) != 0) {
                if (brandingViewModel != null) {
                    // read brandingViewModel.info
                    info = brandingViewModel.getInfo();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                boolean buttonVisible = brandingViewModel != null && brandingViewModel.isButtonVisible();
                buttonVisibility = buttonVisible ? View.VISIBLE : View.GONE;
            }
            // The listener depends only on which model is set, so only bits 0 and 4 (0x11) rebuild
            // it, and one OnClickListenerImpl is reused across models.
            if ((dirtyFlags & 0x11L) != 0 && brandingViewModel != null) {
                // brandingViewModel::onReload
                onReloadListener = (mBrandingViewModelOnReloadAndroidViewViewOnClickListener == null
                        ? (mBrandingViewModelOnReloadAndroidViewViewOnClickListener = new OnClickListenerImpl())
                        : mBrandingViewModelOnReloadAndroidViewViewOnClickListener).setValue(brandingViewModel);
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {
            this.brandingProgress.setVisibility(progressVisibility);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // With a null model onReloadListener stays null, so the button loses its click
            // handler.
            this.btnReload.setOnClickListener(onReloadListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.btnReload.setVisibility(buttonVisibility);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            this.lblInfo.setText(info);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        /**
         * This single instance keeps its handler while setValue swaps the model it targets.
         */
        private BrandingActivity.BrandingViewModel value;
        public OnClickListenerImpl setValue(BrandingActivity.BrandingViewModel value) {
            this.value = value;
            // Returning null for a null model means no listener gets set at all, so onClick never
            // runs with a null value.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onReload(arg0);
        }
    }
    @NonNull
    public static ActivityBrandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBrandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityBrandingBinding)DataBindingUtil.<ActivityBrandingBinding>inflate(inflater, R.layout.activity_branding, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityBrandingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBrandingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag can be bound; any other view throws before a
        // binding is built.
        if (!"layout/activity_branding_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityBrandingBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): brandingViewModel
        flag 1 (0x2L): brandingViewModel.progressVisible
        flag 2 (0x4L): brandingViewModel.info
        flag 3 (0x8L): brandingViewModel.buttonVisible
        flag 4 (0x10L): null
    flag mapping end*/
}
