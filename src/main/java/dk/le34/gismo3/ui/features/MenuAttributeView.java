/*
 * Shows a menu attribute as a button labelled with the chosen item, and opens a single-choice
 * dialog to pick an item, reset the value or cancel. onCreateView inflates the row and reads the
 * prompt text that onBindView shows when nothing is chosen, so a row must be created on this view
 * before one is bound. onBindView builds the item labels, finds the selected item (writing the
 * default into the model when the stored value is empty) and wires the button to open the dialog.
 * Every choice writes an item Name into featureModel.attributeValue and marks the model changed.
 * The open dialog is kept on the view so that a detached row can dismiss it.
 */
package dk.le34.gismo3.ui.features;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.MenuAttribute;
import dk.le34.gismo3.data.MenuItem;
import dk.le34.gismo3.ui.features.model.FeatureModel;

import java.util.ArrayList;
import java.util.List;

class MenuAttributeView extends AttributeView {
    /**
     * The dialog opened most recently by any row of this view. ViewHolder is an inner class, so
     * all holders share this one field, and onViewDetached dismisses and clears it.
     */
    private AlertDialog chooseItemAlertDialog;

    /**
     * Prompt shown on the button when no item is selected. It is set in onCreateView and read in
     * onBindView and in the unselect handler.
     */
    private String chooseItemText;

