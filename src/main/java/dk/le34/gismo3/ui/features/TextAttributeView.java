/*
 * Edits a text attribute in a field that is unfocusable until tapped and limited to the
 * attribute's Length. onBindView shows the stored value or the attribute's default and enables the
 * field only when the feature may be updated. It wires a tap handler that turns focus on and opens
 * the keyboard, and a focus handler that saves the text and turns focus off again. It also adds a
 * text watcher that copies every edit into the model and marks it changed. The holder keeps the
 * watcher so that a detached row can remove it before the next bind adds a new one.
 */
package dk.le34.gismo3.ui.features;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import butterknife.BindView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.TextAttribute;
import dk.le34.gismo3.ui.features.model.FeatureModel;

class TextAttributeView extends AttributeView {

    @Override
    public FeatureViewHolder onCreateView(@NonNull ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attribute_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(@NonNull FeatureViewHolder holder, @NonNull final FeatureModel featureModel) {
        super.onBindView(holder, featureModel);
        final ViewHolder viewHolder = (ViewHolder) holder;

        // A recycled row drops the length filter of the attribute it showed before.
        viewHolder.editAttribute.setFilters(new InputFilter[0]);
        if (TextUtils.isEmpty(featureModel.attributeValue.AttributeValue)) {
            viewHolder.editAttribute.setText("");
        } else {
            viewHolder.editAttribute.setText(featureModel.attributeValue.AttributeValue);
        }
        // The array holds at most the one length filter. filtersFlag records whether that slot was
        // filled, and the array is applied only then.
        final InputFilter[] filters = new InputFilter[1];
        boolean filtersFlag = false;
        if (featureModel.attribute instanceof TextAttribute) {
            final TextAttribute textAttribute = (TextAttribute) featureModel.attribute;
            // A Length of 0 or more sets a limit: 20 stops typing at 20 characters. A negative
            // Length leaves the field unlimited.
            if (textAttribute.Length >= 0) {
                filtersFlag = true;
                filters[0] = new InputFilter.LengthFilter(textAttribute.Length);
            }

            if (TextUtils.isEmpty(featureModel.attributeValue.AttributeValue)) {
                // An empty stored value shows the attribute's Default. Only a non-empty default is
                // written into the model and marks it changed.
                viewHolder.editAttribute.setText(textAttribute.Default);
                if (!TextUtils.isEmpty(textAttribute.Default)) {
                    featureModel.attributeValue.AttributeValue = textAttribute.Default;
                    featureModel.setAsChanged();
                }
            }
        }
        // A feature that can't be updated gets a disabled field, so the tap handler that turns
        // focus back on doesn't run.
        final boolean isUpdatable = FeatureViewHelperClass.isUpdatable(featureModel);
        viewHolder.editAttribute.setSelected(false);
        viewHolder.editAttribute.setEnabled(isUpdatable);
        viewHolder.editAttribute.setClickable(isUpdatable);
        viewHolder.editAttribute.setFocusable(isUpdatable);
        viewHolder.editAttribute.clearFocus();

        viewHolder.editAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.editAttribute.setFocusable(true);
                viewHolder.editAttribute.setFocusableInTouchMode(true);
                viewHolder.editAttribute.requestFocus();
                viewHolder.editAttribute.postInvalidate();

                final InputMethodManager inputMethodManager = (InputMethodManager) viewHolder.itemView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(viewHolder.editAttribute, 0);
            }
        });
        viewHolder.editAttribute.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                viewHolder.editAttribute.setCursorVisible(hasFocus);
                if (!hasFocus) {
                    // Saves the text without marking the model changed, because the watcher has
                    // already marked it for each edit.
                    featureModel.attributeValue.AttributeValue = viewHolder.editAttribute.getText().toString();
                    viewHolder.editAttribute.setFocusable(false);
                    viewHolder.editAttribute.setFocusableInTouchMode(false);
                    viewHolder.editAttribute.postInvalidate();
                }
            }
        });

        if (filtersFlag) {
            // The limit is applied after the text is set, so a stored or default value longer than
            // Length is still shown in full.
            viewHolder.editAttribute.setFilters(filters);
        }

        // The watcher is attached last, so the setText calls above don't mark the model changed.
        // From here on, every edit stores the whole text and marks the model changed.
        viewHolder.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                featureModel.attributeValue.AttributeValue = editable.toString();
                featureModel.setAsChanged();
            }
        });
    }

    @Override
    public AttributeType getAttributeType() {
        return AttributeType.TEXT_ATTRIBUTE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(@NonNull FeatureViewHolder holder) {
        return holder instanceof ViewHolder;
    }

    protected class ViewHolder extends FeatureViewHolder {

        @BindView(R.id.edit_attr)
        protected EditText editAttribute;

        /**
         * The watcher from the latest bind, kept so that onViewDetached can remove it from the
         * field.
         */
        private TextWatcher textWatcher;

        ViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void onViewDetached() {
            editAttribute.removeTextChangedListener(textWatcher);
            super.onViewDetached();
        }

        private void addTextWatcher(final TextWatcher aTextWatcher) {
            this.textWatcher = aTextWatcher;
            editAttribute.addTextChangedListener(aTextWatcher);
        }
    }
}
