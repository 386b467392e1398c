/*
 * Binds a free-text survey question. executeBindings copies the caption, stored answer and
 * placeholder from the form data into txtCaption, edtCaption and the hint of the layout in slot 2.
 * An inverse listener writes whatever text edtCaption holds back through setCaptionValue. There is
 * one variable, formData, on bit 0x1, and bit 0x2 stands for a full rebind.
 */
package com.my.city.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.city.app.BR;

public class LayoutSurveyFormTypeTextAreaBindingImpl extends LayoutSurveyFormTypeTextAreaBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView2;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener edtCaptionandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Reads mFormData at the moment of the change, so text goes to the form data set then, and
        // is dropped when none is set.
        @Override
        public void onChange() {
            // Inverse of mFormData.captionValue
            //         is mFormData.setCaptionValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edtCaption);
            // localize variables for thread safety
            // mFormData != null
            boolean mFormDataJavaLangObjectNull = false;
            // mFormData
            com.my.city.survey.data.SurveyFormData mFormData = LayoutSurveyFormTypeTextAreaBindingImpl.this.mFormData;



            mFormDataJavaLangObjectNull = (mFormData) != (null);
            if (mFormDataJavaLangObjectNull) {


                mFormData.setCaptionValue(((java.lang.String) callbackArg_0));
            }
        }
    };
    // Structure To handle requestRebind
    // Holds view state and flags
    private long mDirtyFlags = -1L;

    public LayoutSurveyFormTypeTextAreaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four views, slots 0 to 3, all found by tag. Slots 3 and 1 go to the parent and slots 0
        // and 2 stay here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LayoutSurveyFormTypeTextAreaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.my.city.app.utils.CustomEditView) bindings[3]
            , (com.my.city.app.utils.CustomTextView) bindings[1]
            );
        // Clears the tags mapBindings used to find these views.
        this.edtCaption.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.txtCaption.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The constructor's call makes the first pass copy values and attach the watcher.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.my.city.survey.data.SurveyFormData formData = mFormData;
        java.lang.String formDataCaptionValue = null;
        java.lang.String formDataCaption = null;
        java.lang.String formDataPlaceholder = null;

        // 0x3 covers a form data change or a full rebind. Null form data sets null text and a null
        // hint.
        if ((dirtyFlags & 0x3L) != 0) {
                if (formData != null) {
                    // read mCaptionValue
                    formDataCaptionValue = formData.getCaptionValue();
                    // read mCaption
                    formDataCaption = formData.getCaption();
                    // read mPlaceholder
                    formDataPlaceholder = formData.getPlaceholder();
                }
        }
        // The placeholder goes on the slot 2 layout as its hint, not on the edit field.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtCaption, formDataCaptionValue);
            this.mboundView2.setHint(formDataPlaceholder);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCaption, formDataCaption);
        }
        // Attached only under bit 0x2 and after the text above is set, so on the first pass the
        // initial fill cannot reach setCaptionValue. Later passes run with the watcher already
        // attached.
        if ((dirtyFlags & 0x2L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtCaption, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtCaptionandroidTextAttrChanged);
        }
    }
    /* flag mapping
        flag 0 (0x1L): formData
        flag 1 (0x2L): null
    flag mapping end*/
}
