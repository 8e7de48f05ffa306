package dk.le34.gismo3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "dk.geonote.drikkevand";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "drikkevandNormalRequest";
    public static final int VERSION_CODE = 130;
    public static final String VERSION_NAME = "4.13.18";
    // Fields from product flavor: drikkevand
    public static final String FLAVOR_ui = "drikkevand";
    // Fields from product flavor: normalRequest
    public static final String FLAVOR_requestMock = "normalRequest";
}
