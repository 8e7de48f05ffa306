/*
 * Shows a date attribute as a button labelled with the stored date in UI format, or with a "set
 * date" prompt when the value is empty. On bind, the stored server string is parsed with one of
 * two server formats, chosen by whether it contains a dash; if parsing fails, the raw string is
 * shown. When the attribute may be edited, a click posts an event on the app bus so that an
 * activity opens a date picker. The chosen date is written back to the model in server format, and
 * the model is marked changed.
 */
package dk.le34.gismo3.ui.features;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.activity.BaseActivity;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.ui.dialogs.DateChangeCallback;
import dk.le34.gismo3.ui.dialogs.DatePickerDialogFragment;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Attribute View for button that set date for edited/created feature
 */
class DateAttributeView extends AttributeView {
    @Override
    public FeatureViewHolder onCreateView(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.attribute_date_redesigned,
                parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindView(FeatureViewHolder viewHolder, final FeatureModel featureModel) {
        super.onBindView(viewHolder, featureModel);
        String value = featureModel.attributeValue.AttributeValue;
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Edit permission depends on whether the feature is being created or updated, and is read
        // from the attribute's OnCreation or OnUpdate setting.
        final boolean isUpdatable = FeatureViewHelperClass.isUpdatable(featureModel);

        if (TextUtils.isEmpty(value)) {
            value = holder.itemView.getContext().getResources().getString(R.string.set_date_label);
        } else {
            Date date = null;
            try {
                // Only one format is tried, picked by the presence of a dash, so a value that fits
                // neither leaves date null.
                if (value.contains("-"))
                    date = DateUtils.SERVER_DATE_FORMAT.parse(value);
                else
                    date = DateUtils.SERVER_DATE_FORMAT2.parse(value);
            } catch (ParseException e) {
                CrashlyticsUtils.logE(e);
            }

            // On a parse failure, date stays null and the unconverted server string becomes the
            // label.
            if (date != null)
                value = DateUtils.UI_DATE_FORMAT.format(date);
        }

        holder.dateText.setText(value);

        if (isUpdatable) {
            holder.dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Showing the dialog needs an activity's fragment manager, so the work is
                    // wrapped in EventRunWithActivity and posted on the app bus, whose run method
                    // receives the activity.
                    GlobalState.getAppInsatnce().getDefaultBus().post(new BaseActivity.EventRunWithActivity() {
                        @Override
                        public void run(AppCompatActivity activity) {
                            DatePickerDialogFragment fragment = new DatePickerDialogFragment();
                            fragment.setCallback(new DateChangeCallback() {
                                @Override
                                public void onDateSet(Calendar date, int month, int day, int year) {
                                    Date dateSelected = new Date(date.getTimeInMillis());

                                    // The picked date is formatted twice: the UI form becomes the
                                    // button label, and the server form is what the model stores
                                    // and what the next bind parses.
                                    String visualDate = DateUtils.UI_DATE_FORMAT.format(dateSelected);
                                    String serverDate = DateUtils.SERVER_DATE_FORMAT.format(dateSelected);

                                    holder.dateText.setText(visualDate);
                                    // IsChanged on the value and setAsChanged on the model are
                                    // both set, so the edit is flagged on the value and on the
                                    // model.
                                    featureModel.attributeValue.AttributeValue = serverDate;
                                    featureModel.attributeValue.IsChanged = true;
                                    featureModel.setAsChanged();
                                }
                            });
                            fragment.show(activity.getSupportFragmentManager(), null);
                        }
                    });
                }
            });
        } else {
            // Holders are reused between rows, so a listener left over from an editable row must
            // be cleared when the row is read-only.
            holder.dateText.setOnClickListener(null);
        }

    }

    @Override
    public AttributeType getAttributeType() {
        return AttributeType.DATE_ATTRIBUTE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(FeatureViewHolder viewHolder) {
        // True only for holders made by this class's onCreateView.
        return viewHolder instanceof ViewHolder;
    }


    /**
     * Holds the date button, which the view binding fills from R.id.date_attribute_text.
     */
    protected class ViewHolder extends FeatureViewHolder {

        @BindView(R.id.date_attribute_text)
        protected Button dateText;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