    @Override
    public FeatureViewHolder onCreateView(@NonNull ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attribute_menu, parent, false);
        chooseItemText = parent.getContext().getResources().getString(R.string.choose_menu_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(@NonNull FeatureViewHolder holder, @NonNull FeatureModel featureModel) {
        super.onBindView(holder, featureModel);
        final ViewHolder viewHolder = (ViewHolder) holder;
        final MenuAttribute menuAttribute = (MenuAttribute) featureModel.attribute;
        final boolean isUpdatable = FeatureViewHelperClass.isUpdatable(featureModel);
        final List<MenuItem> menuItems = new ArrayList<>();
        // Chooses the loop branch. With a stored value the matching item is selected; otherwise
        // the default item is written into the model.
        final boolean hasAttributeValue = !TextUtils.isEmpty(featureModel.attributeValue.AttributeValue);
        final List<String> textMenuItems = new ArrayList<>();
        // selectedPosition picks the button label in the default case, and selectedIndex is the
        // row checked in the dialog. Both start at 0, the first item.
        int selectedPosition = 0;
        int selectedIndex = 0;
        MenuItem defaultValue = null;
        for (int i = 0; i < menuAttribute.Items.size(); i++) {
            final MenuItem menuItem = menuAttribute.Items.get(i);
            menuItems.add(menuItem);
            // A label falls back to Name when displayName is empty. Labels keep the item order, so
            // a dialog position indexes menuItems, textMenuItems and the adapter alike.
            textMenuItems.add(TextUtils.isEmpty(menuItem.displayName) ? menuItem.Name : menuItem.displayName);

            if (hasAttributeValue) {
                if (TextUtils.equals(menuItem.Name, featureModel.attributeValue.AttributeValue)) {
                    selectedIndex = i;
                }
            } else {
                // attribute value is empty so set it to the default item
                if (TextUtils.equals(menuItem.Default, "true")) {
                    // Default is compared with the string "true". If several items are marked, the
                    // last one wins: with items A and C marked, C is selected and stored.
                    selectedIndex = i;
                    featureModel.attributeValue.AttributeValue = menuItem.Name;
                    // Binding alone marks the model changed here, when it fills in the default.
                    featureModel.setAsChanged();

                    defaultValue = menuItem;
                    selectedPosition = i;
                }
            }
        }

        // Read only in the single-choice handler, where it maps a dialog position back to its
        // MenuItem.
        final ArrayAdapter<MenuItem> arrayAdapter = new ArrayAdapter<>(GlobalState.getAppInsatnce().getApplicationContext(),
                R.layout.attribute_menu_item, menuItems);
        // The loop results are copied into final locals so that the anonymous listeners can
        // capture them.
        final int finalSelectedIndex = selectedIndex;
        final MenuItem finalDefaultValue = defaultValue;

        // An exception while setting up the button is printed and swallowed. The row keeps
        // whatever was set before the exception.
        try {
            if (hasAttributeValue) {
                // A stored value that matches no item shows the first item's label, or the value
                // itself when there are no items.
                viewHolder.spinnerButton.setText(textMenuItems.isEmpty() ?
                        featureModel.attributeValue.AttributeValue : textMenuItems.get(finalSelectedIndex));
            } else {
                // With no stored value and no default, the prompt is shown and the model value
                // stays empty.
                viewHolder.spinnerButton.setText(defaultValue != null ? textMenuItems.get(selectedPosition) : chooseItemText);
            }

            // The button is disabled when the feature can't be updated or the attribute has no
            // items, so the dialog is never opened on an empty list.
            viewHolder.spinnerButton.setEnabled(isUpdatable && menuItems.size() > 0);
            viewHolder.spinnerButton.setOnClickListener(new View.OnClickListener() {
                // The row to check on the next opening. It lives on this listener, so it carries
                // over between openings until the next onBindView creates a new listener.
                int selectedIndex = finalSelectedIndex;

                @Override
                public void onClick(View v) {
                    // The labels are rebuilt into an array on every tap, because the dialog takes
                    // a CharSequence array.
                    CharSequence[] itemLabels = textMenuItems.toArray(new CharSequence[textMenuItems.size()]);
                    // Stored on the view so that onViewDetached can dismiss it.
                    chooseItemAlertDialog = new AlertDialog.Builder(viewHolder.itemView.getContext(),
                            R.style.AppCompatAlertDialogStyle)
                        .setTitle(menuAttribute.Name)
                        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancel leaves the model, the label and the checked row untouched.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.menu_attribute_dialog_unselect_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unselect goes back to the default item found during binding. If
                                // there is none, it clears the value and shows the prompt. Either
                                // way the model is marked changed.
                                int localSelectedIndex;

                                if (finalDefaultValue != null) {
                                    localSelectedIndex = 0;
                                    featureModel.attributeValue.AttributeValue = finalDefaultValue.Name;
                                    viewHolder.spinnerButton.setText(TextUtils.isEmpty(finalDefaultValue.displayName) ?
                                            finalDefaultValue.Name : finalDefaultValue.displayName);
                                    // The default's position is found by identity. It is the same
                                    // object that was added to menuItems, so the search finds it:
                                    // a default at index 2 makes the next opening check row 2.
                                    for (int i = 0; i < menuItems.size(); i++) {
                                        if (menuItems.get(i) == finalDefaultValue) {
                                            localSelectedIndex = i;
                                            break;
                                        }
                                    }
                                    selectedIndex = localSelectedIndex;
                                } else {
                                    // Without a default, the next opening checks row 0 even though
                                    // no value is stored.
                                    selectedIndex = 0;
                                    featureModel.attributeValue.AttributeValue = "";
                                    viewHolder.spinnerButton.setText(chooseItemText);
                                }
                                featureModel.setAsChanged();
                                dialog.dismiss();
                            }
                        })
                        .setSingleChoiceItems(itemLabels, selectedIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row: 1 stores the second item's Name and
                                // shows its label.
                                featureModel.attributeValue.AttributeValue = arrayAdapter.getItem(which).Name;
                                featureModel.setAsChanged();
                                viewHolder.spinnerButton.setText(textMenuItems.get(which));
                                selectedIndex = which;
                                dialog.dismiss();
                            }
                        }).create();
                    chooseItemAlertDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AttributeType getAttributeType() {
        return AttributeType.MENU_ATTRIBUTE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(@NonNull FeatureViewHolder holder) {
        return holder instanceof ViewHolder;
    }

    protected class ViewHolder extends FeatureViewHolder {
        @BindView(R.id.spinner_attr_button)
        protected Button spinnerButton;

        ViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void onViewDetached() {
            // This dismisses whichever dialog the view opened last, even one opened from another
            // row.
            if (chooseItemAlertDialog != null) {
                chooseItemAlertDialog.dismiss();
                chooseItemAlertDialog = null;
            }
            super.onViewDetached();
        }
    }
}
