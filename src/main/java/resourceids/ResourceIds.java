package resourceids;

/**
 * Resource ids referenced by their numeric values.
 */
public final class ResourceIds {

    /**
     * Both ids are raw numbers, assigned once in the static block below.
     */
    public final static int layoutId;
    public final static int styleId;

    static {
        layoutId = 2130968627;
        styleId = 2130969291;
    }

}
