package com.my.city.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.my.city.app.utils.CustomEditView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.survey.data.SurveyFormData;

/**
 * Binding of the survey form row with a caption and a multi-line text area, and its formData
 * variable. LayoutSurveyFormTypeTextAreaBindingImpl does the binding itself.
 */
public abstract class LayoutSurveyFormTypeTextAreaBinding extends ViewDataBinding {

    @NonNull
    public final CustomEditView edtCaption;

    @NonNull
    public final CustomTextView txtCaption;

    @Bindable
    protected SurveyFormData mFormData;

    /**
     * The views come in already found in _root. _localFieldCount is passed on to ViewDataBinding
     * unchanged.
     */
    protected LayoutSurveyFormTypeTextAreaBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                  CustomEditView edtCaption, CustomTextView txtCaption) {
        super(_bindingComponent, _root, _localFieldCount);
        this.edtCaption = edtCaption;
        this.txtCaption = txtCaption;
    }

    /**
     * A null form data value is accepted.
     */
    public abstract void setFormData(@Nullable SurveyFormData formData);
}
