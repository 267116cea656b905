package app.res;

public final class ResourceIdsOne {
    // Raw resource identifier.
    public static final int RESOURCE_ID = 2130968846;
}
