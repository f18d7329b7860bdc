package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;

import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.unit.UnitsManager;

/**
 * Stand-in for AndroidAutoSize's AutoSizeConfig: the design size from the manifest meta-data
 * design_width_in_dp / design_height_in_dp, the units to scale, and, from the first getInstance(),
 * activity (and with setCustomFragment(true) fragment) callbacks that scale each screen, using its
 * CustomAdapt values when it has them.
 */
public final class AutoSizeConfig {
    private static AutoSizeConfig instance;

    private final UnitsManager unitsManager = new UnitsManager();
    private final Application application;
    private boolean customFragment;
    private float designWidthInDp;
    private float designHeightInDp;

    private AutoSizeConfig(Application application) {
        this.application = application;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                designWidthInDp = readSize(info.metaData, "design_width_in_dp");
                designHeightInDp = readSize(info.metaData, "design_height_in_dp");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AutoSize", "no meta-data", e);
        }
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks());
    }

    private static float readSize(Bundle metaData, String key) {
        Object value = metaData.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value == null ? 0 : Float.parseFloat(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static synchronized AutoSizeConfig getInstance() {
        if (instance == null) {
            // The Application comes from Utils.getApp() on the first call in this stub, unlike
            // AndroidAutoSize, whose AutoSizeConfig.init is handed the Application.
            instance = new AutoSizeConfig(Utils.getApp());
        }
        return instance;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public boolean isCustomFragment() {
        return customFragment;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }

    float getDesignWidthInDp() {
        return designWidthInDp;
    }

    float getDesignHeightInDp() {
        return designHeightInDp;
    }

    Application getApplication() {
        return application;
    }

    private void adapt(Activity activity, Object target) {
        if (target instanceof CustomAdapt) {
            CustomAdapt adapt = (CustomAdapt) target;
            AutoSizeCompat.autoConvertDensity(activity.getResources(), adapt.getSizeInDp(), adapt.isBaseOnWidth());
        } else {
            AutoSizeCompat.autoConvertDensityOfGlobal(activity.getResources());
        }
    }

    private final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            if (customFragment && activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle b) {
                                // Only fragments that implement CustomAdapt are scaled in this
                                // stub, unlike AndroidAutoSize, whose fragment callback runs its
                                // adapt strategy for every created fragment and gives the rest the
                                // global design size.
                                if (f instanceof CustomAdapt) {
                                    adapt(f.requireActivity(), f);
                                }
                            }
                        }, true);
            }
            adapt(activity, activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            adapt(activity, activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
