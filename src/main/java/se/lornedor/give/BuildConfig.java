package se.lornedor.give;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "se.lornedor.give";
    public static final String APP_NAME = "Give";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final String USER_AGENT = "Give/1.0.18";
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "1.0.18";
    public static final String API_URL = "https://api.cardapp.example/v1";
}
