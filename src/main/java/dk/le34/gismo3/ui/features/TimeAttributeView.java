/*
 * Shows a time-valued feature attribute on a button and, when the feature is updatable, lets the
 * user pick a new time. The button shows the stored value, or a localized prompt when that value
 * is empty. A click posts a bus event whose run body gets an activity and shows a time picker
 * there. The picker's callback writes the chosen time into the model in HH:mm:ss form, marks the
 * model changed and posts a data-set-changed event so the list rebinds.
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
import dk.le34.gismo3.ui.dialogs.TimePickerDialogFragment;
import dk.le34.gismo3.ui.features.model.FeatureModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class TimeAttributeView extends AttributeView {

    /**
     * Gives 24-hour time with seconds, for example 14:05:00 for five past two in the afternoon;
     * the date part of the picked Calendar is dropped.
     */
    private static final SimpleDateFormat SERVER_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    @Override
    public AttributeView.FeatureViewHolder onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attribute_time_redesigned, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(final AttributeView.FeatureViewHolder holder, final FeatureModel featureModel) {
        super.onBindView(holder, featureModel);
        ViewHolder viewHolder = (ViewHolder) holder;


        String attributeValue = featureModel.attributeValue.AttributeValue;
        boolean isUpdatable = FeatureViewHelperClass.isUpdatable(featureModel);

        // A null or empty value shows the set-time prompt instead of a blank button.
        if(TextUtils.isEmpty(attributeValue)) {
            viewHolder.timeTextView.setText(GlobalState.getAppInsatnce().getString(R.string.set_time));
        } else {
            viewHolder.timeTextView.setText(attributeValue);
        }

        // The callback captures this bind's featureModel. A dialog opened from this bind therefore
        // updates this model, even if the holder is later rebound to another feature.
        final DateChangeCallback dateChangeCallback =  new DateChangeCallback() {
            @Override
            public void onTimeSet(Calendar dateTime, int year, int month) {
                // Only the time of day in dateTime is kept; the year and month arguments are
                // ignored.
                featureModel.attributeValue.AttributeValue = SERVER_TIME_FORMAT.format(new Date(dateTime.getTimeInMillis()));
                featureModel.setAsChanged();
                GlobalState.getAppInsatnce().getDefaultBus().post(new FeatureRecyclerAdapter.EventOnDataSetChanged());
            }
        };

        if(isUpdatable) {
            viewHolder.timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view has no activity reference, so it posts an event and the run body
                    // receives the activity whose fragment manager hosts the dialog.
                    GlobalState.getAppInsatnce().getDefaultBus().post(new BaseActivity.EventRunWithActivity() {
                        @Override
                        public void run(AppCompatActivity activity) {
                            final TimePickerDialogFragment fragment = new TimePickerDialogFragment();
                            fragment.setCallback(dateChangeCallback);
                            fragment.show(activity.getSupportFragmentManager(), null);
                        }
                    });
                }
            });
        } else {
            // Holders are reused, so the listener must be cleared here; otherwise a read-only
            // feature could keep the picker listener from an earlier bind.
            viewHolder.timeTextView.setOnClickListener(null);
        }
    }

    @Override
    public AttributeType getAttributeType() {
        return AttributeType.TIME_ATTRIBUTE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(AttributeView.FeatureViewHolder holder) {
        // True only for this view's own ViewHolder type, which the cast in onBindView relies on.
        return holder instanceof ViewHolder;
    }

    class ViewHolder extends AttributeView.FeatureViewHolder {
        /**
         * This field is filled by the generated binding class with the view from
         * R.id.time_attribute_text.
         */
        @BindView(R.id.time_attribute_text) protected Button timeTextView;

        ViewHolder(View view) {
            super(view);
        }
    }

}
