package app.res;

public final class ResourceIdsTwo {
    // Raw resource identifier.
    public static final int RESOURCE_ID = 2131886843;
}
