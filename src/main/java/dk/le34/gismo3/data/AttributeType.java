/*
 * Lists the attribute kinds. Each pairs the type name found in Attribute.AttributeTypeName with a
 * key prefix returned by getRememberValueKEY. Six kinds (date, menu, numeric, text, time,
 * checkbox) have a prefix. The file, image, audio, label, error and geometry-edit kinds have null.
 */
package dk.le34.gismo3.data;

/**
 * Enum over attribut typerne
 */
public enum AttributeType {
    DATE_ATTRIBUTE("DateAttribute","DATE_"),
    /**
     * A null key here means callers of getRememberValueKEY must handle null for this kind and the
     * five other kinds without a prefix.
     */
    FILE_ATTRIBUTE("FileAttribute", null),
    FILE_ATTRIBUTE_IMAGE("FileAttribute_IMAGE", null),
    FILE_ATTRIBUTE_AUDIO("FileAttribute_AUDIO", null),
    MENU_ATTRIBUTE("MenuAttribute","MENU_"),
    NUMERIC_ATTRIBUTE("NumericAttribute","NUMMER_"),
    TEXT_ATTRIBUTE("TextAttribute","EDIT_"),
    TIME_ATTRIBUTE("TimeAttribute","TIME_"),
    CHECKBOX_ATTRIBUTE("CheckboxAttribute","CHECKBOX_"),
    LABEL_ATTRIBUTE("LabelAttribute", null),
    ERROR_ATTRIBUTE("error", null),
    GEOMETRY_EDIT("geometryEdit", null);

    private String textRepresentation;
    private String rememberValueKEY;

    AttributeType(String textRepresentation, String rememberValueKEY){
        this.textRepresentation = textRepresentation;
        this.rememberValueKEY = rememberValueKEY;
    }

    /**
     * Compared with Attribute.AttributeTypeName to decide the attribute's type.
     */
    public String getTextRepresentation(){
        return this.textRepresentation;
    }

    /**
     * Returns a prefix such as "MENU_", or null.
     */
    public String getRememberValueKEY() {
        return rememberValueKEY;
    }
}
