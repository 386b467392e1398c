/*
 * Holds the row layout, its caption and its value field as final view references, plus the form
 * item and presenter that the implementing class binds into them. The views are handed to the
 * constructor and stay fixed for the binding's life, while the two variables change only through
 * the abstract setters.
 */
package com.my.city.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.my.city.app.utils.CustomEditView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.survey.data.SurveyFormData;
import com.my.city.survey.presenters.SurveyFormDataViewPresenter;

/**
 * Binding of the survey form row whose value is picked from a drop-down: the views the layout
 * names and the two variables, formData and presenter. LayoutSurveyFormTypeDropdownBindingImpl
 * does the binding itself.
 */
public abstract class LayoutSurveyFormTypeDropdownBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout row;

    @NonNull
    public final CustomTextView txtCaption;

    @NonNull
    public final CustomEditView txtCaptionValue;

    @Bindable
    protected SurveyFormData mFormData;

    @Bindable
    protected SurveyFormDataViewPresenter mPresenter;

    protected LayoutSurveyFormTypeDropdownBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                  LinearLayout row, CustomTextView txtCaption,
                                                  CustomEditView txtCaptionValue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.row = row;
        this.txtCaption = txtCaption;
        this.txtCaptionValue = txtCaptionValue;
    }

    public abstract void setFormData(@Nullable SurveyFormData formData);

    public abstract void setPresenter(@Nullable SurveyFormDataViewPresenter presenter);
}
