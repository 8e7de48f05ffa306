/*
 * Checks a feature's attribute list against its required-field rules and tells the user which
 * fields are still empty. checkIfAllRequiredAttributesAreFilled collects the missing entries,
 * reading OnCreation when a feature is being created and OnUpdate otherwise.
 * checkRequiredFieldsAndDisplayDialog runs that check, shows one OK dialog naming them, and
 * returns whether anything was missing.
 */
package dk.le34.gismo3.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.ui.features.model.FeatureModel;

import java.util.ArrayList;
import java.util.List;

public class FeatureUtils {
	/**
	 * Returns a list of all required fields that needs to be filled
	 */
	public static List<FeatureModel> checkIfAllRequiredAttributesAreFilled(List<FeatureModel> attributes, boolean isCreation) {
		List<FeatureModel> requiredAttributesNotFilled = new ArrayList<>();
		// A null list yields an empty result rather than an exception.
		if(attributes != null) {
			for (FeatureModel attribute : attributes) {
				if(isCreation) {
					// On creation only a null or zero-length value counts as missing; a value of
					// spaces passes here, unlike the update branch.
					if(TextUtils.equals(attribute.attribute.OnCreation, Attribute.REQUIRED_VALUE) &&
							TextUtils.isEmpty(attribute.attributeValue.AttributeValue)) {
						requiredAttributesNotFilled.add(attribute);
					}
				} else {
					// Blank counts as empty here, as the save stream of FeatureEditActivity counts it.
					String value = attribute.attributeValue.AttributeValue;
					if(TextUtils.equals(attribute.attribute.OnUpdate, Attribute.REQUIRED_VALUE) &&
							TextUtils.isEmpty(value == null ? null : value.trim())) {
						requiredAttributesNotFilled.add(attribute);
					}
				}
			}
		}
		return requiredAttributesNotFilled;
	}
	
	public static boolean checkRequiredFieldsAndDisplayDialog(Context context, List<FeatureModel> attributes, boolean isCreation) {
		if (attributes != null) {
            List<FeatureModel> missingFields = checkIfAllRequiredAttributesAreFilled(attributes, isCreation);
            if (missingFields.size() > 0) {
                StringBuilder missingFieldsBuilder = new StringBuilder("");
                for (FeatureModel missingField : missingFields) {
                    missingFieldsBuilder.append(missingField.attribute.Name);
                    missingFieldsBuilder.append(", ");
                }
                // At least one name was appended, so the trailing ", " is there to remove, e.g.
                // "Name, Date, " becomes "Name, Date".
                missingFieldsBuilder.delete(missingFieldsBuilder.length() - 2, missingFieldsBuilder.length());
                new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(R.string.required_fields_not_filled_title)
                        .setMessage(context.getResources().getString(R.string.required_fields_not_filled_message, missingFieldsBuilder.toString()))
                        .show();
                // True means the dialog was shown; a null list or no missing fields returns false.
                return true;
            }
        }
        return false;
	}
}
