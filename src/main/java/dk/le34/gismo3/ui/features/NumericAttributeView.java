/*
 * Edits a numeric attribute in a text field that stays unfocusable until tapped. onBindView shows
 * the stored value, or writes the attribute's default into the model, and attaches a tap handler,
 * a focus handler and a text watcher. A tap applies the input type and the input filters, which
 * refuse keystrokes that would leave the range. The watcher then passes each accepted edit to
 * setNumerAttributeAsChanged, which rounds to DecimalPrecision and skips entries that are still
 * below the minimum. Losing focus writes the stored value back into the field and makes it
 * unfocusable again, so every editing session starts with a tap.
 */
package dk.le34.gismo3.ui.features;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.activity.BaseActivity;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.NumericAttribute;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.utilities.CrashlyticsUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NumericAttributeView extends AttributeView {

    @Override
    FeatureViewHolder onCreateView(@NonNull ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attribute_numberic_redesigned, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindView(@NonNull FeatureViewHolder holder, @NonNull final FeatureModel featureModel) {
        super.onBindView(holder, featureModel);
        final ViewHolder viewHolder = (ViewHolder) holder;
        final NumericAttribute numericAttribute = (NumericAttribute) featureModel.attribute;
        // The bounds are read once per bind and captured by the filters that each tap creates.
        final double minValue = numericAttribute.MinValue;
        final double maxValue = numericAttribute.MaxValue;

        Log.d("PointAltituteLog3", featureModel.attributeValue.AttributeName + " " +
                featureModel.attributeValue.AttributeName);

        // A recycled row drops the filters of the attribute it showed before; a tap sets this one's.
        viewHolder.numericEditText.setFilters(new InputFilter[0]);
        // A DefaultValue of 0 counts as no default. Any other default is stored as Double.toString
        // writes it, so a default of 5 becomes "5.0".
        if (TextUtils.isEmpty(featureModel.attributeValue.AttributeValue) && numericAttribute.DefaultValue != 0) {
            String attributeValue = Double.toString(numericAttribute.DefaultValue);
            // This bind's watcher is attached only at the end, so the setText calls here don't
            // pass through it.
            viewHolder.numericEditText.setText(Double.toString(numericAttribute.DefaultValue));
            featureModel.attributeValue.AttributeValue = attributeValue;
            featureModel.setAsChanged();
        } else {
            viewHolder.numericEditText.setText(featureModel.attributeValue.AttributeValue);
        }

        viewHolder.numericEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters and input type are set on every tap, since losing focus makes the field
                // unfocusable and an edit can only start here. Precision 0 adds the digits-only
                // filter and a keyboard without a decimal point.
                if (numericAttribute.DecimalPrecision == 0) {
                    viewHolder.numericEditText.setFilters(new InputFilter[] {new NonDecimalInputFilter(), new RangeInputFilter(minValue, maxValue)});
                    viewHolder.numericEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                } else {
                    viewHolder.numericEditText.setFilters(new InputFilter[] {new RangeInputFilter(minValue, maxValue)});
                    viewHolder.numericEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }

                // Focus is enabled just before it is requested, and then the keyboard is asked for
                // explicitly.
                viewHolder.numericEditText.setFocusable(true);
                viewHolder.numericEditText.setFocusableInTouchMode(true);
                viewHolder.numericEditText.requestFocus();
                viewHolder.numericEditText.postInvalidate();

                final InputMethodManager inputMethodManager = (InputMethodManager) viewHolder.itemView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(viewHolder.numericEditText, 0);
            }
        });
        viewHolder.numericEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                viewHolder.numericEditText.setCursorVisible(hasFocus);
                if (!hasFocus) {
                    // Replaces what was typed with the last value the model accepted. With min 10,
                    // a lone 1 turns back into the earlier value, and a stored "3.14" replaces a
                    // typed 3.14159.
                    viewHolder.numericEditText.setText(featureModel.attributeValue.AttributeValue);
                    // Runs the restored text through the same check, so leaving the field with a
                    // valid value marks the model changed.
                    setNumerAttributeAsChanged(viewHolder.numericEditText.getText(), numericAttribute, featureModel);
                    viewHolder.numericEditText.setFocusable(false);
                    viewHolder.numericEditText.setFocusableInTouchMode(false);
                    viewHolder.numericEditText.postInvalidate();
                }
            }
        });

        // Every edit the filters accept goes through setNumerAttributeAsChanged, including the
        // setText that runs when the field loses focus.
        viewHolder.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                setNumerAttributeAsChanged(editable, numericAttribute, featureModel);
            }
        });
    }

    /**
     * Copies the field text into the model. Empty text is stored as is, and marks the model
     * changed when it clears a value. Text that parses to a number in the attribute's range is
     * stored, rounded when DecimalPrecision is above 0, and the model is marked changed; a partial
     * entry below the minimum is not stored.
     */
    private void setNumerAttributeAsChanged(final Editable editable, final NumericAttribute numericAttribute, final FeatureModel featureModel) {
        final String stringValue = editable.toString();

        if (TextUtils.isEmpty(stringValue)) {
            if (!TextUtils.isEmpty(featureModel.attributeValue.AttributeValue)) {
                featureModel.setAsChanged();
            }
            // An emptied field is stored as the empty string.
            featureModel.attributeValue.AttributeValue = stringValue;
        } else {
            Double doubleValue = null;
            try {
                doubleValue = Double.parseDouble(stringValue);
            } catch (NumberFormatException e) {
                // A lone "-", which the range filter lets through, ends up here. It is logged and
                // the model keeps its previous value.
                CrashlyticsUtils.logE(new Exception("Value: " + stringValue, e));
                return;
            }
            // The field lets such an entry through so that more digits can follow; focus loss puts
            // the stored value back.
            if (doubleValue < numericAttribute.MinValue || doubleValue > numericAttribute.MaxValue) {
                return;
            }

            // With precision 2, "5" becomes "5.00" and 2.005 becomes "2.01", rounded half up on
            // the decimal text. With precision 0 the text is stored as typed, so "007" stays
            // "007".
            final String normalisedValue = (numericAttribute.DecimalPrecision > 0 && doubleValue != null) ?
                    BigDecimal.valueOf(doubleValue).setScale(numericAttribute.DecimalPrecision,
                            BigDecimal.ROUND_HALF_UP).toString() : stringValue;
            featureModel.attributeValue.AttributeValue = normalisedValue;
            featureModel.setAsChanged();
        }
    }

    @Override
    AttributeType getAttributeType() {
        return AttributeType.NUMERIC_ATTRIBUTE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(@NonNull FeatureViewHolder holder) {
        return holder instanceof ViewHolder;
    }

    protected class ViewHolder extends FeatureViewHolder {

        @BindView(R.id.numeric_attribute)
        protected EditText numericEditText;

        /**
         * The watcher added by the latest bind. It is kept so that onViewDetached can remove it
         * and a recycled row stops writing into the previous model.
         */
        private TextWatcher textWatcher;

        ViewHolder(final View itemView) {
            super(itemView);
        }

        void addTextWatcher(final TextWatcher aTextWatcher) {
            this.textWatcher = aTextWatcher;
            numericEditText.addTextChangedListener(aTextWatcher);
        }

        @Override
        public void onViewDetached() {
            numericEditText.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
    }

    /**
     * Used only when DecimalPrecision is 0. It keeps inserted text that is an optional minus
     * followed by digits and drops anything else, such as "." or "1.5". Only the inserted text is
     * checked, not the whole field.
     */
    private static class NonDecimalInputFilter implements InputFilter {

        private static final Pattern NOT_DECIMAL_PATTERN = Pattern.compile("(-)?([0-9]*)");

        @Override
        public CharSequence filter(final CharSequence text, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
            final Matcher matcher = NOT_DECIMAL_PATTERN.matcher(text);
            // Returning null keeps the edit as typed; returning "" replaces the inserted text with
            // nothing.
            return matcher.matches() ? null :  "";
        }
    }

    /**
     * Refuses an edit whose result would fall outside the range widened to include 0, and shows a
     * snackbar when it does. For a deletion the source is empty, so returning "" still lets the
     * deletion happen; only insertions are refused.
     */
    private static class RangeInputFilter implements InputFilter {
        private final double minValue;
        private final double maxValue;

        RangeInputFilter(double min, double max) {
            this.minValue = min;
            this.maxValue = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String originalNumberString = dest.toString();
            // In an empty field only the inserted text is checked. A lone "-" is let through so
            // that a negative number can be started.
            if (TextUtils.isEmpty(originalNumberString)) {
                if (source.equals("-")) {
                    return null;
                }

                double inputedNumber;

                try {
                    inputedNumber = Double.parseDouble(source.toString());
                } catch (NumberFormatException e) {
                    return "";
                }

                if (checkIfInRange(inputedNumber)) {
                    return null;
                }

                showErrorSnackbar();
                return "";
            }

            // Text as it would read after the edit is applied
            String newNumberString = originalNumberString.substring(0, dstart) + source + originalNumberString.substring(dend);

            double inputedNumber;

            try {
                // With the field at "12", typing 5 between the digits gives "152". With max 100
                // that edit is refused and the snackbar is shown.
                inputedNumber = Double.parseDouble(newNumberString);
            } catch (NumberFormatException e) {
                CrashlyticsUtils.logE(new Exception("Failed to parse " + source.toString(), e));
                return "";
            }

            if (checkIfInRange(inputedNumber)) {
                return null;
            }

            showErrorSnackbar();
            return "";
        }

        private void showErrorSnackbar() {
            // The filter holds no view or activity, so it posts an event to the app bus. The
            // activity that runs the event shows the snackbar on its content view, and nothing is
            // shown if that view is absent.
            GlobalState.getAppInsatnce().getDefaultBus()
                    .post(new BaseActivity.EventRunWithActivity() {
                        @Override
                        public void run(@NonNull AppCompatActivity activity) {
                            final View view = activity.findViewById(android.R.id.content);
                            if (view != null) {
                                final Snackbar snackbar =
                                        Snackbar.make(view, activity.getString(R.string.warning_the_value_must_be_between,
                                                minValue, maxValue), Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                        }
                    });
        }

        private boolean checkIfInRange(final double inputedNumber) {
            // Both bounds are inclusive. With min 0 and max 10, 10 is accepted and 10.5 is
            // rejected. A number between 0 and the range is a partial entry and also accepted,
            // so with min 10 the 1 of 15 can be typed.
            return inputedNumber >= Math.min(minValue, 0) && inputedNumber <= Math.max(maxValue, 0);
        }
    }
}
