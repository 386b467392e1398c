/*
 * Binds a survey question's caption to a single text view. setFormData stores the form data, sets
 * bit 0x1 and requests a rebind, and executeBindings then copies getCaption into txtCaption. The
 * edit field in slot 2 is found by id and only handed to the parent; nothing here reads from it or
 * writes to it.
 */
package com.my.city.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.city.app.BR;
import com.my.city.app.R;

public class LayoutSurveyFormTwoBindingImpl extends LayoutSurveyFormTwoBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // R.id.edt_caption is located by id and placed in slot 2 of the three views mapBindings
        // returns.
        sViewsWithIds.put(R.id.edt_caption, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // Structure To handle requestRebind
    // Holds view state and flags
    private long mDirtyFlags = -1L;

    public LayoutSurveyFormTwoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayoutSurveyFormTwoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[2]
            , (com.my.city.app.utils.CustomTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags mapBindings used to find these views.
        this.mboundView0.setTag(null);
        this.txtCaption.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 stands for a full rebind. Both this bit and the form data bit 0x1 reach the
                // caption copy through the 0x3 tests.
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
        // Only formData is accepted; any other id returns false.
        if (BR.formData == variableId) {
            setFormData((com.my.city.survey.data.SurveyFormData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFormData(@Nullable com.my.city.survey.data.SurveyFormData FormData) {
        this.mFormData = FormData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.formData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false, because the parent was told there are no observed fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clears the bits under the lock so a concurrent setFormData keeps its bit for the next
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.my.city.survey.data.SurveyFormData formData = mFormData;
        java.lang.String formDataCaption = null;

        if ((dirtyFlags & 0x3L) != 0) {
                    // With null form data, the caption view is given null.
                    if (formData != null) {
                        // read mCaption
                        formDataCaption = formData.getCaption();
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCaption, formDataCaption);
        }
    }
    /* flag mapping
        flag 0 (0x1L): formData
        flag 1 (0x2L): null
    flag mapping end*/
}
