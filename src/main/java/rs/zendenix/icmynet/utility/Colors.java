package rs.zendenix.icmynet.utility;

/**
 * Palette of chart colours.
 */
public class Colors {
    private static final Colors instance = new Colors();

    private final String[] palette = {"#1F77B4", "#FF7F0E", "#2CA02C", "#D62728", "#9467BD",
            "#8C564B", "#E377C2", "#7F7F7F", "#BCBD22", "#17BECF"};

    private Colors() {
    }

    public static Colors getInstance() {
        return instance;
    }

    /**
     * The colour for an index, any int included: the same index always gives the same colour.
     */
    public String get(int index) {
        return palette[Math.floorMod(index, palette.length)];
    }

    public String getRed() {
        return "#FF0000";
    }

    public String getGreen() {
        return "#008000";
    }

    public String getBlue() {
        return "#0000FF";
    }

    public String getOrange() {
        return "#FFA500";
    }
}
