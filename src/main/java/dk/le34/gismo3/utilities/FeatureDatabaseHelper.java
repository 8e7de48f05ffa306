package dk.le34.gismo3.utilities;

import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.FeatureTheme;
import dk.le34.gismo3.data.GeometryAttribute;
import dk.le34.gismo3.ui.features.model.FeatureModel;

import java.util.ArrayList;

public class FeatureDatabaseHelper {
	/**
	 * Update the database with the new values for changedFeature and add theme if it is a theme color (distinction made in attribute)
	 */
	public static void addDataForSync(final FeatureModel changedFeature, final DataAccess dataAccess, final String groupId, final int dataDictionaryId, final String token, final String wfstAction, final String wfstFeatureId, ArrayList<FeatureTheme> themes) {
		// Geometry attributes are skipped: nothing is written and no theme is applied.
		if (changedFeature.attribute instanceof GeometryAttribute) return;
		final Attribute attribute = changedFeature.attribute;
		
		final String attributeValue = changedFeature.attributeValue.AttributeValue;
		String mimeType = changedFeature.attributeValue.MimeType;
		
		dataAccess.addOrUpdateAttributeValue(attribute.ID, groupId, attributeValue, mimeType, dataDictionaryId, token, wfstAction, wfstFeatureId);
		
		// themes must not be null. Every theme matching both the attribute id and the new value
		// triggers its own colour update, in list order.
		for (FeatureTheme theme : themes) {
			// Check if the attribute that is changed is a theme attribute
	        if (theme.AttributeId == changedFeature.attribute.ID && theme.AttributeValue.equals(attributeValue)) {
	        	Utils.log("OPDATER FARVE UDFRA ATTR");
	            dataAccess.updateTema(groupId, theme.ColorIcon);
	        }
		}
	}
}
