package com.my.city.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.my.city.app.utils.CustomEditView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.survey.data.SurveyFormData;
import com.my.city.survey.presenters.SurveyFormDataViewPresenter;

/**
 * Binding of the survey form row with a date field, a time field or both: the views the layout
 * names and the two variables, formData and presenter. LayoutSurveyFormFiveBindingImpl does the
 * binding itself.
 */
public abstract class LayoutSurveyFormFiveBinding extends ViewDataBinding {

    @NonNull
    public final CustomEditView datePicker;

    @NonNull
    public final CustomEditView timePicker;

    @NonNull
    public final CustomTextView txtCaption;

    @Bindable
    protected SurveyFormData mFormData;

    @Bindable
    protected SurveyFormDataViewPresenter mPresenter;

    /**
     * The views come in already found in _root. _localFieldCount is the number of observable
     * fields the binding watches.
     */
    protected LayoutSurveyFormFiveBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                          CustomEditView datePicker, CustomEditView timePicker,
                                          CustomTextView txtCaption) {
        super(_bindingComponent, _root, _localFieldCount);
        this.datePicker = datePicker;
        this.timePicker = timePicker;
        this.txtCaption = txtCaption;
    }

    /**
     * A null form data value is accepted.
     */
    public abstract void setFormData(@Nullable SurveyFormData formData);

    /**
     * The presenter receives the row's click events; null is accepted.
     */
    public abstract void setPresenter(@Nullable SurveyFormDataViewPresenter presenter);
}
