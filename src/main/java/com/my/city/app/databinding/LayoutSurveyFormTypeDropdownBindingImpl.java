/*
 * Binds a dropdown-style survey question. executeBindings copies the caption and the current text
 * value from the form data into txtCaption and txtCaptionValue. Clicks on the value field or on
 * the layout in slot 2 both go to the presenter's openDropDownAlert with the current form data.
 * Any text that lands in the value field, typed or set, is stored back through setTextValue by an
 * inverse listener. Bit 0x1 is form data, 0x2 is presenter and 0x4 is a full rebind.
 */
package com.my.city.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.city.app.BR;

public class LayoutSurveyFormTypeDropdownBindingImpl extends LayoutSurveyFormTypeDropdownBinding implements com.my.city.app.generated.callback.OnClickListener.Listener {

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
    private final com.google.android.material.textfield.TextInputLayout mboundView2;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener txtCaptionValueandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Reads mFormData when the text changes, so edits go to whichever form data is set then,
        // and are dropped if none is set.
        @Override
        public void onChange() {
            // Inverse of mFormData.textValue
            //         is mFormData.setTextValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(txtCaptionValue);
            // localize variables for thread safety
            // mFormData != null
            boolean mFormDataJavaLangObjectNull = false;
            // mFormData
            com.my.city.survey.data.SurveyFormData mFormData = LayoutSurveyFormTypeDropdownBindingImpl.this.mFormData;



            mFormDataJavaLangObjectNull = (mFormData) != (null);
            if (mFormDataJavaLangObjectNull) {


                mFormData.setTextValue(((java.lang.String) callbackArg_0));
            }
        }
    };
    /**
     * The fields are named 5 and 6 but are built with ids 1 and 2, which are the ids
     * _internalCallbackOnClick switches on.
     */
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback6;
    // Structure To handle requestRebind
    // Holds view state and flags
    private long mDirtyFlags = -1L;

    public LayoutSurveyFormTypeDropdownBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four views, slots 0 to 3, all found by tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LayoutSurveyFormTypeDropdownBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 0, 1 and 3 are handed to the parent. The 0 means no observed fields.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (com.my.city.app.utils.CustomTextView) bindings[1]
            , (com.my.city.app.utils.CustomEditView) bindings[3]
            );
        this.mboundView2 = (com.google.android.material.textfield.TextInputLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.row.setTag(null);
        this.txtCaption.setTag(null);
        this.txtCaptionValue.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.my.city.app.generated.callback.OnClickListener(this, 1);
        mCallback6 = new com.my.city.app.generated.callback.OnClickListener(this, 2);
        // The first pass runs with bit 0x4, so listeners and the text watcher get attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A full rebind reruns both the listener step (0x4) and the text copy (0x5).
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
        // Accepts formData and presenter. Other ids return false, and a value of the wrong type
        // fails at the cast.
        if (BR.formData == variableId) {
            setFormData((com.my.city.survey.data.SurveyFormData) variable);
        }
        else if (BR.presenter == variableId) {
            setPresenter((com.my.city.survey.presenters.SurveyFormDataViewPresenter) variable);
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
    public void setPresenter(@Nullable com.my.city.survey.presenters.SurveyFormDataViewPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x2 is never tested in executeBindings, because the presenter is read only when
            // a click arrives.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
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
        com.my.city.survey.presenters.SurveyFormDataViewPresenter presenter = mPresenter;
        java.lang.String formDataCaption = null;
        java.lang.String formDataTextValue = null;

        // 0x5 covers a form data change or a full rebind. Null form data leaves both texts null.
        if ((dirtyFlags & 0x5L) != 0) {
                if (formData != null) {
                    // read mCaption
                    formDataCaption = formData.getCaption();
                    // read mTextValue
                    formDataTextValue = formData.getTextValue();
                }
        }
        // The watcher is attached before the text is set below, so text set in this pass already
        // reaches the inverse listener.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView2.setOnClickListener(mCallback5);
            this.txtCaptionValue.setOnClickListener(mCallback6);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtCaptionValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtCaptionValueandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCaption, formDataCaption);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCaptionValue, formDataTextValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter
        com.my.city.survey.presenters.SurveyFormDataViewPresenter presenter = mPresenter;
        // formData
        com.my.city.survey.data.SurveyFormData formData = mFormData;
        // mPresenter != null
        boolean mPresenterJavaLangObjectNull = false;


        // Both ids do the same thing. A click without a presenter is ignored, and the form data is
        // passed on even when null.
        switch(sourceId) {
            case 1: {
                // mPresenter != null
                mPresenterJavaLangObjectNull = (presenter) != (null);
                if (mPresenterJavaLangObjectNull) {


                    presenter.openDropDownAlert(callbackArg_0, formData);
                }
                break;
            }
            case 2: {
                // mPresenter != null
                mPresenterJavaLangObjectNull = (presenter) != (null);
                if (mPresenterJavaLangObjectNull) {


                    presenter.openDropDownAlert(callbackArg_0, formData);
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): formData
        flag 1 (0x2L): presenter
        flag 2 (0x4L): null
    flag mapping end*/
}
