/*
 * Binds one date/time survey question to its layout through Android data binding. setFormData and
 * setPresenter each store their variable, set a dirty bit and request a rebind, and
 * executeBindings later copies caption, date and time text, hints and visibility from the form
 * data into the views. The form data's type decides which of the date field, the time field and
 * the view in slot 4 are shown. Text in the date or time field is written back into the current
 * form data by two inverse listeners. Clicks on either field or on its surrounding layout reach
 * the presenter through _internalCallbackOnClick, keyed by the callback id.
 */
package com.my.city.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.city.app.BR;

public class LayoutSurveyFormFiveBindingImpl extends LayoutSurveyFormFiveBinding implements com.my.city.app.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts and no views found by id alone, so mapBindings finds all seven
     * views through their tags.
     */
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
    /**
     * These views are held only in this class. Slot 2 takes the date hint and the type 6
     * visibility, slot 5 the time hint and the type 7 visibility, and slot 4 shows only for type
     * 5.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView2;
    @NonNull
    private final android.view.View mboundView4;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener datePickerandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the date field's text changes. It reads the outer mFormData at that moment, so
        // form data set later still receives edits, and with no form data set the text is dropped.
        @Override
        public void onChange() {
            // Inverse of mFormData.dateValue
            //         is mFormData.setDateValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(datePicker);
            // localize variables for thread safety
            // mFormData != null
            boolean mFormDataJavaLangObjectNull = false;
            // mFormData
            com.my.city.survey.data.SurveyFormData mFormData = LayoutSurveyFormFiveBindingImpl.this.mFormData;



            mFormDataJavaLangObjectNull = (mFormData) != (null);
            if (mFormDataJavaLangObjectNull) {


                mFormData.setDateValue(((java.lang.String) callbackArg_0));
            }
        }
    };
    private androidx.databinding.InverseBindingListener timePickerandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Works like the date listener, but reads the time field and stores through setTimeValue.
        @Override
        public void onChange() {
            // Inverse of mFormData.timeValue
            //         is mFormData.setTimeValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(timePicker);
            // localize variables for thread safety
            // mFormData != null
            boolean mFormData1JavaLangObjectNull = false;
            // mFormData
            com.my.city.survey.data.SurveyFormData mFormData = LayoutSurveyFormFiveBindingImpl.this.mFormData;



            mFormData1JavaLangObjectNull = (mFormData) != (null);
            if (mFormData1JavaLangObjectNull) {


                mFormData.setTimeValue(((java.lang.String) callbackArg_0));
            }
        }
    };
    // Structure To handle requestRebind
    // Holds view state and flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root for 7 views, slots 0 to 6, and passes them on in slot order.
     */
    public LayoutSurveyFormFiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LayoutSurveyFormFiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 3, 6 and 1 go to the parent, which exposes them as fields. The 0 is the count of
        // observed fields, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (com.my.city.app.utils.CustomEditView) bindings[3]
            , (com.my.city.app.utils.CustomEditView) bindings[6]
            , (com.my.city.app.utils.CustomTextView) bindings[1]
            );
        // Clears the tag that marked each view for mapBindings, now that the view is held in a
        // field.
        this.datePicker.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.google.android.material.textfield.TextInputLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.timePicker.setTag(null);
        this.txtCaption.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.my.city.app.generated.callback.OnClickListener(this, 4);
        // Each listener carries the id that _internalCallbackOnClick switches on: ids 1 and 2 open
        // the date picker and ids 3 and 4 the time picker.
        mCallback2 = new com.my.city.app.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.my.city.app.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.my.city.app.generated.callback.OnClickListener(this, 1);
        // The first pass then runs with bit 0x4, which is the only case where click listeners and
        // text watchers are attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all pending bits with 0x4 alone. The 0x6 tests treat it like a form
                // data change, and the 0x4 test reattaches listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one set by a setter during a pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes by BR id. An id other than presenter or formData returns false and changes
        // nothing, while a value of the wrong type for a known id fails at the cast.
        boolean variableSet = true;
        if (BR.presenter == variableId) {
            setPresenter((com.my.city.survey.presenters.SurveyFormDataViewPresenter) variable);
        }
        else if (BR.formData == variableId) {
            setFormData((com.my.city.survey.data.SurveyFormData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable com.my.city.survey.presenters.SurveyFormDataViewPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // executeBindings never tests bit 0x1, because the presenter is read only when a click
            // arrives. The bit still keeps hasPendingBindings true until the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    @Override
    public void setFormData(@Nullable com.my.city.survey.data.SurveyFormData FormData) {
        this.mFormData = FormData;
        synchronized(this) {
            // Bit 0x2 drives all value copying in executeBindings through the 0x6 tests.
            mDirtyFlags |= 0x2L;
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
        // Takes and clears the bits under the lock, so a setter running meanwhile leaves its bit
        // for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.my.city.survey.presenters.SurveyFormDataViewPresenter presenter = mPresenter;
        com.my.city.survey.data.SurveyFormData formData = mFormData;
        int formDataType = 0;
        java.lang.String formDataDateValue = null;
        java.lang.String formDataTimeValue = null;
        java.lang.String formDataCaption = null;
        java.lang.String formDataPlaceholder = null;
        java.lang.String stringHintDate = null;
        java.lang.String stringHintTime = null;
        boolean flag = false;
        boolean phone = false;
        boolean isTime = false;
        int visibleDropDown = 0;
        int visibleText = 0;
        int visibleAlpha = 0;



        // With null form data, type stays 0 and every text stays null, so slots 2, 4 and 5 all end
        // hidden.
        if ((dirtyFlags & 0x6L) != 0) {
                if (formData != null) {
                    formDataType = formData.getType();
                    formDataDateValue = formData.getDateValue();
                    formDataTimeValue = formData.getTimeValue();
                    formDataCaption = formData.getCaption();
                }

                // type 5 shows both the date and the time picker
                flag = (formDataType) == (5);
                // Bits from 0x8 upward are local markers that gate later steps of this same pass
                // and never reach mDirtyFlags. Type 5 enables loading the TIME and DATE constants.
                // Any other type enables the type 6 and type 7 tests and the placeholder read.
                if (flag) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x8000L;
                }
                // 0 and 8 are View.VISIBLE and View.GONE.
                visibleDropDown = flag ? 0 : 8;
        }

        if ((dirtyFlags & 0x200L) != 0) {
                // type 6 shows only the date picker
                phone = (formDataType) == (6);
        }

        // The placeholder is read only for types other than 5, and there it becomes both hints.
        if ((dirtyFlags & 0x8008L) != 0) {
                if (formData != null) {
                    formDataPlaceholder = formData.getPlaceholder();
                }
        }

        if ((dirtyFlags & 0x10L) != 0) {
                stringHintTime = com.my.city.survey.data.SurveyFormData.TIME;
        }

        if ((dirtyFlags & 0x20L) != 0) {
                // type 7 shows only the time picker
                isTime = (formDataType) == (7);
        }

        if ((dirtyFlags & 0x10000L) != 0) {
                stringHintDate = com.my.city.survey.data.SurveyFormData.DATE;
        }

        if ((dirtyFlags & 0x6L) != 0) {

            // For type 5 both flags are forced true, since their own tests were skipped. Otherwise
            // both hints fall back to the placeholder. Example: type 6 gives phone true and isTime
            // false, so slot 2 shows and slot 5 is gone; type 7 is the reverse; type 3 hides both.
            if(flag) {
                        isTime = true;
                        phone = true;
            }
            else {
                        stringHintTime = formDataPlaceholder;
                        stringHintDate = formDataPlaceholder;
            }
            if (isTime) {
                dirtyFlags |= 0x4000L;
            } else {
                dirtyFlags |= 0x2000L;
            }
            if (phone) {
                dirtyFlags |= 0x1000L;
            } else {
                dirtyFlags |= 0x800L;
            }
            visibleAlpha = isTime ? 0 : 8;
            visibleText = phone ? 0 : 8;
        }
        // Click listeners and text watchers are attached only under bit 0x4, on the constructor's
        // pass or a later invalidateAll, so ordinary data changes don't reattach them.
        if ((dirtyFlags & 0x4L) != 0) {
            this.datePicker.setOnClickListener(mCallback2);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.datePicker, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, datePickerandroidTextAttrChanged);
            this.mboundView2.setOnClickListener(mCallback1);
            this.mboundView5.setOnClickListener(mCallback3);
            this.timePicker.setOnClickListener(mCallback4);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.timePicker, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, timePickerandroidTextAttrChanged);
        }
        // Text, hints and visibility are applied together, so new form data replaces all of them
        // in one pass.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.datePicker, formDataDateValue);
            this.mboundView2.setHint(stringHintDate);
            this.mboundView2.setVisibility(visibleText);
            this.mboundView4.setVisibility(visibleDropDown);
            this.mboundView5.setVisibility(visibleAlpha);
            this.mboundView5.setHint(stringHintTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timePicker, formDataTimeValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCaption, formDataCaption);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // mPresenter != null
        boolean mPresenterJavaLangObjectNull = false;
        // formData
        com.my.city.survey.data.SurveyFormData formData = mFormData;
        // presenter
        com.my.city.survey.presenters.SurveyFormDataViewPresenter presenter = mPresenter;



        // Presenter and form data are read once at click time. A click with no presenter set does
        // nothing, and null form data is passed on as is.
        switch(sourceId) {
            case 1: {
                // mPresenter != null
                mPresenterJavaLangObjectNull = (presenter) != (null);
                if (mPresenterJavaLangObjectNull) {


                    presenter.openDatePicker(callbackArg_0, formData);
                }
                break;
            }
            case 2: {
                // mPresenter != null
                mPresenterJavaLangObjectNull = (presenter) != (null);
                if (mPresenterJavaLangObjectNull) {


                    presenter.openDatePicker(callbackArg_0, formData);
                }
                break;
            }
            case 3: {
                // mPresenter != null
                mPresenterJavaLangObjectNull = (presenter) != (null);
                if (mPresenterJavaLangObjectNull) {


                    presenter.openTimePicker(callbackArg_0, formData);
                }
                break;
            }
            case 4: {
                // mPresenter != null
                mPresenterJavaLangObjectNull = (presenter) != (null);
                if (mPresenterJavaLangObjectNull) {


                    presenter.openTimePicker(callbackArg_0, formData);
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): formData
        flag 2 (0x4L): null
    flag mapping end*/
}
