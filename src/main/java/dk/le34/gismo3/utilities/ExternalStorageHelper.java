/*
 * Manages app folders under the external storage root and builds file identifiers. Constructing
 * the helper creates each ExternalLocation directory that does not exist and reports any failed
 * mkdirs to CrashlyticsUtils. getExternalDirectory resolves the same path without creating it.
 */
package dk.le34.gismo3.utilities;

import android.os.Environment;
import android.text.TextUtils;

import dk.le34.gismo3.data.AttributeValue;

import java.io.File;

public class ExternalStorageHelper {
	public enum ExternalLocation {
		IMAGES("gismo/images");
		protected String dirName;
		
		ExternalLocation(String directoryName) {
			this.dirName = directoryName;
		}
	}
	
	public ExternalStorageHelper() {
		for (ExternalLocation externalLocation : ExternalLocation.values()) {
			File externalImagesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + externalLocation.dirName);
			if (!externalImagesDirectory.exists()) {
				boolean mkdirs = externalImagesDirectory.mkdirs();
				if (!mkdirs) {
					CrashlyticsUtils.logE(new Exception("Could not create directory: " + externalImagesDirectory.getAbsolutePath()));
				}
			}
		}
	}
	
	public File getExternalDirectory(ExternalLocation location) {
		return new File(Environment.getExternalStorageDirectory(), location.dirName);
	}
	
	public String createFileID(AttributeValue attributeContainingFile, String fileName) {
		String groupId = attributeContainingFile.GroupId;
		// A null or empty GroupId falls back to the GROUP_ID preference, e.g. group "7" and
		// "photo.jpg" give "7_photo.jpg".
		if(TextUtils.isEmpty(groupId)) groupId = PreferencesHelper.getString("GROUP_ID", "");
		
		return groupId + "_" + fileName;
	}
}
