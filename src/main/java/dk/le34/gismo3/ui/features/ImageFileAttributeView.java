/*
 * Shows an image file attribute in a feature list row as a card with the picture, plus header
 * icons to add an image by camera or gallery or to delete it. onBindView loads the image with
 * Picasso from a web address or from a local file in the images directory, and shows or hides the
 * icons depending on whether the attribute can be updated. Adding writes the attribute id into the
 * value, marks the model changed, and posts an event asking an activity to start the camera or
 * picker with the attribute id as request code. Deleting empties the value and posts a data set
 * change so the row is rebound.
 */
package dk.le34.gismo3.ui.features;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.activity.BaseActivity;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.utilities.ExternalStorageHelper;

import java.io.File;

class ImageFileAttributeView extends AttributeView {

    /**
     * Index of the camera entry in the picker dialog's item array; any other index opens the
     * gallery.
     */
    private static final int CAPTURE = 0;

    protected class ViewHolder extends FeatureViewHolder {
        @BindView(R.id.attribute_file_image_view)
        protected ImageView fileAttributeImage;

        @BindView(R.id.attribute_file_progress_bar)
        protected ProgressBar loadingIndicator;

        @BindView(R.id.attribute_header_ic_delete)
        protected ImageView headerDeleteIcon;

        @BindView(R.id.attribute_header_ic_add)
        protected ImageView headerAddIcon;

        @BindView(R.id.attribute_file_card_view)
        protected CardView cardView;

        ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public FeatureViewHolder onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.attribute_file_redesigned, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindView(FeatureViewHolder holder, final FeatureModel featureModel) {
        super.onBindView(holder, featureModel);
        final ViewHolder viewHolder = (ViewHolder) holder;

        String imageUri = featureModel.attributeValue.AttributeValue;
        final boolean isUpdatable = FeatureViewHelperClass.isUpdatable(featureModel);

        // An empty value means there is no image, so the card is made invisible and only the add
        // icon may show.
        if(!TextUtils.isEmpty(imageUri)){
            viewHolder.cardView.setVisibility(View.VISIBLE);
            viewHolder.loadingIndicator.setVisibility(View.VISIBLE);
            viewHolder.headerAddIcon.setVisibility(View.GONE);

            // Values not starting with "http" are treated as a local file key. After adding, the
            // value holds the attribute id, for example "17", and createFileID rebuilds the file
            // name from it in the images directory, the same path captureImage writes to.
            if(!imageUri.startsWith("http")){
                ExternalStorageHelper fileHelper = new ExternalStorageHelper();
                imageUri = Uri.fromFile(new File(fileHelper.getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES), fileHelper.createFileID(featureModel.attributeValue, Integer.toString(featureModel.attribute.ID)))).toString();
            }

            Picasso.with(viewHolder.itemView.getContext())
                    .load(imageUri)
                    .into(viewHolder.fileAttributeImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.loadingIndicator.setVisibility(View.GONE);
                            viewHolder.headerDeleteIcon.setVisibility(isUpdatable ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onError() {
                            viewHolder.loadingIndicator.setVisibility(View.GONE);
                            viewHolder.headerDeleteIcon.setVisibility(isUpdatable ? View.VISIBLE : View.GONE);
                        }
                    });

        } else {
            viewHolder.cardView.setVisibility(View.INVISIBLE);
            viewHolder.loadingIndicator.setVisibility(View.GONE);
            viewHolder.headerDeleteIcon.setVisibility(View.GONE);
            viewHolder.headerAddIcon.setVisibility(isUpdatable ? View.VISIBLE : View.GONE);
        }

        viewHolder.headerAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(viewHolder.itemView.getContext())
                        .setTitle(featureModel.attribute.Name)
                        .setSingleChoiceItems(R.array.image_picker_dialog_items, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == ImageFileAttributeView.CAPTURE){
                                    captureImage(featureModel);
                                } else {
                                    final Intent galleryImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    galleryImageIntent.setType("image/*");
                                    // The value and mime type are set before the picker starts.
                                    // The chosen image comes back to the activity under the
                                    // attribute id as request code.
                                    featureModel.attributeValue.AttributeValue = Integer.toString(featureModel.attribute.ID);
                                    featureModel.attributeValue.MimeType = "image";
                                    featureModel.setAsChanged();
                                    GlobalState.getAppInsatnce().getDefaultBus().post(new BaseActivity.EventRunWithActivity() {
                                        @Override
                                        public void run(AppCompatActivity activity) {
                                            activity.startActivityForResult(galleryImageIntent, featureModel.attribute.ID);
                                        }
                                    });

                                }
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        viewHolder.headerDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the value is cleared; the mime type is left as it was. The posted event
                // makes the list rebind, which takes the empty branch and shows the add icon
                // again.
                featureModel.attributeValue.AttributeValue = "";
                featureModel.setAsChanged();
                GlobalState.getAppInsatnce().getDefaultBus().post(new FeatureRecyclerAdapter.EventOnDataSetChanged());
            }
        });

    }

    /**
     * Builds the same local file path that onBindView reads for non-web values, then has the
     * camera write there. The photo event is posted before the capture intent starts.
     */
    private void captureImage(final FeatureModel featureModel){
        ExternalStorageHelper fileHelper = new ExternalStorageHelper();

        final File imgFile = new File(fileHelper.getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES), fileHelper.createFileID(featureModel.attributeValue, Integer.toString(featureModel.attribute.ID)));

        GlobalState.getAppInsatnce().getDefaultBus().post(new FeatureRecyclerAdapter.EventAttributeGetPhotoCalled(featureModel));

        final Intent takeImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Above KitKat the file is shared as a content URI through a FileProvider whose authority
        // is the package name plus ".provider". Older versions get a plain file URI.
        Uri imageUri = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ?
                FileProvider.getUriForFile(GlobalState.getAppInsatnce(), GlobalState.getAppInsatnce().getApplicationContext().getPackageName() + ".provider", imgFile)
                : Uri.fromFile(imgFile);
        takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri
        );
        featureModel.attributeValue.AttributeValue = Integer.toString(featureModel.attribute.ID);
        featureModel.attributeValue.MimeType = "image";
        featureModel.setAsChanged();
        GlobalState.getAppInsatnce().getDefaultBus().post(new BaseActivity.EventRunWithActivity() {
            @Override
            public void run(AppCompatActivity activity) {
                activity.startActivityForResult(takeImageIntent, featureModel.attribute.ID);
            }
        });
    }

    @Override
    public AttributeType getAttributeType() {
        return AttributeType.FILE_ATTRIBUTE_IMAGE;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(FeatureViewHolder holder) {
        return holder instanceof ViewHolder;
    }
}
