package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

/**
 * Stand-in for AndroidAutoSize's AutoSizeCompat: rescales a Resources' DisplayMetrics so that the
 * design size (dp) spans the screen's width (or height): dp/sp through density when supported, pt
 * through xdpi when PT is the subunit (1pt = screen px / design size).
 */
public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /** With the manifest's design width, scaled by the screen's width. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        autoConvertDensity(resources, AutoSizeConfig.getInstance().getDesignWidthInDp(), true);
    }

    static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (sizeInDp <= 0) {
            sizeInDp = isBaseOnWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
        }
        if (sizeInDp <= 0) {
            return; // no design size in the manifest: leave the system's metrics
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        float screen = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        UnitsManager units = config.getUnitsManager();
        if (units.isSupportDP()) {
            float density = screen / sizeInDp;
            metrics.density = density;
            metrics.densityDpi = (int) (density * 160);
            metrics.scaledDensity = units.isSupportSP()
                    ? density * (system.scaledDensity / system.density) : system.scaledDensity;
        }
        if (units.getSupportSubunits() == Subunits.PT) {
            metrics.xdpi = screen / sizeInDp * 72f;
        }
    }
}
